/*
 * Shows a cue's question as a tappable title above a body. For a "select" cue, the body holds one
 * tappable row per option. setData refills the body and opens it. toggle, collapse and onShown
 * change or animate only the body, and isExpanded reads the body's visibility. Every tap goes
 * through onClick, which reports to the AnswerListener and is ignored while recording or when no
 * listener is set.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.LocalVideoInteractiveBean;

/**
 * The question of a video cue: its title, and for a "select" cue the choices. The body expands
 * and collapses; tapping the title of an open question closes it, choosing a choice goes on.
 */
public class VideoAnswerView extends LinearLayout implements View.OnClickListener {

    public interface AnswerListener {
        /** The learner closed the question. */
        void onAnswerCancel();

        /** The learner chose an answer: the video goes on. */
        void resumeVideoDelayed();
    }

    private final TextView titleView;
    private final LinearLayout body;
    private AnswerListener listener;
    /**
     * Empty rather than null, so getTitle never returns null; a missing question also becomes
     * empty.
     */
    private String title = "";
    private boolean recording;

    public VideoAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.oral_rect_round_corner_d1d1d1_bg);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(24, 16, 24, 16);
        titleView.setOnClickListener(this);
        addView(titleView);
        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        addView(body);
    }

    public void setAnswerListener(AnswerListener listener) {
        this.listener = listener;
    }

    /** Shows the cue's question, open. */
    public void setData(LocalVideoInteractiveBean.CueBean cue) {
        title = cue.question == null ? "" : cue.question;
        titleView.setText(title);
        // Clearing first keeps the options of an earlier cue from staying when the view is reused
        // for a new cue.
        body.removeAllViews();
        // Any other content type, or a null option list, leaves the body empty, though it is still
        // made visible.
        if ("select".equals(cue.content_type) && cue.options != null) {
            for (String option : cue.options) {
                TextView optionView = new TextView(getContext());
                optionView.setText(option);
                optionView.setTextColor(Color.BLACK);
                optionView.setPadding(48, 12, 24, 12);
                optionView.setOnClickListener(this);
                body.addView(optionView);
            }
        }
        // setData always opens the body, even if it was collapsed before.
        body.setVisibility(VISIBLE);
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return body.getVisibility() == VISIBLE;
    }

    public void toggle() {
        body.setVisibility(isExpanded() ? GONE : VISIBLE);
    }

    public void collapse() {
        body.setVisibility(GONE);
    }

    /** Fades the opened body in. */
    public void onShown() {
        // Only the alpha is animated, so the body must already be visible for the fade to be seen.
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(300);
        body.startAnimation(fade);
    }

    /** While recording the question takes no taps. */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public void onClick(View v) {
        // While recording, every tap on the title or an option is dropped.
        if (recording || listener == null) {
            return;
        }
        // A title tap on a closed body does nothing; reopening is left to toggle.
        if (v == titleView) {
            if (isExpanded()) {
                listener.onAnswerCancel();
            }
        } else {
            // Any view other than the title is an option row, so every choice resumes the video,
            // and which option was chosen is not passed on.
            listener.resumeVideoDelayed();
        }
    }
}
