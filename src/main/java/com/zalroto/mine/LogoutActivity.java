/*
 * Shows the signed-in user's avatar and name from the "user_infor" preferences and lets them sign
 * out. onCreate must call initImageConfig before initViews, because initViews passes imageLoader
 * and displayOptions to displayImage. Signing out clears every key in "user_infor" and finishes
 * with result code 1001. The back button finishes without setting a result.
 */
package com.zalroto.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zalroto.HomeActivity;
import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.widget.ChangeFontTextView;
import com.zalroto.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 退出
 */

public class LogoutActivity extends BaseActivity implements View.OnClickListener{
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    //初始化界面
    private void initViews(){
        findViewById(R.id.btn_back_logout).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences("user_infor",MODE_PRIVATE);
        //显示用户头像
        String userIconUrl=sp.getString("head_url", "");
        CircleImageView userIconImg = findViewById(R.id.frg_mine_head_icon);

        // An empty or absent head_url skips loading, so the image view keeps what the layout gives
        // it.
        if(!"".equals(userIconUrl)){
            imageLoader.displayImage(userIconUrl,userIconImg,displayOptions);
        }

        //显示用户昵称
        String userName = sp.getString("user_name","");
        ChangeFontTextView nameTv = findViewById(R.id.logout_nickName);
        nameTv.setText(userName);
    }
    //图片加载初始化
    private void initImageConfig() {
        imageLoader = ImageLoader.getInstance();
        // icon_head stands in while loading, for an empty URI and on failure; only disk caching is
        // on.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head)
                .showImageOnFail(R.mipmap.icon_head).cacheInMemory(false)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_logout:
                //退出-返回首页
                SharedPreferences sp = getSharedPreferences("user_infor",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                // clear removes every key in this file, including the id, name and vip that
                // LoginActivity saves.
                editor.clear();
                editor.commit();
                //修改退出
                setResult(1001,new Intent(this,HomeActivity.class));
                this.finish();
                break;
            case R.id.btn_back_logout:
                this.finish();
                break;
            default:break;
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        //初始化图片配置
        initImageConfig();
        //初始化
        initViews();

    }
}
