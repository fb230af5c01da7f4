/*
 * Shows a panorama page in a web view loaded from the url extra, with two buttons that close the
 * screen, and passes the activity's pause, resume and destroy on to the web view.
 */
package com.zalroto.power;

import android.os.Bundle;
import android.view.View;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.widget.X5WebView;

public class StationPanoramaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept in a field so the lifecycle methods can reach it after onCreate.
     */
    private X5WebView webView;

    @Override
    public void onClick(View v) {

        // There is no default case, so any other id does nothing.
        switch (v.getId()) {
            case R.id.hd_back_btn:
                finish();
                break;
            case R.id.btn_back_panorama:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panorama);
        findViewById(R.id.btn_back_panorama).setOnClickListener(this);
        findViewById(R.id.hd_back_btn).setOnClickListener(this);
        webView = findViewById(R.id.webview_panorama);
        // The url extra goes straight to loadUrl; a missing extra gives null.
        String viewUrl = getIntent().getStringExtra("url");
        webView.loadUrl(viewUrl);
    }

    @Override
    protected void onDestroy() {
        // History is cleared before destroy, and the view is not touched after destroy.
        webView.clearHistory();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the view and its timers before the activity itself pauses.
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // What onPause paused runs again when the screen comes back.
        webView.onResume();
        webView.resumeTimers();
    }
}
