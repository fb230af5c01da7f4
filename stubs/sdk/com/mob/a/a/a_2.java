package com.mob.a.a;

import android.content.Context;

import com.mob.a.b_2;

/**
 * Stand-in for the share service's product helper (no registry serves it), written from its
 * one caller d_2: a(context, product) describes the product for the app, as
 * "name/version (app package)".
 */
public class a_2 {

    public static String a(Context context, b_2 product) {
        return product.a() + "/" + product.c() + " (" + context.getPackageName() + ")";
    }
}
