/*
 * Wraps ShareSDK sharing. QQ, QZone and Sina Weibo shares send a parameter map that the setters
 * fill beforehand. The two WeChat methods build their parameters from their own arguments and
 * ignore that map. Every share throws a plain Exception when the platform's client is not valid,
 * so callers must catch it; results arrive through the given PlatformActionListener.
 */
package com.zalroto.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class ShareHelper {

	static final String TAG = ShareHelper.class.getSimpleName();
	private Platform platform;
	/**
	 * This map is kept across calls, so values set for one share stay for the next until they are
	 * overwritten.
	 */
	private HashMap<String, Object> params;

	public ShareHelper(Context context) {
		ShareSDK.initSDK(context);
		params = new HashMap<String, Object>();
	}

	/**
	 * The map's keys (title, titleUrl, text, imageUrl, site, siteUrl) become the share parameters,
	 * sent with share type 1.
	 */
	private void doShare(Platform platform, HashMap<String, Object> params) throws Exception {
        Platform.ShareParams shareParams = new Platform.ShareParams(params);
        shareParams.setShareType(1);
		if (platform.isClientValid())
			platform.share(shareParams);
		else
			throw new Exception();
	}

	public void shareToSinaWeibo(PlatformActionListener listener)
			throws Exception {
		// The platform field is replaced on every share call, so it holds the last platform used.
		platform = ShareSDK.getPlatform("SinaWeibo");
		platform.setPlatformActionListener(listener);
		doShare(platform, params);
	}

	public void shareToWechat(PlatformActionListener listener, String title, String content, String imageUrl, String url,
                              boolean isText) throws Exception {
		platform = ShareSDK.getPlatform("Wechat");
		platform.setPlatformActionListener(listener);
        Platform.ShareParams shareParams = new Platform.ShareParams();

		shareParams.setShareType(4);
		shareParams.setTitle(title);
		shareParams.setText(content);

		// When isText is set, imageUrl is taken as a local file path; otherwise it is taken as a
		// remote image URL.
		if(isText){
			shareParams.setImagePath(imageUrl);
		}else{
			shareParams.setImageUrl(imageUrl);
		}
		shareParams.setUrl(url);

		if (platform.isClientValid())
			platform.share(shareParams);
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

	public void shareToQZone(PlatformActionListener listener)
			throws Exception {
		platform = ShareSDK.getPlatform("QZone");
		platform.setPlatformActionListener(listener);
		doShare(platform, params);
	}

	public void shareToWechatMoments(PlatformActionListener listener, String title, String content, String imageUrl,
                                     String url, boolean isText) throws Exception {
		// Takes the same parameters as shareToWechat; only the target platform differs, and the
		// client check is logged.
		platform = ShareSDK.getPlatform("WechatMoments");
		platform.setPlatformActionListener(listener);
        Platform.ShareParams shareParams = new Platform.ShareParams();

		shareParams.setShareType(4);
		shareParams.setTitle(title);
		shareParams.setText(content);
		if(isText){
			shareParams.setImagePath(imageUrl);
		}else{
			shareParams.setImageUrl(imageUrl);
		}
		shareParams.setUrl(url);

		boolean isClientValid = platform.isClientValid();
        Log.i("--->", "微信客户端是否可用："+ isClientValid);

		if (isClientValid)
			platform.share(shareParams);
		else
			throw new Exception();
	}

	public void setTitleUrl(String url) {
		params.put("titleUrl", url);
	}

	public void shareToQQ(PlatformActionListener listener) throws Exception {
		platform = ShareSDK.getPlatform("QQ");
		platform.setPlatformActionListener(listener);
		doShare(platform, params);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	/**
	 * Ignores empty paths.
	 */
	public void setImageUrl(String path) {
		// An empty path keeps any image set earlier, because the key is not removed.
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
