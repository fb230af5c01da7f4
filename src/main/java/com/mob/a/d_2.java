/*
 * Returns a fixed tag, a fixed number and a static key, which stays null until a(String) sets it
 * for all instances.
 */
package com.mob.a;

import android.content.Context;

public class d_2 implements b_2 {
	private static String key;

	public static void a(String key) {
		d_2.key = key;
	}

	@Override
	public String a() {
		return "SHARESDK";
	}

	public String a(Context context) {
		return com.mob.a.a.a_2.a(context, this);
	}

	@Override
	public String b() {
		return key;
	}

	@Override
	public int c() {
		return 60071;
	}
}
