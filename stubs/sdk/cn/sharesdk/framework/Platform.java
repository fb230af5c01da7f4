package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Stand-in for a share platform of the share service (no registry serves it), written from
 * its callers. The client is valid only when the platform's app is installed; sharing hands
 * the parameters to the listener's completion callback.
 */
public class Platform {

    /** The action passed to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener actionListener) {
        listener = actionListener;
    }

    /** Whether the platform's client app is installed. */
    public boolean isClientValid() {
        String pkg = clientPackage(name);
        if (pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shares: the listener's completion callback gets the parameters. */
    public void share(ShareParams params) {
        // Nothing is sent to any platform here: the listener just receives a copy of the
        // parameters as its result. The real ShareSDK hands the share to the platform's client or
        // service and reports that outcome.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.map));
        }
    }

    private static String clientPackage(String name) {
        if ("Wechat".equals(name) || "WechatMoments".equals(name)) {
            return "com.tencent.mm";
        }
        if ("QQ".equals(name) || "QZone".equals(name)) {
            return "com.tencent.mobileqq";
        }
        if ("SinaWeibo".equals(name)) {
            return "com.sina.weibo";
        }
        return null;
    }

    /** Share parameters. */
    public static class ShareParams {

        final HashMap<String, Object> map;

        public ShareParams() {
            map = new HashMap<String, Object>();
        }

        public ShareParams(HashMap<String, Object> params) {
            map = new HashMap<String, Object>(params);
        }

        public void setShareType(int shareType) {
            map.put("shareType", shareType);
        }

        public void setText(String text) {
            map.put("text", text);
        }

        public void setImagePath(String imagePath) {
            map.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            map.put("imageUrl", imageUrl);
        }

        public void setTitle(String title) {
            map.put("title", title);
        }

        public void setUrl(String url) {
            map.put("url", url);
        }
    }
}
