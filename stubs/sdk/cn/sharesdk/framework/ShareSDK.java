package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share service's entry point (no registry serves it), written from its
 * callers: initSDK sets it up, getPlatform gives the platform of that name.
 */
public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return new Platform(appContext, name);
    }
}
