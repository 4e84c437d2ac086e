/*
 * initView builds a column holding a coloured square dot and, below it, a word label that starts
 * hidden. Each tap toggles the label and plays the spot's audio through the shared
 * AudioPlayManager. initView must run before setTranslation, because the label exists only from
 * then on. setContent supplies the URL that taps play.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybelio.library.audioplayer1.AudioPlayManager;

/** A point on the picture that, tapped, says its word (its audio) and shows it. */
public class UnsortedHotSpot extends LinearLayout {

    private TextView wordView;
    private String audioUrl;

    public UnsortedHotSpot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels, used for both sides of the dot.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        View dot = new View(getContext());
        dot.setBackgroundColor(0xCCFFC107);
        addView(dot, new LayoutParams(size, size));
        wordView = new TextView(getContext());
        wordView.setBackgroundColor(Color.WHITE);
        wordView.setTextColor(Color.parseColor("#4B4B4B"));
        wordView.setVisibility(GONE);
        addView(wordView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            wordView.setVisibility(wordView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            // The URL is read at tap time, so a later setContent changes what the next tap plays.
            // A tap that hides the label still plays the audio.
            AudioPlayManager.getInstance().playAndStopPre(audioUrl);
        });
    }

    /** The audio the hot spot plays. */
    public void setContent(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /** The word it shows. */
    public void setTranslation(String translation) {
        wordView.setText(translation);
    }
}
