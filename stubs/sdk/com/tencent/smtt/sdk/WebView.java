package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the X5 browser engine's WebView (no registry serves it), written from its
 * callers: a FrameLayout holding an android.webkit.WebView that does the work.
 */
public class WebView extends FrameLayout {

    private final android.webkit.WebView web;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(web.getSettings());
    }

    /** The platform WebView that shows the page. */
    public View getView() {
        return web;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(final WebViewClient client) {
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    public void loadPage(String url) {
        web.loadUrl(url);
    }

    /** Clears the page history. */
    public void clearPage() {
        web.clearHistory();
    }

    public void destroyPage() {
        removeView(web);
        web.destroy();
    }

    public void pausePage() {
        web.onPause();
    }

    /** Pauses the JavaScript timers of all pages. */
    public void pauseAllTimers() {
        web.pauseTimers();
    }

    public void resumePage() {
        web.onResume();
    }

    /** Resumes the JavaScript timers of all pages. */
    public void resumeAllTimers() {
        web.resumeTimers();
    }
}
