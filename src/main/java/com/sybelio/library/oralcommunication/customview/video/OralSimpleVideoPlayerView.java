/*
 * Stacks a full-size SurfaceView with a seek bar pinned to the bottom, and exposes both inside the
 * package. The video controller draws onto the surface and drives the bar. Seeking starts
 * disabled. resetPlayer drops the bar's listener and puts the bar back at zero.
 */
package com.sybelio.library.oralcommunication.customview.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.sybelio.library.oralcommunication.R;

/** The video surface with a seek bar below it; seeking works only once it is enabled. */
public class OralSimpleVideoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final SeekBar seekBar;

    public OralSimpleVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar = new SeekBar(context);
        seekBar.setId(R.id.video_seek_bar);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setSeekEnabled(false);
    }

    public void setControllerVisibility(int visibility) {
        seekBar.setVisibility(visibility);
    }

    public void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    /** Back to an empty view, before another video is loaded into it. */
    public void resetPlayer() {
        // This detaches the bar from the controller that set the listener when it opened its
        // video.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(0);
    }

    SurfaceView getSurfaceView() {
        return surfaceView;
    }

    SeekBar getSeekBar() {
        return seekBar;
    }
}
