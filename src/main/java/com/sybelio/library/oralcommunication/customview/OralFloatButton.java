/*
 * Holds a goal button and a panel of goal sentences in one frame. A tap toggles the panel, and
 * opening it tells the host to collapse its bottom bar. The host fills the panel with
 * setGoalSentences. While disabled, the button is dimmed, its panel closes and taps are ignored.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybelio.library.oralcommunication.R;

import java.util.List;

/** A floating button that opens the stone's goal sentences; disabled while recording. */
public class OralFloatButton extends FrameLayout implements View.OnClickListener {

    public interface OnFloatClickListener {
        /** The goal sentences opened; the host collapses its bottom bar. */
        void resetBottomBar();
    }

    private final ImageView button;
    private final TextView sentencesView;
    private OnFloatClickListener listener;
    /**
     * Checked in onClick instead of disabling the ImageView, so the button still takes the tap and
     * just does nothing.
     */
    private boolean floatEnabled = true;

    public OralFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        sentencesView = new TextView(context);
        sentencesView.setBackgroundResource(R.drawable.oral_rect_round_corner_d1d1d1_bg);
        sentencesView.setTextColor(Color.BLACK);
        sentencesView.setPadding(24, 16, 24, 16);
        sentencesView.setVisibility(GONE);
        // The panel is pinned top-end and the button bottom-end of the same frame, so the open
        // panel sits above the button's corner.
        addView(sentencesView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        button = new ImageView(context);
        button.setImageResource(R.drawable.oral_float_goal);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        this.listener = listener;
    }

    /** One sentence a line. */
    public void setGoalSentences(List<String> goalSentences) {
        StringBuilder text = new StringBuilder();
        if (goalSentences != null) {
            for (String sentence : goalSentences) {
                // A newline is added only once text exists, so ["A", "B"] gives "A\nB". A leading
                // empty sentence adds no blank line, and a null or empty list clears the panel.
                text.append(text.length() > 0 ? "\n" : "").append(sentence);
            }
        }
        sentencesView.setText(text);
    }

    /** A disabled button ignores taps and closes its sentences. */
    public void setFloatEnabled(boolean enabled) {
        floatEnabled = enabled;
        // Dims to 40% alpha while disabled; the button stays visible.
        button.setAlpha(enabled ? 1f : 0.4f);
        if (!enabled) {
            reset();
        }
    }

    public void reset() {
        sentencesView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (!floatEnabled) {
            return;
        }
        // Toggles the panel. Only opening it calls resetBottomBar; closing it doesn't.
        if (sentencesView.getVisibility() == VISIBLE) {
            reset();
        } else {
            sentencesView.setVisibility(VISIBLE);
            if (listener != null) {
                listener.resetBottomBar();
            }
        }
    }
}
