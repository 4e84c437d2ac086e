/*
 * Wraps a RatingBar that fills the frame, and starts out hidden. setStar sets the number of stars
 * shown. show makes the overlay visible with a 300 ms pop from 30% size. hide stops any running
 * pop and removes the overlay from layout.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/** Overlay that pops up the stars an answer earned. */
public class TopStarView extends FrameLayout {

    private final RatingBar ratingBar;

    public TopStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratingBar = new RatingBar(context, null);
        addView(ratingBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setStar(int star) {
        ratingBar.setRating(star);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Scales from 0.3 to full size around the centre, using the width and height the view has
        // at the moment show is called.
        ScaleAnimation pop = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, getWidth() / 2f, getHeight() / 2f);
        pop.setDuration(300);
        startAnimation(pop);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }
}
