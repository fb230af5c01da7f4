/*
 * Draws the ImageView's usual content through a circular clip, rebuilding the circle on every draw
 * so it follows size changes.
 */
package com.zalroto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView(用户头像)
 */
public class CircleImageView extends ImageView {

    private Path clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is clipped to the largest circle centred in the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The single Path field is reused on each draw, so reset clears the previous circle before
        // the new one is added.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Save and restore confine the clip to the image content, leaving the canvas unclipped for
        // whatever draws after onDraw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
