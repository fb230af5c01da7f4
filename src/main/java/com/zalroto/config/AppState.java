/*
 * Keeps the screen width in a static field shared across the process.
 */
package com.zalroto.config;

public class AppState {
    private static int screenWidth;
    public static int getScreenWidth() {
        return screenWidth;
    }
    public static void setScreenWidth(int screenWidth) {
        AppState.screenWidth = screenWidth;
    }

}
