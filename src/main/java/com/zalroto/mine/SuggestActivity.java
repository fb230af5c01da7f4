/*
 * Collects a feedback message and a contact string and posts them, with the user id stored in the
 * "user_infor" preferences, to the feedback endpoint. submitFeedback checks the input, raises the
 * isSubmitting flag and starts one asynchronous request. The request's callbacks clear the flag
 * and show a toast, and they close the screen only when the response carries the success code.
 * Because the click handler and the callbacks share the flag, taps made while a request is pending
 * are ignored.
 */
package com.zalroto.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.config.ApiUrls;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.util.Map;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true when a request is sent and back to false in either callback, so at most one
     * feedback request is in flight at a time.
     */
    private boolean isSubmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        findViewById(R.id.btn_commit_suggestion).setOnClickListener(this);
        findViewById(R.id.btn_back_suggest).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit_suggestion:
                submitFeedback();
                break;
            case R.id.btn_back_suggest:
                finish();
                break;
        }
    }

    /**
     * 提交意见
     */
    private void submitFeedback() {
        EditText messageTv = findViewById(R.id.feedback_msg);
        EditText authorTv = findViewById(R.id.feedback_author);
        // Both fields are trimmed, so a message made only of spaces counts as empty and only shows
        // the prompt toast, without any request.
        String description = messageTv.getText().toString().trim();
        String telephone = authorTv.getText().toString().trim();
        if ("".equals(description)) {
            Toast.makeText(this, getResources().getString(R.string.feedback_toast), Toast.LENGTH_SHORT)
                    .show();
        } else if (!isSubmitting) {
            isSubmitting = true;
            SharedPreferences sp = getSharedPreferences("user_infor", MODE_PRIVATE);
            // With no stored user_id, the request posts userId "0".
            int userId = sp.getInt("user_id", 0);
            FinalHttp fb = new FinalHttp();
            String url = ApiUrls.feedbackUrl;
            AjaxParams params = new AjaxParams();
            params.put("description", description);
            params.put("userId", String.valueOf(userId));
            params.put("telephone", telephone);
            fb.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The flag is cleared before the response is parsed, so the user can submit
                    // again whatever the server answered.
                    isSubmitting = false;
                    Map response = new Gson().fromJson(result, Map.class);
                    // The code is compared as text after toString. A missing code field becomes ""
                    // and takes the failure branch, and so does any value whose text is not
                    // exactly "00000".
                    String code = response.get("code") == null ? "" : response.get("code").toString();
                    if (code.equals("00000")) {
                        String successToast = getResources().getString(R.string.feedback_toast_success);
                        Toast.makeText(SuggestActivity.this, successToast, Toast.LENGTH_SHORT).show();
                        // The screen closes only on success; on failure it stays open with the
                        // typed text, so the user can retry.
                        finish();
                    } else {
                        String failToast = getResources().getString(R.string.feedback_toast_fail);
                        Toast.makeText(SuggestActivity.this, failToast, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    String failToast = getResources().getString(R.string.feedback_toast_fail);
                    Toast.makeText(SuggestActivity.this, failToast, Toast.LENGTH_SHORT).show();
                    // A transport failure also clears the flag, so the next tap sends a new
                    // request.
                    isSubmitting = false;
                }
            });
        }
    }
}
