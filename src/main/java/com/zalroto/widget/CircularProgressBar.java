/*
 * Draws a circular progress ring on a square view, with filled centre, rim, inner and outer
 * contours, a progress arc, and centred multi-line text. onMeasure makes the view square.
 * onSizeChanged runs computeBounds to place the rectangles and then initPaints to copy the colour
 * and size fields into the paints. In normal mode setProgress or setProgressText turns a value out
 * of maxValue into a sweep from twelve o'clock. While the spinning flag is true, onDraw instead
 * draws a fixed-length arc and calls spin, which moves the arc and schedules the next draw.
 * Together these give a redraw loop until the flag is cleared.
 */
package com.zalroto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zalroto.R;

public class CircularProgressBar extends View {

    // 控件尺寸
    private int height = 0;
    private int width = 0;

    // 进度条尺寸
    private int outerRadius = 100;
    private int circleRadius = 80;
    private int barLength = 60;
    private int barWidth = 20;
    private int rimWidth = 20;
    private int textSize = 50;
    private int secondaryTextSize = 50;
    private float contourSize = 0;

    /**
     * These are only starting values. computeBounds replaces them, and the getPadding overrides
     * return these fields instead of the View's own padding.
     */
    private int paddingTopPx = 5;
    private int paddingBottomPx = 5;
    private int paddingLeftPx = 5;
    private int paddingRightPx = 5;

    /**
     * Progress units that map to a full 360-degree sweep.
     */
    private int maxValue = 360;

    // 颜色
    private int barColor = Color.parseColor("#288BE0");
    private int contourColor = Color.TRANSPARENT;
    private int circleColor = Color.TRANSPARENT;
    private int rimColor = Color.parseColor("#BFDFF6");
    private int textColor = Color.WHITE;
    private int secondaryTextColor = Color.WHITE;

    // 画笔对象
    private Paint barPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint rimPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint secondaryTextPaint = new Paint();
    private Paint contourPaint = new Paint();

    // 进度条矩形对象
    private RectF boundsRect = new RectF();
    private RectF circleRect = new RectF();
    private RectF outerContourRect = new RectF();
    private RectF innerContourRect = new RectF();

    /**
     * Degrees added per spinning frame, and the wait in milliseconds before the next frame.
     */
    private int spinSpeed = 2;
    private int delayMillis = 0;

    /**
     * The sweep in degrees in normal mode, or the start offset of the arc in spinning mode.
     */
    int progressAngle = 0;
    boolean spinning = false;

    private String text = "";
    private String[] lines = new String[0];

    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read once here. The paints only take them up in initPaints, when the size
        // is first set.
        loadAttributes(context.obtainStyledAttributes(attrs, R.styleable.circularProgressBar));
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context.obtainStyledAttributes(attrs, R.styleable.circularProgressBar));
    }

    /**
     * Called from onSizeChanged after computeBounds, so that a laid-out view draws with the
     * current field values.
     */
    private void initPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        secondaryTextPaint.setColor(secondaryTextColor);
        secondaryTextPaint.setStyle(Style.FILL);
        secondaryTextPaint.setAntiAlias(true);
        secondaryTextPaint.setTextSize(secondaryTextSize);

        contourPaint.setColor(contourColor);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Style.STROKE);
        contourPaint.setStrokeWidth(contourSize);
    }

    private void loadAttributes(TypedArray attributes) {
        // getDimension gives pixels as a float, cut down to int here. A missing attribute keeps
        // the field's default.
        barWidth = (int) attributes.getDimension(R.styleable.circularProgressBar_barWidth, barWidth);
        rimWidth = (int) attributes.getDimension(R.styleable.circularProgressBar_rimWidth, rimWidth);
        if(delayMillis < 0) {
            delayMillis = 0;
        }
        textSize = (int) attributes.getDimension(R.styleable.circularProgressBar_primaryTextSize, textSize);
        // The secondary size falls back to the primary size just read, not to its own default of
        // 50.
        secondaryTextSize = (int) attributes.getDimension(R.styleable.circularProgressBar_secondaryTextSize, textSize);
        attributes.recycle();
    }

    // 计算进度条矩形边界大小
    private void computeBounds() {
        // For a 300x200 view, minValue is 200, so xPadding is 100 and yPadding is 0.
        int minValue = Math.min(width, height); // 获取宽高的最小值

        int xPadding = width - minValue; // 计算边距
        int yPadding = height - minValue;

        // getPaddingTop() and the others return these same fields, so each one starts from its
        // current value (5 the first time) and adds half the spare length. In the 300x200 case,
        // left and right become 55.
        paddingTopPx = getPaddingTop() + yPadding / 2; // 上下左右边距
        paddingBottomPx = yPadding / 2 + getPaddingBottom();
        paddingLeftPx = getPaddingLeft() + xPadding / 2;
        paddingRightPx = getPaddingRight() + xPadding / 2; // 上下左右边距

        int originWidth = getWidth(); // getWidth() includes left padding and right padding
        int originHeight = getHeight(); // getHeight() includes top padding and bottom padding

        // 计算进度条矩形边界
        boundsRect = new RectF(paddingLeftPx, paddingTopPx, originWidth - paddingRightPx, originHeight - paddingBottomPx);
        // 计算里面圆矩形边界
        circleRect = new RectF(paddingLeftPx + barWidth, paddingTopPx + barWidth, originWidth - paddingRightPx - barWidth, originHeight - paddingBottomPx - barWidth);
        // 根据底盘宽度和轮廓线宽度计算内外轮廓的边界
        innerContourRect = new RectF(
                circleRect.left + rimWidth / 2.0f + contourSize / 2.0f,
                circleRect.top + rimWidth / 2.0f + contourSize / 2.0f,
                circleRect.right - rimWidth / 2.0f - contourSize / 2.0f,
                circleRect.bottom - rimWidth / 2.0f - contourSize / 2.0f
        );
        outerContourRect = new RectF(
                circleRect.left - rimWidth / 2.0f - contourSize / 2.0f,
                circleRect.top - rimWidth / 2.0f - contourSize / 2.0f,
                circleRect.right + rimWidth / 2.0f + contourSize / 2.0f,
                circleRect.bottom + rimWidth / 2.0f + contourSize / 2.0f
        );
        // 计算半径
        outerRadius = (originWidth - paddingRightPx - barWidth) / 2;
        circleRadius = outerRadius - barWidth + 1;
    }

    // 当spinning == true时，自动旋转转盘
    private void spin() {
        // Wraps only once the angle passes 360. With speed 2 it goes 358, 360, then 362 resets to
        // 0.
        progressAngle += spinSpeed;
        if (progressAngle > 360) {
            progressAngle = 0;
        }

        // Schedules the next onDraw, which calls spin again. This keeps the animation going while
        // spinning stays true.
        postInvalidateDelayed(delayMillis);
    }

    // 设置进度和文字，并停止自动旋转
    public void setProgressText(int progress, String text) {
        // For example, 25 out of a max of 100 gives 90 degrees. With maxValue 0 the division gives
        // infinity, or NaN for 0/0, and the int cast turns that into Integer.MAX_VALUE or 0.
        double progressAngle = (double) progress / (double) maxValue * 360.0;
        spinning = false;
        this.progressAngle = (int) progressAngle;
        setText(text);
        postInvalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public int getBarLength() {
        return barLength;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public int getContourColor() {
        return contourColor;
    }

    public float getContourSize() {
        return contourSize;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public int getMax() {
        return maxValue;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottomPx;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeftPx;
    }

    @Override
    public int getPaddingRight() {
        return paddingRightPx;
    }

    @Override
    public int getPaddingTop() {
        return paddingTopPx;
    }

    public int getRimColor() {
        return rimColor;
    }

    public Shader getRimShader() {
        return rimPaint.getShader();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public int getSpinSpeed() {
        return spinSpeed;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A start of 360 and a sweep of 360 draw a full circle. With the FILL circlePaint this
        // gives a solid disc; the stroke paints give rings.
        canvas.drawArc(circleRect, 360, 360, false, circlePaint);
        canvas.drawArc(circleRect, 360, 360, false, rimPaint);
        canvas.drawArc(outerContourRect, 360, 360, false, contourPaint);
        canvas.drawArc(innerContourRect, 360, 360, false, contourPaint);

        if (spinning) {
            // Angle 0 is three o'clock and angles grow clockwise, so the -90 offset starts both
            // arcs at twelve o'clock.
            canvas.drawArc(circleRect, progressAngle - 90, barLength, false, barPaint);
        } else {
            canvas.drawArc(circleRect, -90, progressAngle, false, barPaint);
        }

        // 一行一行画text
        float verticalOffset = textPaint.descent() - textPaint.ascent();
        // This leaves minus half a line height, so the first baseline sits half a line below the
        // centre.
        verticalOffset = (verticalOffset / 2) - (verticalOffset);
        // The lines stack one line height apart, centred as a block.
        float lineHeight = textPaint.descent() - textPaint.ascent();
        // For height 200, line height 40 and 3 lines: 100 + 20 - 40 = 80, giving baselines at 80,
        // 120 and 160. With no text, lines is empty and nothing is drawn.
        float lineY = getHeight() / 2 - verticalOffset - (lines.length - 1) * lineHeight / 2;
        for (String line : lines) {
            float horizontalOffset = (textPaint.measureText(line) / 2);
            canvas.drawText(line, (getWidth() / 2 - horizontalOffset), lineY, textPaint);
            lineY += lineHeight;
        }
        // Called after drawing, so each frame shows the angle of the previous step.
        if (spinning) {
            spin();
        }
    }

    // 保证传入的测量参数是正方形的
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();

        // Uses the padding fields, 5 at first. A 400x300 measure gives min(390, 290) = 290, so the
        // view becomes 300x300.
        int minValue = Math.min(measureWidth - getPaddingLeft() - getPaddingRight(), measureHeight - getPaddingTop() - getPaddingBottom());

        setMeasuredDimension(minValue + getPaddingLeft() + getPaddingRight(), minValue + getPaddingTop() + getPaddingBottom());
    }

    // 当改变大小后，重新更改图案位置
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // computeBounds must run before initPaints and invalidate so that the next frame uses the
        // new rectangles.
        computeBounds();
        initPaints();
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        if (barPaint != null) {
            barPaint.setColor(this.barColor);
        }
    }

    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    /**
     * Only the stroke changes. circleRect keeps its old inset until the next size change.
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        if (barPaint != null) {
            barPaint.setStrokeWidth(this.barWidth);
        }
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        if (circlePaint != null) {
            circlePaint.setColor(this.circleColor);
        }
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setContourColor(int contourColor) {
        this.contourColor = contourColor;
        if (contourPaint != null) {
            contourPaint.setColor(this.contourColor);
        }
    }

    public void setContourSize(float contourSize) {
        this.contourSize = contourSize;
        if (contourPaint != null) {
            contourPaint.setStrokeWidth(this.contourSize);
        }
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setMax(int max) {
        maxValue = max;
    }

    /**
     * computeBounds overwrites these on the next size change.
     */
    public void setPaddingBottom(int padding) {
        this.paddingBottomPx = padding;
    }

    public void setPaddingLeft(int padding) {
        this.paddingLeftPx = padding;
    }

    public void setPaddingRight(int padding) {
        this.paddingRightPx = padding;
    }

    public void setPaddingTop(int padding) {
        this.paddingTopPx = padding;
    }

    public void setProgress(int progress) {
        double progressAngle = (double) progress / (double) maxValue * 360.0;
        // Clears the spinning flag, so onDraw stops calling spin and the redraw loop ends.
        spinning = false;
        this.progressAngle = (int) progressAngle;
        postInvalidate();
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        if (rimPaint != null) {
            rimPaint.setColor(this.rimColor);
        }
    }

    /**
     * initPaints does not clear the shader, so it outlasts size changes and gives the rim its
     * colours in place of the flat rimColor.
     */
    public void setRimShader(Shader shader) {
        this.rimPaint.setShader(shader);
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        if (rimPaint != null) {
            rimPaint.setStrokeWidth(this.rimWidth);
        }
    }

    public void setSpinSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public void setText(String text) {
        this.text = text;
        // A null text throws here. "" gives one empty line, and trailing newlines are dropped by
        // split.
        lines = this.text.split("\n");
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(this.textColor);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (textPaint != null) {
            textPaint.setTextSize(this.textSize);
        }
    }
}
