/*
 * Keeps the app language in private preferences ("text_font_style", key "app_language", default
 * "ch") and applies it to a context's resource configuration. setLanguage changes and saves a new
 * language, applyLanguage re-applies the saved one, and isChinese lets adapters pick between
 * Chinese and English names.
 */
package com.zalroto.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LanguageUtils {

    public static String getLanguage(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences("text_font_style", Context.MODE_PRIVATE);
        return pref.getString("app_language", "ch");
    }

    public static void setLanguage(Context ctx,String language){
        String pastLanguage = LanguageUtils.getLanguage(ctx);
        Log.d("--->", "修改的语言：" + language + ";之前语言:" + pastLanguage);
        // A request for the language already saved does nothing, so the configuration is neither
        // updated nor saved again.
        if(!pastLanguage.equals(language)) {
            Resources resources = ctx.getResources();//获得res资源对象
            Configuration config = resources.getConfiguration();//获得设置对象
            DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
            // "en" maps to English and "ch" to simplified Chinese. Any other value
            // maps to Locale.TAIWAN.
            if (language.equals("en")) {
                config.locale = Locale.ENGLISH;
            } else if(language.equals("ch")){
                config.locale = Locale.SIMPLIFIED_CHINESE;
            }else {
                config.locale = Locale.TAIWAN;
            }
            resources.updateConfiguration(config, dm);
            //将用户选择的语言保存到sharedpreference中
            SharedPreferences.Editor editor = ctx.getSharedPreferences("text_font_style", Context.MODE_PRIVATE).edit();
            editor.putString("app_language", language);
            // commit writes synchronously, so getLanguage sees the new value as soon as this
            // returns.
            editor.commit();
        }
    }

    /**
     * 应用保存的语言设置
     */
    public static void applyLanguage(Context ctx){
        String language = LanguageUtils.getLanguage(ctx);
        Log.i("--->", "language:" + language);
        Resources resources = ctx.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        if (language.equals("en")){
            config.locale = Locale.ENGLISH;
        }else if(language.equals("ch")){
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }else {
            config.locale = Locale.TAIWAN;
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * True only for the exact code "ch"; "en" and any other code, including the one mapped to
     * Locale.TAIWAN, give false.
     */
    public static boolean isChinese(Context context){
        if(getLanguage(context).equals("ch")){
            return true;
        }else{
            return false;
        }
    }
}
