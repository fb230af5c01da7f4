/*
 * Turns a Context's display metrics into screen sizes in pixels and dp into pixels, and fits a
 * drawable into an area. The fitting methods read only the image's pixel bounds, decoded without
 * density scaling, so their scale factors apply to the raw bitmap size.
 */
package com.zalroto.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 计算地图图片在给定区域内的缩放和居中偏移
     * @return {0 表示余下空间在Y方向, 否则 1; 该方向上的居中偏移; 缩放比例}
     */
    public static float[] computeMapFit(int resId, Context context, int height, int width) {
        int[] size = getImageSize(resId, context.getResources());
        float scaleX = (float) width / size[0];
        float scaleY = (float) height / size[1];
        // The smaller ratio wins so the whole image fits, and a tie takes this branch: a 400×200
        // image in width 800, height 300 gives scaleX 2 and scaleY 1.5, so {1, (800 − 400 × 1.5) /
        // 2 = 100, 1.5}.
        if (scaleX <= scaleY) {
            return new float[]{0, (height - size[1] * scaleX) / 2, scaleX};
        }
        return new float[]{1, (width - size[0] * scaleY) / 2, scaleY};
    }

    public static float[] getScaledSize(int resId, Resources resources, float scale) {
        int[] size = getImageSize(resId, resources);
        return new float[]{size[0] * scale, size[1] * scale};
    }

    /**
     * 图片的原始像素大小(不按屏幕密度缩放, 与地图块的绘制一致)
     */
    private static int[] getImageSize(int resId, Resources resources) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: no pixels are allocated and no bitmap is returned; the call just fills
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(resources, resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
