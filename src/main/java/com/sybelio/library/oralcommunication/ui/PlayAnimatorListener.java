/*
 * Holds the activity and reads its finishView field directly, so that field must be set before the
 * animator starts. The view becomes visible at the start and is seen during the slide. Its own
 * animation waits until the slide has ended.
 */
package com.sybelio.library.oralcommunication.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Shows the picture book's finish view as it slides in and plays its animation. */
public class PlayAnimatorListener extends AnimatorListenerAdapter {

    private final PictureBookActivity activity;

    public PlayAnimatorListener(PictureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.finishView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.finishView.playAnimation();
    }
}
