/*
 * A ViewPager whose swipe paging can be switched off: while scrollDisabled is true it neither
 * intercepts nor consumes touches, so they stay with the pages or go back to the parent. Paging is
 * off from construction until setDisableScroll(false) is called.
 */
package com.zalroto.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSlideableViewPager extends ViewPager {

    private boolean scrollDisabled = true;

    public NoSlideableViewPager(Context context) {
        super(context);
    }

    public NoSlideableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollDisabled){
            // Returning false leaves every gesture with the child pages.
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollDisabled){
            return false;
        }else{
            return super.onTouchEvent(ev);
        }
    }

    public void setDisableScroll(boolean disabled){
        scrollDisabled = disabled;
    }
}
