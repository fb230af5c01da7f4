/*
 * Draws one map piece from a bitmap resource named by its ViewState, through a Matrix that scale
 * and translate update, and turns taps on the piece's opaque pixels into handler messages. The
 * ViewState's translate and scale values mirror the matrix, so touch points can be mapped back to
 * bitmap pixels; scale and translate therefore update both together. A touch is taken on DOWN only
 * inside the scaled bitmap and on a non-transparent pixel, which plays a short shrink animation.
 * An UP at such a point then sends the piece's id. Every draw and hit test decodes the bitmap
 * again and recycles it afterwards.
 */
package com.zalroto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zalroto.power.bean.ViewState;

/**
 * Piece of Map View will draw each square of the map, and manage touche events that should
 * function for that square.
 */
public class PieceOfMapView extends View {

    /** Current Context */
    private Context context;

    private boolean selectable;

    /** image name, position and scale of this piece */
    private ViewState pieceBean;

    /** matrix for translate and zoom */
    private Matrix matrix;

    /**
     * Receives a message whose what is the piece id when a tap ends on an opaque pixel; when it is
     * null, no message is sent.
     */
    private Handler handler;

    /** where the current press went down, for the move slop */
    private float downX, downY;

    /**
     * This constructor leaves pieceBean null and the matrix at identity; setBean must be called
     * before the view draws or gets touches, because both read pieceBean.
     */
    public PieceOfMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        this.matrix = new Matrix();
    }

    /**
     * The given matrix is stored as is, but scale and translate build a new Matrix from it, so
     * they leave the passed object unchanged.
     */
    public PieceOfMapView(Context context, ViewState bean, boolean selectable,
                          Matrix matrix, Handler handler) {
        super(context);
        this.context = context;
        this.pieceBean = bean;
        this.selectable = selectable;
        this.matrix = matrix;
        this.handler = handler;
    }

    /**
     * Reports whether the bitmap pixel under a view point is not fully transparent black (value
     * 0). Callers check isInside first, because the mapped point must lie inside the bitmap for
     * getPixel.
     */
    private boolean isOpaqueAt(int x, int y) {
        String mDrawableName = pieceBean.getName();
        int resId = getResources().getIdentifier(mDrawableName, "mipmap", context.getApplicationInfo().packageName);
        // Decoded without density scaling, as onDraw draws it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

        float scale = pieceBean.getScale();
        float translateX = pieceBean.getTranslateX();
        float translateY = pieceBean.getTranslateY();
        // mapping the canvas point to the bitmap point
        x = (int) ((x - translateX) / scale);
        // Example: with translateX 100 and scale 2, view x 300 maps to bitmap column 100.
        y = (int) ((y - translateY) / scale);

        int pixel = bitmap.getPixel(x, y);
        bitmap.recycle();
        return pixel != 0;
    }

    /**
     * Tests the point against the scaled bitmap rectangle that starts at (translateX, translateY);
     * left and top edges are excluded, right and bottom included. Example: a 200x100 bitmap at
     * scale 1.5 with translate (10, 20) covers x in (10, 310] and y in (20, 170].
     */
    private boolean isInside(int x, int y) {
        String mDrawableName = pieceBean.getName();
        int resId = getResources().getIdentifier(mDrawableName, "mipmap", context.getApplicationInfo().packageName);
        // Decoded without density scaling, as onDraw draws it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

        float scale = pieceBean.getScale();
        float translateX = pieceBean.getTranslateX();
        float translateY = pieceBean.getTranslateY();
        float drawableWidth = bitmap.getWidth() * scale;
        float drawableHeight = bitmap.getHeight() * scale;
        if(x > translateX && y > translateY && x <= drawableWidth + translateX
                && y <= drawableHeight + translateY){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Scales about the view origin: the offset is multiplied by the same factor as the size, so
     * pieces keep their places relative to each other. For example, translate (40, 10) at scale 1
     * with factor 2 becomes (80, 20) at scale 2, which matches postScale on the matrix.
     */
    public void scale(float scale){
        float translateX = pieceBean.getTranslateX();
        float translateY = pieceBean.getTranslateY();
        translateX *= scale;
        translateY *= scale;
        pieceBean.setTranslateX(translateX);
        pieceBean.setTranslateY(translateY);
        pieceBean.setScale(pieceBean.getScale() * scale);
        Matrix temp = new Matrix();
        temp.set(matrix);
        temp.postScale(scale, scale);
        matrix = temp;
        this.invalidate();
    }

    public void translate(float dx, float dy) {
        Matrix temp = new Matrix();
        temp.set(matrix);
        float translateX = pieceBean.getTranslateX();
        float translateY = pieceBean.getTranslateY();
        translateX += dx;
        translateY += dy;
        pieceBean.setTranslateX(translateX);
        pieceBean.setTranslateY(translateY);
        // postTranslate adds the offset after the existing scale, in view pixels, which matches
        // adding the same dx and dy to the ViewState.
        temp.postTranslate(dx, dy);
        matrix = temp;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        String mDrawableName = pieceBean.getName();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig  = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        // The mipmap id is resolved from the name on every draw. The bitmap is decoded in
        // ARGB_8888 without density scaling, so its pixels match the scale that the hit tests use.
        int resId = getResources().getIdentifier(mDrawableName, "mipmap", context.getApplicationInfo().packageName);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        //对图片进行缩放
        canvas.drawBitmap(bitmap, matrix, paint);

        // The bitmap is recycled right after drawing, so no bitmap is kept between draws.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touchable pieces react. Others return false so the touch goes on to the parent.
        if(!pieceBean.isTouchable()){
            return false;
        }
        int action = event.getAction();
        int x = 0;
        int y = 0;
        float moveX, moveY;
        // The shrink goes to 95% about the centre in 200 ms; setFillAfter keeps the smaller size
        // until the restore animation runs.
        float restore = 1.0f;
        float change = 0.95f;
        ScaleAnimation scaleShrink = new ScaleAnimation(restore, change, restore, change, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleRestore = new ScaleAnimation(change, restore, change, restore, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleShrink.setDuration(200);
        scaleShrink.setFillAfter(true);

        scaleRestore.setDuration(200);
        scaleRestore.setFillAfter(true);
        switch(action){
            case MotionEvent.ACTION_DOWN:
                x = (int)event.getX();
                y = (int)event.getY();
                downX = event.getX();
                downY = event.getY();
                // If DOWN returns false, this view gets no more events from the gesture, so a
                // piece underneath or the parent can take the tap.
                if(isInside(x, y)){
                    if(isOpaqueAt(x, y)){
                        this.startAnimation(scaleShrink);
                        this.invalidate();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                moveX = Math.abs(event.getX() - downX);
                moveY = Math.abs(event.getY() - downY);
                // A move of more than 20 px on either axis from the DOWN point undoes the shrink.
                // The gesture is still kept, so a later UP on an opaque pixel still sends the id.
                if(moveX > 20 || moveY > 20){
                    this.startAnimation(scaleRestore);
                    this.invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                x = (int)event.getX();
                y = (int)event.getY();
                // The id is sent only when the UP also lands inside the bitmap on an opaque pixel;
                // every UP path restores the size.
                if(isInside(x, y)){
                    if(isOpaqueAt(x, y)){
                        this.startAnimation(scaleRestore);
                        this.invalidate();
                        if(handler != null){
                            Message message = handler.obtainMessage();
                            message.what = pieceBean.getId();
                            handler.sendMessage(message);
                        }
                        return true;
                    } else {
                        this.startAnimation(scaleRestore);
                        this.invalidate();
                        return false;
                    }
                }else{
                    this.startAnimation(scaleRestore);
                    this.invalidate();
                    return false;
                }

            // CANCEL restores the size and then falls through to return true.
            case MotionEvent.ACTION_CANCEL:
                this.startAnimation(scaleRestore);
                this.invalidate();
        }
        return true;
    }

    /**
	 * Set the bean of this piece and redraw it.
	 *
	 */
    public void setBean(ViewState bean) {
        this.pieceBean = bean;
        this.invalidate();
    }

    public void setMatrix(Matrix matrix) {
        // Only the matrix is replaced; the ViewState used by the hit tests has to agree with it
        // for taps to match what is drawn.
        this.matrix = matrix;
        this.invalidate();
    }
}
