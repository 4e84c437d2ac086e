/*
 * Turns an image view into a play button for one audio URL, driven through the shared
 * AudioPlayManager. play registers the view as a listener, starts the URL (stopping whatever
 * played before) and starts the frame animation. onPlayState stops the animation when that URL
 * leaves the Play state, and stop or setRecording(true) stop it directly. setLogInfo must be
 * called before play for the play to be logged.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.audioplayer1.AudioPlayStatus;
import com.sybelio.library.audioplayer1.OnAudioPlayListener;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.utils.Utils;

/**
 * A speaker icon that plays its audio URL (a tap plays it too), animating while it plays, and logs
 * each play with its log info. While the learner records it stays silent.
 */
public class AudioImgView extends AppCompatImageView implements OnAudioPlayListener {

    private String audioUrl;
    private String source;
    private String kind;
    private String text;
    private boolean recording;

    public AudioImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A drawable set in the layout XML is kept; only a view without one gets the sound
        // animation list.
        if (getDrawable() == null) {
            setImageResource(R.drawable.sound_anim_list);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /** What the play log says: the screen, the kind of audio and its text. */
    public void setLogInfo(String source, String kind, String text) {
        this.source = source;
        this.kind = kind;
        this.text = text;
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
        // The animation only runs on an AnimationDrawable, so a static image set earlier is
        // replaced when a URL arrives.
        if (!(getDrawable() instanceof AnimationDrawable)) {
            setImageResource(R.drawable.sound_anim_list);
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        if (recording) {
            stop();
        }
    }

    public void play() {
        // While recording, or with no URL, nothing plays, no listener is registered and nothing is
        // logged.
        if (recording || Utils.isStringEmpty(audioUrl)) {
            return;
        }
        // The listener is registered before playback starts, so the state callbacks for this URL
        // reach onPlayState.
        AudioPlayManager.getInstance().registerListener(this);
        AudioPlayManager.getInstance().playAndStopPre(audioUrl);
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        // Only views given log info through setLogInfo log a play. kind and text may still be null
        // here.
        if (source != null) {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_audio_play_click", OralQuestionManager.getInstance().getLessonId(), source, kind, text, audioUrl);
        }
    }

    public void stop() {
        if (audioUrl != null) {
            AudioPlayManager.getInstance().stop(audioUrl);
        }
        stopAnimation();
    }

    /**
     * This also unregisters, so a stopped view gets no further callbacks until play registers it
     * again.
     */
    private void stopAnimation() {
        AudioPlayManager.getInstance().unregisterListener(this);
        Drawable drawable = getDrawable();
        // Stopping alone leaves whichever frame was showing. Selecting frame 0 returns the icon to
        // its resting look.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).selectDrawable(0);
        }
    }

    @Override
    public void onBufferProgress(String path, int progress) {
    }

    @Override
    public void onPlayProgress(String path, int current, int total) {
    }

    @Override
    public void onPlayState(String path, AudioPlayStatus status) {
        // Paths other than this view's URL are ignored, so another audio ending does not stop this
        // animation. Any status other than Play ends it.
        if (path.equals(audioUrl) && status != AudioPlayStatus.Play) {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the listener when the view leaves the window, so the manager stops calling it. The
        // audio itself is not stopped here.
        AudioPlayManager.getInstance().unregisterListener(this);
        super.onDetachedFromWindow();
    }
}
