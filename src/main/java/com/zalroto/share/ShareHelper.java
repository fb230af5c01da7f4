package com.zalroto.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.c_2;
import cn.sharesdk.framework.d;
import cn.sharesdk.framework.h;

import java.util.HashMap;

public class ShareHelper {

	static final String TAG = ShareHelper.class.getSimpleName();
	private c_2 platform;
	private HashMap<String, Object> params;

	public ShareHelper(Context context) {
		h.a(context);
		params = new HashMap<String, Object>();
	}

	private void doShare(c_2 platform, HashMap<String, Object> params) throws Exception {
        c_2.a_2 shareParams = new c_2.a_2(params);
        shareParams.a(1);
		if (platform.f())
			platform.a(shareParams);
		else
			throw new Exception();
	}

	public void shareToSinaWeibo(d listener)
			throws Exception {
		platform = h.a("SinaWeibo");
		platform.a(listener);
		doShare(platform, params);
	}

	public void shareToWechat(d listener, String url, String content, String shareUrl, String mtitle,
                              boolean isText) throws Exception {
		platform = h.a("Wechat");
		platform.a(listener);
        c_2.a_2 shareParams = new c_2.a_2();

		shareParams.a(4);
		shareParams.d(url);
		shareParams.a(content);

		if(isText){
			shareParams.b(shareUrl);
		}else{
			shareParams.c(shareUrl);
		}
		shareParams.e(mtitle);

		if (platform.f())
			platform.a(shareParams);
		else
			throw new Exception();
	}

	/**
	 * @param title
	 *            参数之一
	 */
	public void setTitle(String title) {
		params.put("title", title);
	}

	public void shareToQZone(d listener)
			throws Exception {
		platform = h.a("QZone");
		platform.a(listener);
		doShare(platform, params);
	}

	public void shareToWechatMoments(d listener, String url, String content, String shareUrl,
                                     String mtitle, boolean isText) throws Exception {
		platform = h.a("WechatMoments");
		platform.a(listener);
        c_2.a_2 shareParams = new c_2.a_2();

		shareParams.a(4);
		shareParams.d(url);
		shareParams.a(content);
		if(isText){
			shareParams.b(shareUrl);
		}else{
			shareParams.c(shareUrl);
		}
		shareParams.e(mtitle);

		boolean isClientValid = platform.f();
        Log.i("--->", "微信客户端是否可用："+ isClientValid);

		if (isClientValid)
			platform.a(shareParams);
		else
			throw new Exception();
	}

	public void setTitleUrl(String url) {
		params.put("titleUrl", url);
	}

	public void shareToQQ(d listener) throws Exception {
		platform = h.a("QQ");
		platform.a(listener);
		doShare(platform, params);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	/**
	 * Ignores empty paths.
	 */
	public void setImageUrl(String path) {
		if (!TextUtils.isEmpty(path))
			params.put("imageUrl", path);
	}

	public void setSite(String title) {
		params.put("site", title);
	}

	public void setSiteUrl(String url) {
		params.put("siteUrl", url);
	}

}
