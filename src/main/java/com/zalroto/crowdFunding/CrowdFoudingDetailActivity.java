/*
 * Shows a titled page whose web content loads from the "url" extra, and only for logged-in users;
 * the title comes from the "title" extra. onCreate sets the title and the back button first, then
 * returns early when UserUtils.isLoggedIn is false, which leaves webView null, so onKeyDown checks
 * for null before using it. The WebViewClient keeps link navigation inside the same WebView. That
 * builds a history the hardware back key walks through before the screen closes.
 */
package com.zalroto.crowdFunding;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.tools.UserUtils;
import com.zalroto.widget.ChangeFontTextView;

/**
 * 详情
 */

public class CrowdFoudingDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Stays null when the user is not logged in, because onCreate returns before assigning it.
     */
    private WebView webView;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.btn_back_cf_detail:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cf_detail);

        //set the title
        String titleText = getIntent().getStringExtra("title");
        ChangeFontTextView titleTextView = findViewById(R.id.cf_detail_title);
        titleTextView.setText(titleText);

        //返回
        findViewById(R.id.btn_back_cf_detail).setOnClickListener(this);

        // Returning here still leaves the title and back button working, but no WebView setup or
        // page load happens.
        if(!UserUtils.isLoggedIn(this)) return;
        // 页面地址
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.cf_detail_webview);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }


        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are switched on so pages that rely on scripts and local
        // storage can run; overview mode fits a wide page to the screen width when it first loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back first steps through the WebView history; when there is none, or the page was never
        // set up, the activity finishes.
        if(keyCode== android.view.KeyEvent.KEYCODE_BACK){
            if(webView != null && webView.canGoBack()){
                webView.goBack();
                return true;
            }
            else {
                finish();
            }
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode,event);
    }
}
