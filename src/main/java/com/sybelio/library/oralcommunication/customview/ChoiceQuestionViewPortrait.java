/*
 * Lays out a choice question's options as a container of option views. setOptions rebuilds all
 * children from the list, creating each with createOptionView and sizing it with
 * optionLayoutParams; subclasses override these two hooks. Each child keeps the callback that is
 * stored at the moment it is built.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.sybelio.library.oralcommunication.bean.PictureBookInfo;

import java.util.List;

/** A choice question's options, one under the other; shown when the options are set. */
public class ChoiceQuestionViewPortrait extends LinearLayout {

    private ChoiceQuestionTextViewPortrait.PortraitChoiceCallback callback;

    public ChoiceQuestionViewPortrait(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Call this before setOptions. Each option view captures the callback when it is created, so a
     * later call does not reach options already shown.
     */
    public void setChoiceCallback(ChoiceQuestionTextViewPortrait.PortraitChoiceCallback callback) {
        this.callback = callback;
    }

    public void setOptions(List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.OptionsBean> options) {
        // Clears the previous question's options so repeated calls do not stack them. An empty
        // list leaves the view visible but blank.
        removeAllViews();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.OptionsBean option : options) {
            ChoiceQuestionTextViewPortrait optionView = createOptionView();
            optionView.setOption(option, callback);
            LayoutParams params = optionLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            addView(optionView, params);
        }
        setVisibility(VISIBLE);
    }

    public void hideDelayed(int delayMillis) {
        // The hide is posted and is not cancelled by a later setOptions. Options shown within the
        // delay are hidden along with the old ones.
        postDelayed(() -> setVisibility(GONE), delayMillis);
    }

    protected ChoiceQuestionTextViewPortrait createOptionView() {
        return new ChoiceQuestionTextViewPortrait(getContext());
    }

    protected LayoutParams optionLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
