/*
 * Builds and starts one-off scale-and-fade animations on views.
 */
package com.sybelio.library.oralcommunication.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/** Entry animations. */
public class ViewAnimationHelper {

    /** The view grows from half size and fades in; the listener hears when it has ended. */
    public static void animateView(Context context, long duration, Animator.AnimatorListener listener, View view) {
        // A new set is made on every call, and the three animators in it share one duration.
        AnimatorSet set = new AnimatorSet();
        // The property names are resolved by reflection to View's setScaleX, setScaleY and
        // setAlpha, so a misspelt name fails at run time, not at compile time.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(duration);
        set.addListener(listener);
        set.start();
    }
}
