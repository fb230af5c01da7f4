/*
 * Shows one news article by loading a page bundled in the app assets into a WebView. That page
 * pulls the article data from Java through a bridge registered as "javafct". onCreate reads the
 * launch extras and turns the "details" JSON into HTML with inline images and a font size from
 * preferences, then sets up the WebView and loads the asset page. The bridge exposes the
 * activity's fields to the page and also sends praise requests. A successful request updates
 * praiseCount and calls back into the page's setPraiseNum. On leaving, a changed praise count goes
 * back to the caller under result code 2017.
 */
package com.zalroto.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalroto.HomeActivity;
import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.config.ApiUrls;
import com.zalroto.share.ShareData;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.widget.SharePopupWindow;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private String newsId;
    private String title;
    private String topImg; // 顶部图片
    private String contentHtml; // 渲染后的内容详情
    private WebView webView;
    /**
     * Starts as the "praise" extra and moves by one on each successful praise call.
     * finishWithResult compares it with that extra to decide whether to return a result.
     */
    private int praiseCount;
    /**
     * Filled by parseContent from the details JSON; it stays null if parsing fails before the
     * "time" key is read.
     */
    private String time;
    private SharePopupWindow sharePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        findViewById(R.id.btn_news_share).setOnClickListener(this);
        findViewById(R.id.btn_back_news).setOnClickListener(this);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        String href = intent.getStringExtra("href");
        praiseCount = intent.getIntExtra("praise", 0);
        String details = intent.getStringExtra("details");
        topImg = intent.getStringExtra("imgUrl");
        newsId = intent.getStringExtra("id");
        // Parsing happens before the page loads, so the bridge getters already hold the content
        // and time when the page asks for them.
        contentHtml = parseContent(details);
        // 初始化webview
        webView = findViewById(R.id.news_detail_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        settings.setDisplayZoomControls(false);
        // Declared final so that the WebViewClient below can register the same bridge again on
        // later navigations.
        final NewsDetailJsBridge jsBridge = new NewsDetailJsBridge(this);
        webView.addJavascriptInterface(jsBridge, "javafct");
        settings.setDefaultTextEncodingName("utf-8");

        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });
        // 支持url跳转
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs inside the asset folder that contain no ".." keep the bridge. For any
                // other URL the bridge is removed before loading, so only bundled pages can reach
                // the getters and praise. Returning true stops the WebView from loading the URL on
                // its own, because loadUrl on the line above already does it after the bridge is
                // set.
                if (isLocalPage(url)) {
                    view.addJavascriptInterface(jsBridge, "javafct");
                } else {
                    view.removeJavascriptInterface("javafct");
                }
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        // 再次设置WebChromeClient，会替换上面设置的
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // 加载html文本
        webView.loadUrl("file:///android_asset/index.html");
    }

    private static boolean isLocalPage(String url) {
        return url != null && url.startsWith("file:///android_asset/") && !url.contains("..");
    }

    /* 解析返回的details字符串 */
    private String parseContent(String details) {
        // Any failure leaves the result as this empty string: a null details string, a missing key
        // or a src array shorter than img. In that case the page receives "" as content.
        String contentHtml = "";
        try {
            JSONObject json = new JSONObject(details);
            String content;
            if (LanguageUtils.isChinese(this)) {
                content = json.getString("content");
            } else {
                content = json.getString("en_content");
            }
            time = json.getString("time");
            JSONArray imgs = json.getJSONArray("img");
            JSONArray srcs = json.getJSONArray("src");
            // 替换项
            for (int i = 0; i < imgs.length(); i++) {
                String src = srcs.getString(i);
                String img = imgs.getString(i);
                content = content.replace(src, "<img style='width:100%;' src=\"" + img + "\"/>");
            }
            // 设置字体大小
            String sizeStyle = getFontSizeStyle();
            // Only the literal "font-size:16px" is swapped. With the setting "size_biggest", for
            // example, it becomes "font-size:20px;".
            contentHtml = content.replace("font-size:16px", sizeStyle);
        } catch (Exception e) {
            // do nothing
        }
        return contentHtml;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_news_share:
                showSharePopup();
                break;
            case R.id.btn_back_news:
                finishWithResult();
                break;
        }
    }

    /**
     * super is not called, so system back always goes through finishWithResult and can return the
     * praise result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * 退出当前Activity， 并将点赞结果返回给前一个Activity
     */
    private void finishWithResult() {
        // The count is compared with the value the screen was opened with. For example, with an
        // extra of 5 and one successful praise, the count is 6, so the result carries praise 6,
        // the news id and the fromBanner flag. With no change, the screen closes without setting
        // any result.
        int originPraise = getIntent().getIntExtra("praise", 0);
        boolean fromBanner = getIntent().getBooleanExtra("fromBanner", false);
        // 更改了点赞后，将点赞数、id、来源回传给前一个Activity
        if (praiseCount != originPraise) {
            Intent result = new Intent(this, HomeActivity.class);
            result.putExtra("praise", praiseCount);
            result.putExtra("id", newsId);
            result.putExtra("fromBanner", fromBanner);
            setResult(2017, result);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 显示分享选择弹窗
     */
    private void showSharePopup() {
        // The share data comes from the launch extras, "href", "title", "content" and "imgUrl",
        // not from the parsed details.
        Intent intent = getIntent();
        String url = intent.getStringExtra("href");
        String title = intent.getStringExtra("title");
        String detail = intent.getStringExtra("content");
        String icon = intent.getStringExtra("imgUrl");
        ShareData data = new ShareData(url, title, detail, icon);
        sharePop = new SharePopupWindow(this, null, 0, data);
        View mainView = findViewById(R.id.news_detail_webview);
        // The popup is anchored to the WebView and shown at the bottom center with no offset.
        sharePop.showAtLocation(mainView,
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% opacity behind the popup.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    /**
     * 供H5页面的js调用的Bridge
     */
    public class NewsDetailJsBridge {

        /**
         * Used only to look up the praise error text and show its toast.
         */
        private Context context;

        public NewsDetailJsBridge(Context context) {
            this.context = context;
        }

        /**
         * Each getter reads the activity field at call time, so the page sees praiseCount after
         * any changes made by praise.
         */
        @JavascriptInterface
        public String getContentHtml() {
            return contentHtml;
        }

        @JavascriptInterface
        public String getTitle() {
            return title;
        }

        @JavascriptInterface
        public String getTopImg() {
            return topImg;
        }

        @JavascriptInterface
        public String getId() {
            return newsId;
        }

        @JavascriptInterface
        public int getPraiseCount() {
            return praiseCount;
        }

        @JavascriptInterface
        public String getTime() {
            return time;
        }

        /**
         * Sends a GET request with the news id and addOrSub in the query string. When the body is
         * exactly "100", an addOrSub of -1 lowers the count by one and any other value raises it
         * by one. For example, addOrSub 2 counts as +1 with flag 1. Any other body, or a transport
         * failure, shows the error toast and leaves the count unchanged.
         */
        @JavascriptInterface
        public void praise(final int addOrSub) {
            FinalHttp fb = new FinalHttp();
            String url = ApiUrls.praiseUrl + "?id=" + newsId + "&addOrSub=" + addOrSub;
            fb.get(url, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String body) {
                    super.onSuccess(body);
                    try {
                        if (body.equals("100")) {
                            int flag = 1;
                            if (addOrSub == -1) {
                                flag = -1;
                                praiseCount -= 1;
                            } else {
                                //增加点赞数量
                                praiseCount += 1;
                            }
                            // 调用js的回调函数
                            webView.loadUrl("javascript:setPraiseNum('" + flag + "')");
                        } else {
                            showPraiseError();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    showPraiseError();
                }
            });
        }

        /**
         * 点赞失败的提示信息
         */
        private void showPraiseError() {
            String message = context.getString(R.string.fail_to_praise);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取保存在sharedPreference中的字体大小设置参数，转化为style中的字体大小
     */
    private String getFontSizeStyle() {
        // "size_biggest" maps to 20px, "size_bigger" to 16px and "size_small" to 12px. Any other
        // value, including a missing setting, maps to 14px.
        SharedPreferences sp = getSharedPreferences("text_font_size", Context.MODE_PRIVATE);
        String size = sp.getString("text_size", "size_normal");
        if (size.equals("size_biggest")) {
            return "font-size:20px;";
        } else if (size.equals("size_bigger")) {
            return "font-size:16px;";
        } else if (size.equals("size_small")) {
            return "font-size:12px;";
        } else {
            return "font-size:14px;";
        }
    }
}
