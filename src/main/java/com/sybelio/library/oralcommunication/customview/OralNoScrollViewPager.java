/*
 * A ViewPager with two independent switches. noScroll turns off the pager's own swipe handling
 * while pages still get touches and setCurrentItem still works. locked swallows every touch before
 * it reaches the pager or any page.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A pager that can refuse swipes (pages change in code only) and be locked against all touch. */
public class OralNoScrollViewPager extends ViewPager {

    private boolean noScroll;
    private boolean locked;

    public OralNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /** While locked, neither the pager nor its pages get touch events. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When locked, returns true without dispatching, so the event counts as handled and
        // nothing inside ever sees it.
        return locked || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With noScroll the pager never steals a gesture from its pages, so their taps and scrolls
        // keep working.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false with noScroll makes the pager ignore touches that reach it, so no drag
        // moves the pages.
        return !noScroll && super.onTouchEvent(ev);
    }
}
