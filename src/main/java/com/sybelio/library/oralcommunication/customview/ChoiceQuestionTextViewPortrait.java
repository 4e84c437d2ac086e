/*
 * Builds one clickable answer option in code. The constructor fixes its text style, padding and
 * white background. setOption binds the option's text and a click handler that recolours the view
 * and reports right or wrong to the callback.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.sybelio.library.oralcommunication.bean.PictureBookInfo;

/** One option of a choice question; it turns green when chosen right, red when chosen wrong. */
public class ChoiceQuestionTextViewPortrait extends AppCompatTextView {

    public interface PortraitChoiceCallback {
        void onRightChoice();

        void onWrongChoice();
    }

    public ChoiceQuestionTextViewPortrait(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Converts 12dp to pixels for the current screen density, because setPadding takes pixels.
        // The padding then looks the same size on every device.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.parseColor("#4B4B4B"));
        setBackgroundColor(Color.WHITE);
    }

    public void setOption(final PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.OptionsBean option,
                          final PortraitChoiceCallback callback) {
        setText(option.text);
        setOnClickListener(v -> {
            setTextColor(Color.WHITE);
            // The colour comes from the option's isRight flag alone and is never reset. A clicked
            // option stays coloured, and clicking it again fires the callback again.
            setBackgroundColor(Color.parseColor(option.isRight ? "#4CAF50" : "#F44336"));
            // With no callback, a click only recolours the option.
            if (callback == null) {
                return;
            }
            if (option.isRight) {
                callback.onRightChoice();
            } else {
                callback.onWrongChoice();
            }
        });
    }
}
