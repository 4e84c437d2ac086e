/*
 * Replaces the duration every scroll asks for with scrollDuration, which is 250 ms unless
 * setScrollDuration changes it. Each scroll eases out on a decelerating curve.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/** A scroller whose every scroll takes the same time, for a pager's page changes. */
public class FixedSpeedScroller extends Scroller {

    private int scrollDuration = 250;

    public FixedSpeedScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored, so a one-page jump and a multi-page jump take equally
        // long.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
