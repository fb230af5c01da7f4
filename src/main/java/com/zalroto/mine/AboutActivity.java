/*
 * Shows an about screen whose title, body text and top image come from a GET to ApiUrls.aboutUrl,
 * in Chinese or English depending on the device language. onCreate wires the back button and
 * starts loadAboutInfo, and every outcome of the request ends in showAboutInfo. A reply with code
 * "00000" fills the screen from its data object. Any other code, any JSON error such as a missing
 * key, or a network failure shows the bundled about_text and splash_ad_words strings with the
 * local logo instead.
 */
package com.zalroto.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.config.ApiUrls;
import com.zalroto.tools.LanguageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity{

    //展示
    private void showAboutInfo(String content,String title, String imgUrl){
        // content must be non-null. Each "&nbsp;" entity becomes a tab, for example "&nbsp;Intro"
        // gives "\tIntro".
        TextView text = findViewById(R.id.about_detail_infor);
        TextView titleTv = findViewById(R.id.about_title_tv);
        String whiteSpace = "&nbsp;";
        text.setText(content.replace(whiteSpace, "\t"));
        titleTv.setText(title);

        ImageView iconImg = findViewById(R.id.about_top_img);
        // A null imgUrl, which each fallback path passes, shows the bundled about_logo; any
        // non-null value, even an empty one, goes to the image loader.
        if(imgUrl!=null){
            // Memory and disk caching are both on here, unlike the options in the crowdfunding
            // list adapter.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ALPHA_8)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
            ImageLoader.getInstance().displayImage(imgUrl,iconImg,options);
        }else{
            iconImg.setImageResource(R.mipmap.about_logo);
        }

    }
    //加载
    private void loadAboutInfo(){
        FinalHttp finalHttp = new FinalHttp();
        String aboutUrl = ApiUrls.aboutUrl;

        finalHttp.get(aboutUrl,new AjaxCallBack<String>(){

            @Override
            public void onStart(){
                super.onStart();
            }

            @Override
            public void onSuccess(String result){
                super.onSuccess(result);

                try{
                    JSONObject allData=new JSONObject(result);
                    // getString throws when code is absent, which lands in the catch below and
                    // shows the fallback text.
                    String code = allData.getString("code");
                    if(code.equals("00000")){
                        JSONObject dataJB = allData.getJSONObject("data");
                        // imgUrl and the title and content for the chosen language are all
                        // required: a missing one throws JSONException, so the fallback replaces
                        // the whole server text, not just that field.
                        String imgUrl = dataJB.getString("imgUrl");

                        //for locale
                        String contentText = "";
                        String titleText = "";

                        // Only the keys for one language are read, so a reply may leave out the
                        // other language's fields.
                        if (LanguageUtils.isChinese(AboutActivity.this)){
                            titleText = dataJB.getString("simplifiedTitle");
                            contentText = dataJB.getString("simplifiedContent");
                            showAboutInfo(contentText,titleText,imgUrl);
                        }else{
                            titleText = dataJB.getString("englishTitle");
                            contentText = dataJB.getString("englishContent");
                            showAboutInfo(contentText,titleText,imgUrl);
                        }
                    }

                    else{
                        String contentText = getString(R.string.about_text);
                        String titleText = getString(R.string.splash_ad_words);
                        showAboutInfo(contentText,titleText,null);
                    }

                    }catch(Exception e){
                    String contentText = getString(R.string.about_text);
                    String titleText = getString(R.string.splash_ad_words);
                    showAboutInfo(contentText,titleText,null);

                }
            }

            // Network or HTTP errors take the same fallback as a reply that could not be used.
            @Override
            public void onFailure(Throwable t, String strMsg){
                super.onFailure(t,strMsg);

                String contentText = getString(R.string.about_text);
                String titleText = getString(R.string.splash_ad_words);
                AboutActivity.this.showAboutInfo(contentText,titleText,null);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //返回按钮
        View backBtn = findViewById(R.id.btn_back_about);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });

        //加载
        loadAboutInfo();


    }

}
