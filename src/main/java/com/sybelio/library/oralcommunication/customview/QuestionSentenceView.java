/*
 * A row showing a question: an audio button on the left and the question text filling the rest.
 * The URL is stored separately from playback, so the host can set it silently and play later, or
 * use setAudioAndPlay to do both. Every play goes through the shared AudioPlayManager.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.oralcommunication.R;

/** A page's question: its text and a button that plays its audio. */
public class QuestionSentenceView extends LinearLayout {

    /**
     * Protected so subclasses can style or read the text directly.
     */
    protected final TextView textView;
    private final ImageView audioButton;
    private String audioUrl;

    public QuestionSentenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        audioButton = new ImageView(context);
        audioButton.setImageResource(R.drawable.picturebook_audio);
        // playAudio reads the audioUrl field when tapped, so the button always plays the URL set
        // last.
        audioButton.setOnClickListener(v -> playAudio());
        addView(audioButton, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#4B4B4B"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Zero width with weight 1 makes the text take all width left after the 32 dp button,
        // wrapping long questions.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setQuestion(String question) {
        textView.setText(question);
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
    }

    public void setAudioAndPlay(String url) {
        setAudioUrl(url);
        playAudio();
    }

    public void playAudio() {
        // Plays the stored URL through the shared manager; with no URL set it passes null.
        AudioPlayManager.getInstance().playAndStopPre(audioUrl);
    }

    /**
     * Lets the host reach the button, for example to attach its own handling to it.
     */
    public View getAudioButton() {
        return audioButton;
    }

    /**
     * Returns the displayed text, so it reflects the last setQuestion call.
     */
    public String getContent() {
        return textView.getText().toString();
    }
}
