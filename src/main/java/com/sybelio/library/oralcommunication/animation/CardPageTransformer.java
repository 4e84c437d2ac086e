/*
 * Scales and fades each pager page according to its distance from the centre.
 */
package com.sybelio.library.oralcommunication.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** The leaving card shrinks and fades while the coming one grows into place. */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        // The offset is clamped to 1, so pages further off stay at the minimum. Position 0.5 gives
        // scale 0.9 and alpha 0.75; position 1 or beyond gives 0.8 and 0.5.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * offset);
    }
}
