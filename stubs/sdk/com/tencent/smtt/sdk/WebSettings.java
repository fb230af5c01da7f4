package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 browser engine's settings (no registry serves it), written from its
 * callers; each member sets one android.webkit.WebSettings value. The platform WebView has no
 * application cache and no plugins, so a(long) and a(PluginState) have nothing to set.
 */
public class WebSettings {

    public enum LayoutAlgorithm { NARROW_COLUMNS }

    public enum PluginState { ON_DEMAND }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) {
        s = settings;
    }

    /** JavaScript. */
    public void f(boolean on) {
        s.setJavaScriptEnabled(on);
    }

    /** JavaScript may open windows. */
    public void j(boolean on) {
        s.setJavaScriptCanOpenWindowsAutomatically(on);
    }

    /** File access. */
    public void c(boolean on) {
        s.setAllowFileAccess(on);
    }

    public void a(LayoutAlgorithm algorithm) {
        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    /** Zoom. */
    public void a(boolean on) {
        s.setSupportZoom(on);
    }

    /** Built-in zoom controls. */
    public void b(boolean on) {
        s.setBuiltInZoomControls(on);
    }

    /** Wide viewport. */
    public void d(boolean on) {
        s.setUseWideViewPort(on);
    }

    /** Multiple windows. */
    public void e(boolean on) {
        s.setSupportMultipleWindows(on);
    }

    /** Database storage. */
    public void g(boolean on) {
        s.setDatabaseEnabled(on);
    }

    /** DOM storage. */
    public void h(boolean on) {
        s.setDomStorageEnabled(on);
    }

    /** Geolocation. */
    public void i(boolean on) {
        s.setGeolocationEnabled(on);
    }

    /** Application cache size: nothing to set. */
    public void a(long maxSize) {
    }

    /** Plugins: nothing to set. */
    public void a(PluginState state) {
    }

    /** Cache mode, as android.webkit.WebSettings.LOAD_*. */
    public void a(int mode) {
        s.setCacheMode(mode);
    }
}
