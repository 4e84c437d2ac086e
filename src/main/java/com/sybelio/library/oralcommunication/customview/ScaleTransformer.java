/*
 * Scales each pager page by its distance from the centre. The page in view keeps full size, and a
 * page one or more positions away reaches the scale given to setScale.
 */
package com.sybelio.library.oralcommunication.customview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/** Shrinks the side pages of a pager towards the given scale. */
public class ScaleTransformer implements ViewPager.PageTransformer {

    private float scaleX = 1f;
    private float scaleY = 1f;

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The offset is clamped to 1. For example, position 0.5 with scaleX 0.8 gives 1 - 0.5 *
        // 0.2 = 0.9, and any page further than one position away stays at exactly 0.8.
        float offset = Math.min(1f, Math.abs(position));
        page.setScaleX(1f - offset * (1f - scaleX));
        page.setScaleY(1f - offset * (1f - scaleY));
    }
}
