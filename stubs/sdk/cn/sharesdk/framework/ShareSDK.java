package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share service's entry point (no registry serves it), written from its
 * callers: a(Context) sets it up, a(name) gives the platform of that name.
 */
public class h {

    private static Context appContext;

    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }

    public static c_2 a(String name) {
        return new c_2(appContext, name);
    }
}
