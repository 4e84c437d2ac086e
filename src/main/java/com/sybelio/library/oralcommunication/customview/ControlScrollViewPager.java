/*
 * Gates a ViewPager's touch handling with two flags checked on every event. scrollEnabled stops
 * swiping, and a false pointReadEnabled takes every touch away from the pages.
 */
package com.sybelio.library.oralcommunication.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe can be switched off; while point reading is off (the pager settling)
 * taps do not reach the pages.
 */
public class ControlScrollViewPager extends ViewPager {

    private boolean scrollEnabled = true;
    private boolean pointReadEnabled = true;

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void setPointReadEnabled(boolean enabled) {
        this.pointReadEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything sends the touches to onTouchEvent. There they still swipe the
        // pager if scrolling is enabled, but they never reach a page's views.
        if (!pointReadEnabled) {
            return true;
        }
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while scrolling is off declines the touch, so the pager does not move.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
