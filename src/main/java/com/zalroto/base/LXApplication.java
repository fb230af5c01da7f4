/*
 * At process start, sets up the shared image loader and then applies the saved language to the
 * application context. Screen width, height and navigation bar height are only stored here,
 * through the setters, for other code to read.
 */
package com.zalroto.base;

import android.app.Application;

import com.zalroto.tools.LanguageUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LXApplication extends Application {

    private int width;
    private int height;
    private int navBarHeight;

    /**
     * Configures the global image loader.
     */
    private void initImageLoader() {
        // Loads the most recently requested image first (LIFO) and keeps only one size of each
        // image in memory. Disk cache files are named by an MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        // ImageLoader is a singleton, so this one configuration serves every later getInstance
        // call.
        ImageLoader.getInstance().init(config);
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

    public int getNavBarHeight() {
        return navBarHeight;
    }

    public void setNavBarHeight(int navBarHeight) {
        this.navBarHeight = navBarHeight;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();
        LanguageUtils.applyLanguage(getApplicationContext());


    }
}
