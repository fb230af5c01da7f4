/*
 * A TextView that counts a number up from a start value to a target with a ValueAnimator and draws
 * it with a stroked outline. The outline is a second TextView that is never added to a parent. It
 * gets the same text, layout params and measure specs, and is drawn on this view's canvas before
 * the normal text. setTargetNumber picks the start value; startRise runs one animation at a time
 * and calls OnEndListener at the end. decimalFormat is created only in onFinishInflate, which the
 * layout inflater calls, so the count-up needs a view inflated from XML.
 */
package com.zalroto.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {

    static final String TAG = RiseNumberTextView.class.getSimpleName();

    private DecimalFormat decimalFormat;

    private double targetNumber;
    private double startNumber;
    private TextView outlineView = null;
    /**
     * 1 while a rise animation runs, 0 otherwise.
     */
    private int animState = 0;
    private long duration = 1500;      // milliseconds

    private OnEndListener endListener = null;

    /**
     * 在原有的TextView基础上，添加文字轮廓
     * @param context
     */
    public RiseNumberTextView(Context context) {
        super(context);
        outlineView = new TextView(context);
        initPaint();
    }
    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineView = new TextView(context, attrs);
        initPaint();
    }
    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineView = new TextView(context, attrs, defStyle);
        initPaint();
    }

    /**
     * 始终视为已聚焦
     * @return
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * 确定数字的长度
     * @param v
     * @return
     */
    static final int[] LIMITS = { 9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE };
    /**
     * Counts the decimal digits of a non-negative int by finding the first LIMITS entry that is at
     * least v. For example, 5 stops at 9 and gives 1, and 1234 stops at 9999 (index 3) and gives
     * 4. The last entry, Integer.MAX_VALUE, ends the loop for every int.
     */
    static int digitCount(int v) {
        int k = 0;
        while (v > LIMITS[k])
            k++;
        k = k + 1;
        return k;
    }

    /**
     * 设置目标数字，如果大于1000，就显示最后两位
     * @param target
     * @return
     */
    public RiseNumberTextView setTargetNumber(double target) {
        this.targetNumber = target;

        // Example: 12345 has 5 digits, so the start is 12345 - 1000 = 11345; a target of 600
        // instead starts at 300.
        if (target > 1000) {
            startNumber = target - Math.pow(10, (digitCount((int)target)-2));
        } else {
            this.startNumber = target / 2;
        }

        return this;
    }

    public void initPaint(){
        // Stroke width 4 with the STROKE style makes the outline view draw only glyph edges in a
        // fixed colour; the gravity is copied so its text lines up with this view's text.
        TextPaint tp = outlineView.getPaint();
        tp.setStrokeWidth(4);// 设置空心边框宽度
        tp.setStyle(Paint.Style.STROKE);//设置空心效果

        outlineView.setTextColor(Color.parseColor("#02FBFA"));// 设置轮廓颜色 
        outlineView.setPaintFlags(Paint.ANTI_ALIAS_FLAG); //消除锯齿 
        outlineView.setGravity(getGravity());

    }

    public boolean isRunning() {
        return animState == 1;
    }

    /**
     * 修改动画效果，给出数字跳动的效果
     */
    class DoubleEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue,
                               Object endValue) {
            double startDouble = ((Number)startValue).doubleValue();
            double endDouble = ((Number) endValue).doubleValue();
            // Linear interpolation: start 300 and end 600 at fraction 0.5 give 450.
            return startDouble + fraction * (endDouble - startDouble);
        }

    }

    public void startAnimation() {
        ValueAnimator va = ValueAnimator.ofObject(new DoubleEvaluator(), startNumber, targetNumber);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(decimalFormat.format(Double.valueOf(animation.getAnimatedValue().toString())));
                // On the last frame the exact target is shown, animState is cleared so startRise
                // can run again, and the listener is told.
                if(animation.getAnimatedFraction() >= 1){
                    animState = 0;
                    setText(decimalFormat.format(targetNumber));
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        va.start();
    }

    public void startRise() {
        // Calls made while a rise is running are ignored.
        if (!isRunning()) {
            animState = 1;
            startAnimation();
        }
    }

    public interface OnEndListener {
        public void onEnd();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A view of fixed size is not measured again when its text changes, so the outline takes
        // the text here too.
        if (!getText().equals(outlineView.getText())) {
            outlineView.setText(getText());
        }
        // The outline is drawn first, so the normal text is painted over its inner edge.
        outlineView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //保留一位小数
        decimalFormat = new DecimalFormat("###,##0.0");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gives the outline the same size as this view, so its gravity places the text at the same
        // spot.
        outlineView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The outline text is copied from this view during measure and draw.
        CharSequence outlineText = outlineView.getText();
        if (outlineText == null || !outlineText.equals(getText())) {
            outlineView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs so the outline gets the same size as this view.
        outlineView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineView.setLayoutParams(params);
    }

    //设置动画结束监听器
    public void setOnEnd(OnEndListener l) {
        // The listener is called once at the end of each rise.
        endListener = l;
    }

}
