/*
 * A WebView subclass that, when inflated from XML, turns on JavaScript, zoom, DOM and database
 * storage, geolocation, file access and multiple windows, loads pages without the cache, and keeps
 * link navigation inside itself. The single-argument constructor skips all of this set-up.
 */
package com.zalroto.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // webClient is a field initializer, which Java runs before this constructor body, so it is
        // already set here.
        this.setWebViewClient(webClient);
        configureSettings();
        getView().setClickable(true);
    }

    private void configureSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);//支持插件
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不加载缓存内容
    }

    // loads every requested URL inside this view
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true stops the link from being
            // handed to another app.
            view.loadUrl(url);
            return true;
        }
    };
}
