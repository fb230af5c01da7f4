/*
 * A TextView with icons of one chosen size on any side, an optional rectangular border, and an
 * optional background alpha, all set from XML attributes. The constructor reads the attributes,
 * applies the alpha to the existing background, and passes the icons to the overridden
 * setCompoundDrawablesWithIntrinsicBounds, which gives each one the iconSize square. onDraw adds
 * the border on top of the normal text drawing.
 */
package com.zalroto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalroto.R;

/**
 * 可设置图标大小、边框和背景透明度的TextView
 */
public class IconTextWidthBorder extends TextView {
	/**
	 * 图标大小, 没有设置时为50
	 */
	private int iconSize = 50;

	/**
	 * 边框宽度
	 */
	private int borderWidth;

	/**
	 * 边框的color
	 */
	private int borderColor;

	/**
	 * 背景的透明度, 没有设置时为-1(不改变)
	 */
	private int backgroundAlpha = -1;

	public IconTextWidthBorder(Context context, AttributeSet attrs) {
		super(context, attrs);

		Drawable leftDrawable = null;
		Drawable topDrawable = null;
		Drawable rightDrawable = null;
		Drawable bottomDrawable = null;

		TypedArray typedArr = context.obtainStyledAttributes(attrs,
				R.styleable.IconTextWidthBorder);
		// Only attributes actually present are visited, so a missing one keeps its field's initial
		// value: 50 for the icon size, -1 (unchanged) for the background alpha, 0 for the rest.
		int N = typedArr.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = typedArr.getIndex(i);
			switch (attr) {
			case R.styleable.IconTextWidthBorder_iconSize:
				iconSize = typedArr.getDimensionPixelSize(attr, 50);
				break;
			case R.styleable.IconTextWidthBorder_iconTop:
				topDrawable = typedArr.getDrawable(attr);
				break;
			case R.styleable.IconTextWidthBorder_iconLeft:
				leftDrawable = typedArr.getDrawable(attr);
				break;
			case R.styleable.IconTextWidthBorder_iconBottom:
				bottomDrawable = typedArr.getDrawable(attr);
				break;
			case R.styleable.IconTextWidthBorder_iconRight:
				rightDrawable = typedArr.getDrawable(attr);
				break;
			case R.styleable.IconTextWidthBorder_borderWidth:
				// getDimensionPixelOffset truncates the pixel value, while the iconSize read above
				// uses getDimensionPixelSize, which rounds.
				borderWidth = typedArr.getDimensionPixelOffset(attr, 2);
				break;
			case R.styleable.IconTextWidthBorder_borderColor:
				borderColor = typedArr.getColor(attr, Color.WHITE);
				break;
			case R.styleable.IconTextWidthBorder_backgroundAlpha:
				backgroundAlpha = typedArr.getInt(attr, -1);
				break;
			}
		}
		typedArr.recycle();
		// Applied only when the attribute was given and a background exists. Drawable.setAlpha
		// expects 0 to 255.
		if (backgroundAlpha != -1 && getBackground() != null) {
			getBackground().setAlpha(backgroundAlpha);
		}

		// Must come after the attribute loop so that the override sizes the icons with the
		// iconSize just read.
		setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable,
				rightDrawable, bottomDrawable);
	}

	/**
	 * Reports focus at all times, so TextView behaviour that needs focus, such as a marquee
	 * ellipsize, runs without the view really holding focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A width of 0, the value when the attribute is absent, draws no border.
		if (this.borderWidth != 0) {
			// A new Paint is made on each draw. Nothing else in the class holds the border paint.
			Paint paint = new Paint();
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(this.borderWidth);

			// The stroke is centred on a rectangle inset by borderWidth. With width 4 on a
			// 100-pixel-wide view, the rectangle runs from 4 to 96, and the left stroke covers
			// pixels 2 to 6.
			final int x1 = this.borderWidth;
			final int y1 = this.borderWidth;
			final int x2 = getMeasuredWidth() - this.borderWidth;
			final int y2 = getMeasuredHeight() - this.borderWidth;

			// 边框的颜色
			paint.setColor(this.borderColor);
			canvas.drawRect(x1, y1, x2, y2, paint);
		}
	}

	/**
	 * Every icon is forced into an iconSize square, which stretches any other aspect ratio.
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		if (left != null) {
			left.setBounds(0, 0, this.iconSize, this.iconSize);
		}
		if (right != null) {
			right.setBounds(0, 0, this.iconSize, this.iconSize);
		}
		if (top != null) {
			top.setBounds(0, 0, this.iconSize, this.iconSize);
		}
		if (bottom != null) {
			bottom.setBounds(0, 0, this.iconSize, this.iconSize);
		}
		setCompoundDrawables(left, top, right, bottom);
	}
}
