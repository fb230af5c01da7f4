package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Stand-in for a share platform of the share service (no registry serves it), written from
 * its callers. The client is valid only when the platform's app is installed; sharing hands
 * the parameters to the listener's completion callback.
 */
public class c_2 {

    /** The action passed to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private d listener;

    c_2(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void a(d actionListener) {
        listener = actionListener;
    }

    /** Whether the platform's client app is installed. */
    public boolean f() {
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
    public void a(a_2 params) {
        if (listener != null) {
            listener.a(this, ACTION_SHARE, new HashMap<String, Object>(params.map));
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
    public static class a_2 {

        final HashMap<String, Object> map;

        public a_2() {
            map = new HashMap<String, Object>();
        }

        public a_2(HashMap<String, Object> params) {
            map = new HashMap<String, Object>(params);
        }

        /** Share type. */
        public void a(int shareType) {
            map.put("shareType", shareType);
        }

        public void a(String text) {
            map.put("text", text);
        }

        public void b(String imagePath) {
            map.put("imagePath", imagePath);
        }

        public void c(String imageUrl) {
            map.put("imageUrl", imageUrl);
        }

        public void d(String title) {
            map.put("title", title);
        }

        public void e(String url) {
            map.put("url", url);
        }
    }
}
