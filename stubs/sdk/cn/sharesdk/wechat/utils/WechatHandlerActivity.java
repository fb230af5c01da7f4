package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the share service's WeChat handler activity (no registry serves it), written
 * from its subclass. WeChat starts the activity with an intent carrying these extras:
 * <ul>
 * <li>{@link #EXTRA_TYPE} ("wx_type"): {@link #TYPE_GET} ("get") for a request for an app
 * message, {@link #TYPE_SHOW} ("show") for a message to show; any other value does nothing.</li>
 * <li>{@link #EXTRA_EXT_INFO} ("wx_ext_info"), optional string: when present, the message's
 * mediaObject is a WXAppExtendObject with this extInfo; otherwise mediaObject is null.</li>
 * </ul>
 * The message is handed to onGetMessageFromWXReq or onShowMessageFromWXReq, then the activity
 * finishes.
 */
public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_TYPE = "wx_type";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";
    public static final String TYPE_GET = "get";
    public static final String TYPE_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage message = new WXMediaMessage();
        String extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
        if (extInfo != null) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = extInfo;
            message.mediaObject = object;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_GET.equals(type)) {
            onGetMessageFromWXReq(message);
        } else if (TYPE_SHOW.equals(type)) {
            onShowMessageFromWXReq(message);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
