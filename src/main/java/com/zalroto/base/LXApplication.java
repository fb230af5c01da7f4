package com.zalroto.base;

import android.app.Application;

import com.zalroto.tools.LanguageUtils;
import com.nostra13.universalimageloader.a.a.b.c;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.d;
import com.nostra13.universalimageloader.core.e;

public class LXApplication extends Application {

    private int width;
    private int height;
    private int density;

    /**
     * Configures the global image loader.
     */
    private void initImageLoader() {
        e config = new e.a_2(getApplicationContext())
                .a(3)
                .a()
                .a(new c())
                .a(QueueProcessingType.LIFO)
                .b()
                .c();

        d.a().a(config);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();
        LanguageUtils.applyLanguage(getApplicationContext());


    }
}
