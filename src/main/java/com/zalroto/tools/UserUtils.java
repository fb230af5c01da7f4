/*
 * Reads two kinds of system state: whether the active network is connected, and whether it is
 * Wi-Fi, through ConnectivityManager; and who the user is, through the private "user_infor"
 * preferences, where the "user_id" key marks a login. Every call reads afresh, so nothing is held
 * here.
 */
package com.zalroto.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UserUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * LoginActivity saves user_id on login and LogoutActivity clears it.
     */
    public static boolean isLoggedIn(Context context) {
        // The key's presence decides, not its value, so a stored id of 0 still counts as logged in
        // even though getUserId also returns 0 for no user.
        return getUserPrefs(context).contains("user_id");
    }

    /**
     * 0 when no user is logged in.
     */
    public static int getUserId(Context context) {
        return getUserPrefs(context).getInt("user_id", 0);
    }

    /**
     * The subscriber is the logged-in user.
     */
    public static int getSubscriberId(Context context) {
        return getUserId(context);
    }

    private static SharedPreferences getUserPrefs(Context context) {
        return context.getSharedPreferences("user_infor", Context.MODE_PRIVATE);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which the checks above treat as not connected.
        return cm.getActiveNetworkInfo();
    }
}
