/*
 * Landscape variant of the option view. It keeps the portrait styling and click handling and only
 * caps the text at two lines, so a long option wraps at most once in the shared row.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;

/** An option of a choice question in a landscape book: the options share one row. */
public class ChoiceQuestionTextViewLandscape extends ChoiceQuestionTextViewPortrait {

    public interface LandscapeChoiceCallback extends PortraitChoiceCallback {
    }

    public ChoiceQuestionTextViewLandscape(Context context) {
        super(context);
        setMaxLines(2);
    }
}
