/*
 * Extends the simple player view with an exit image in the top end corner that reports to the
 * VideoEndListener, a mode switch and a play-enabled flag. setMode hides and disables the seek bar
 * for MODE_PRACTICE, and shows and enables it for any other value. The flag is read by
 * OralVideoController's tap handler.
 */
package com.sybelio.library.oralcommunication.customview.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.sybelio.library.oralcommunication.R;

/**
 * The practice video: the surface, an exit button and, outside practice mode, the seek bar. Taps
 * on the video pause and resume it while playing is enabled.
 */
public class OralVideoPlayerView extends OralSimpleVideoPlayerView {

    /** Practice: no seek bar, the learner cannot skip the cues. */
    public static final int MODE_PRACTICE = 0;

    /**
     * Starts true, so taps toggle playback until setPlayEnabled(false) is called.
     */
    private boolean playEnabled = true;
    private VideoEndListener videoEndListener;

    public OralVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView exitView = new ImageView(context);
        exitView.setId(R.id.video_exit);
        exitView.setImageResource(R.drawable.back_blue_shadow);
        exitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the exit button does nothing.
                if (videoEndListener != null) {
                    videoEndListener.onExit();
                }
            }
        });
        addView(exitView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setMode(int mode) {
        setControllerVisibility(mode == MODE_PRACTICE ? GONE : VISIBLE);
        setSeekEnabled(mode != MODE_PRACTICE);
    }

    /** Whether a tap on the video may pause or resume it. */
    public void setPlayEnabled(boolean enabled) {
        playEnabled = enabled;
    }

    public boolean isPlayEnabled() {
        return playEnabled;
    }

    public void setVideoEndListener(VideoEndListener listener) {
        videoEndListener = listener;
    }
}
