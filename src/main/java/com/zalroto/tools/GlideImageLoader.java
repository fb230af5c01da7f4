/*
 * Adapts the banner library's image loader hook to Universal Image Loader, loading the path as a
 * URL string into the given view.
 */
package com.zalroto.tools;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast assumes that banner image paths are strings; any other type throws
        // ClassCastException.
        String url = (String)path;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,imageView);
    }
}
