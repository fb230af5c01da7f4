package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 browser engine's page client (no registry serves it), written from its
 * callers; WebView hands the platform WebView's URL loads on to it.
 */
public class WebViewClient {

    /** Return true when the client handled the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
