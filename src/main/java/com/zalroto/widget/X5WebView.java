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

    /**
     * The client and settings are applied only when built from XML. The one-argument constructor
     * keeps the defaults.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWebViewClient(webClient);
        configureSettings();
        getView().setClickable(true);
    }

    private void configureSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.f(true);
        webSetting.j(true);
        webSetting.c(true);
        webSetting.a(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.a(true);
        webSetting.b(true);
        webSetting.d(true);
        webSetting.e(true);
        webSetting.g(true);
        webSetting.h(true);
        webSetting.i(true);
        webSetting.a(Long.MAX_VALUE);
        webSetting.a(WebSettings.PluginState.ON_DEMAND);//支持插件
        webSetting.a(2);  // 不加载缓存内容
    }

    // loads every requested URL inside this view
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that this client handled the URL itself.
            view.loadPage(url);
            return true;
        }
    };
}
