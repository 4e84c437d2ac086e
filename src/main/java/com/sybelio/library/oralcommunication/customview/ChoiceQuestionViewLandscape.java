/*
 * Reuses the portrait container's option building and only swaps three things: the orientation,
 * the option view type and the per-option layout params.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.util.AttributeSet;

/** A choice question's options side by side, for landscape books. */
public class ChoiceQuestionViewLandscape extends ChoiceQuestionViewPortrait {

    public ChoiceQuestionViewLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected ChoiceQuestionTextViewPortrait createOptionView() {
        return new ChoiceQuestionTextViewLandscape(getContext());
    }

    /**
     * Zero width with weight 1 splits the row equally among however many options there are.
     */
    @Override
    protected LayoutParams optionLayoutParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }
}
