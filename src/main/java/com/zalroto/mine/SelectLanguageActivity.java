/*
 * Lets the user pick one of two app languages, saved through LanguageUtils as "ch" or "en". The
 * screen marks the current choice with an image and shows its title in that language. onCreate
 * reads the stored value, and any value other than "ch" (null included) selects the second option.
 * Each option tap saves the choice and redraws the marks at once, so the screen stays on view.
 * Leaving by the back button or by system back gives the caller result code 2005 with an intent
 * naming HomeActivity.
 */
package com.zalroto.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalroto.HomeActivity;
import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.widget.ChangeFontTextView;

public class SelectLanguageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        findViewById(R.id.btn_back_language).setOnClickListener(this);
        findViewById(R.id.language0).setOnClickListener(this);
        findViewById(R.id.language1).setOnClickListener(this);
        // 初始化选择语言
        String result = LanguageUtils.getLanguage(this);
        if ("ch".equals(result)) {
            showLanguageSelection(0);
        } else {
            showLanguageSelection(1);
        }
    }

    /**
     * Flag 0 shows only the first option's image and a Chinese title; any other flag shows only
     * the second option's image and an English title. The views are looked up again on each call,
     * so this works whether it is called from onCreate or from a click.
     */
    private void showLanguageSelection(int flag) {
        ImageView img0 = findViewById(R.id.language0_img);
        ImageView img1 = findViewById(R.id.language1_img);
        ChangeFontTextView titleTv = findViewById(R.id.select_title_tv);
        if (flag == 0) {
            img0.setVisibility(View.VISIBLE);
            img1.setVisibility(View.GONE);
            titleTv.setText("选择语言");
        } else {
            img0.setVisibility(View.GONE);
            img1.setVisibility(View.VISIBLE);
            titleTv.setText("Language");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_language:
                // The result is set before finish so that the caller receives code 2005 when this
                // screen closes.
                setResult(2005, new Intent(SelectLanguageActivity.this, HomeActivity.class));
                finish();
                break;
            case R.id.language0:
                showLanguageSelection(0);
                // Saving and redrawing do not depend on each other, so their order here and in the
                // next case makes no difference.
                LanguageUtils.setLanguage(this, "ch");
                break;
            case R.id.language1:
                LanguageUtils.setLanguage(this, "en");
                showLanguageSelection(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the super call finishes the screen, so that it is delivered.
        setResult(2005, new Intent(SelectLanguageActivity.this, HomeActivity.class));
        super.onBackPressed();
        finish();
    }
}
