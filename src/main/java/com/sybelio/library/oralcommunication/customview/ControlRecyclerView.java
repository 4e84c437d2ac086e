/*
 * Adds a lock flag to the list. When set, the list claims every touch in both the intercept and
 * the handling path and does nothing with it, so neither the list nor its item views react.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView whose touches can be locked (taken and ignored), e.g. while the learner records. */
public class ControlRecyclerView extends RecyclerView {

    private boolean touchLocked;

    public ControlRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchLocked(boolean locked) {
        this.touchLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Intercepting keeps the touch from the children; without it, item clicks would still fire
        // while locked.
        return touchLocked || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return touchLocked || super.onTouchEvent(e);
    }
}
