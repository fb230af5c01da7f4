/*
 * Lets the user pick one of four text sizes and stores the choice in the "text_font_size"
 * preferences under "text_size". Indexes 0 to 3 map to size_biggest, size_bigger, size_normal and
 * size_small. saveFontSize shows the check mark for the picked row and writes the matching string,
 * and onCreate reads the string back to place the mark. Leaving by the hardware back key or the
 * back button sets result code 2006 so the starting screen can react to a changed size.
 */
package com.zalroto.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalroto.HomeActivity;
import com.zalroto.R;
import com.zalroto.base.BaseActivity;

/**
 * 字体大小设置
 */

public class FontSizeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overrides the default so a hardware back also sets result 2006, the same as the on-screen
     * back button.
     */
    @Override
    public void onBackPressed() {
        //退回字体大小设置写入
        setResult(2006,new Intent(this,HomeActivity.class));
        this.finish();
    }

    //保存字体大小
    private void saveFontSize(int fontType){
        //设置对勾图片
        updateFontSizeIcons(fontType);
        //存储字体
        SharedPreferences sp = getSharedPreferences("text_font_size",MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // An index outside 0 to 3 puts nothing, so commit leaves the stored value as it was.
        if(fontType==0){
            editor.putString("text_size","size_biggest");
        }else if(fontType==1){
            editor.putString("text_size","size_bigger");
        }
        else if(fontType==2){
            editor.putString("text_size","size_normal");
        }
        else if(fontType==3){
            editor.putString("text_size","size_small");
        }
        // commit writes before returning, so the value is stored by the time the screen closes.
        editor.commit();

    }
    //点击后更新字体左侧的对勾图片
    private void updateFontSizeIcons(int fontType){
        //重新设置图片
        ImageView fontSize0=findViewById(R.id.font_size0_img);
        ImageView fontSize1=findViewById(R.id.font_size1_img);
        ImageView fontSize2=findViewById(R.id.font_size2_img);
        ImageView fontSize3=findViewById(R.id.font_size3_img);
        // Exactly one check mark is visible for an index from 0 to 3; any other value leaves the
        // icons as they were.
        if(fontType==0){
            fontSize0.setVisibility(View.VISIBLE);
            fontSize1.setVisibility(View.GONE);
            fontSize2.setVisibility(View.GONE);
            fontSize3.setVisibility(View.GONE);
        }else if(fontType==1){
            fontSize0.setVisibility(View.GONE);
            fontSize1.setVisibility(View.VISIBLE);
            fontSize2.setVisibility(View.GONE);
            fontSize3.setVisibility(View.GONE);
        }
        else if(fontType==2){
            fontSize0.setVisibility(View.GONE);
            fontSize1.setVisibility(View.GONE);
            fontSize2.setVisibility(View.VISIBLE);
            fontSize3.setVisibility(View.GONE);
        }
        else if(fontType==3){
            fontSize0.setVisibility(View.GONE);
            fontSize1.setVisibility(View.GONE);
            fontSize2.setVisibility(View.GONE);
            fontSize3.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.btn_back_font_size:
                setResult(2006,new Intent(this,HomeActivity.class));
                this.finish();
                break;
            //最大号字体
            case R.id.font_size0:
                //保存字体大小并更新对号图标
                saveFontSize(0);
                break;
            //较大号字体
            case R.id.font_size1:
                saveFontSize(1);
                break;
            //正常字体
            case R.id.font_size2:
                saveFontSize(2);
                break;
            //较小号字体
            case R.id.font_size3:
                saveFontSize(3);
                break;
            default:
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        //返回
        findViewById(R.id.btn_back_font_size).setOnClickListener(this);
        //最大号字体
        findViewById(R.id.font_size0).setOnClickListener(this);
        //较大号字体
        findViewById(R.id.font_size1).setOnClickListener(this);
        //正常字体
        findViewById(R.id.font_size2).setOnClickListener(this);
        //较小号字体
        findViewById(R.id.font_size3).setOnClickListener(this);

        //判断更新字体大小
        SharedPreferences sp = getSharedPreferences("text_font_size",MODE_PRIVATE);
        // A missing key or any unknown string falls through to index 2, matching the size_normal
        // default.
        String sizeStr= sp.getString("text_size", "size_normal");
        if(sizeStr.equals("size_biggest")){
            updateFontSizeIcons(0);
        }else if(sizeStr.equals("size_bigger")){
            updateFontSizeIcons(1);
        }else if(sizeStr.equals("size_small")){
            updateFontSizeIcons(3);
        }else {
            updateFontSizeIcons(2);
        }
    }
}
