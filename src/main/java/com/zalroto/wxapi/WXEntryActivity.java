/*
 * Handles requests passed in by the WeChat handler base class. A get-message request relaunches
 * this app through its launcher intent. A show-message request shows the extInfo of an app-extend
 * payload as a short toast.
 */
package com.zalroto.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 处理微信发出的向第三方应用请求app message，启动本应用
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        Log.i("--->", "-----------");
        PackageManager pm = getPackageManager();
        // The launch intent is looked up for this app's own package, so it opens the activity the
        // manifest marks as the launcher entry.
        Intent intent = pm.getLaunchIntentForPackage(this.getPackageName());
        startActivity(intent);
    }

    /**
     * 处理微信向第三方应用发起的消息
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage message) {
        Log.i("--->", "---++++++++++++-");
        // Messages that are missing or carry another media type are ignored without feedback.
        if (message == null || message.mediaObject == null || !(message.mediaObject instanceof WXAppExtendObject)) {
            return;
        }
        WXAppExtendObject msg = (WXAppExtendObject) message.mediaObject;
        Toast.makeText(this, msg.extInfo, Toast.LENGTH_SHORT).show();
    }
}
