/*
 * Lays out its children as a normal LinearLayout but shifts their drawing sideways so that stacked
 * items seem to sit on a circular arc. configure must set the radius, item size and parent height
 * before the first draw. dispatchDraw then works out the sideways shift from how far this view's
 * centre is from the parent's vertical middle.
 */
package com.zalroto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 自定义圆形的LinearLayout
 */
public class CircleViewMenu extends LinearLayout {
	private double outRadius;// 外围的最大半径
	private int itemWidth;
	private int itemHeight;
	private int parentHeight;
	private Context context;

	public CircleViewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getDefaultWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public void configure(double outRadius, int itemWidth, int itemHeight, int parentHeight) {
		this.outRadius = outRadius;// 外围的半径
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.parentHeight = parentHeight;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();

		// Both branches give |top + itemHeight/2 - parentHeight/2|. For example, parentHeight 600,
		// top 100 and itemHeight 100 give y1 = 150.
		int y1 = Math.abs(getTop() > parentHeight / 2 ? (getTop()
				- parentHeight / 2 + itemHeight / 2) : (parentHeight / 2
				- getTop() - itemHeight / 2));

		// 根据半圆的y坐标计算x坐标
		int x1 = (int) Math.sqrt((Math.pow(outRadius, 2) - Math.pow(y1, 2)));
		 Log.i("--->", "x,y：" + x1 + ";" + y1+";outRadius:"+outRadius);
		double move = outRadius - x1;
		Log.i("--->", "移动距离 ："+move);
		// Centres the item within two thirds of the screen width, then moves it left by move, so
		// items farther from the middle shift further left.
		float tx = (float) ((getDefaultWidth() * 2 / 3 - itemWidth) / 2 - move);
		canvas.translate(tx, 0);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setCtx(Context context){
		this.context = context;
	}

}
