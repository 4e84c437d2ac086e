/*
 * Extends the sentence view with a grey translation line and key-word highlighting. setSentence
 * searches the sentence for each key word and marks the first match bold and coloured, then hands
 * the text to the inherited textView. setTranslation fills the added view.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sybelio.library.oralcommunication.bean.PictureBookInfo;

import java.util.List;
import java.util.Locale;

/** An example answer: the sentence with its key words marked, its translation and its audio. */
public class ExampleSentenceView extends QuestionSentenceView {

    private final TextView translationView;

    public ExampleSentenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        translationView = new TextView(context);
        translationView.setTextColor(Color.parseColor("#838383"));
        translationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(translationView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setSentence(String sentence, List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.KeyWordsBeanX> keyWords) {
        SpannableString text = new SpannableString(sentence == null ? "" : sentence);
        if (keyWords != null) {
            // Matching ignores case: both sides are upper-cased with the ROOT locale, so the key
            // word "apple" finds "Apple" in the sentence.
            String upper = text.toString().toUpperCase(Locale.ROOT);
            for (PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.KeyWordsBeanX keyWord : keyWords) {
                // Only the first occurrence is marked, and a match can fall inside a longer word.
                // For example, the key word "cat" in "Concatenate" finds index 3 and highlights
                // characters 3 to 6. A key word with null text, or with no match, is skipped.
                int start = keyWord.text == null ? -1 : upper.indexOf(keyWord.text.toUpperCase(Locale.ROOT));
                if (start != -1) {
                    // The span's end is start plus the key word's own length, applied to the
                    // original sentence text.
                    int end = start + keyWord.text.length();
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#2EAAF7")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        textView.setText(text);
    }

    public void setTranslation(String translation) {
        translationView.setText(translation);
    }
}
