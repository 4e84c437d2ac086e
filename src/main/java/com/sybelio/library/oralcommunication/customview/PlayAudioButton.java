/*
 * A text bubble that plays or stops one audio URL through the shared AudioPlayManager. Its
 * selected state mirrors whether that URL is playing. setPlayState lets an adapter start playback
 * for a row that is due. The view listens for the manager's state changes and, when its URL stops
 * for any reason other than a pause, ends the bound row once. Bind the row and URL before
 * setPlayState, because play() reads both.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.audioplayer1.AudioPlayStatus;
import com.sybelio.library.audioplayer1.OnAudioPlayListener;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.Utils;

/**
 * A voice-message bubble showing its duration; a tap plays or stops its audio. A row bound with
 * {@link #bindMessages} that is due to play ({@code isPlay}) plays by itself, and when that play
 * ends the row is done: event 11002 with the row's customId moves the dialogue on.
 */
public class PlayAudioButton extends AppCompatTextView implements OnAudioPlayListener {

    private String audioUrl;
    private String source;
    private String text;
    private View messagesView;
    private LocalSecondDialogBean.DialogsBean dialog;

    public PlayAudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a playing bubble stops it; otherwise it plays and logs the click with
                // the lesson id, source info and URL.
                if (isPlaying()) {
                    AudioPlayManager.getInstance().stop(audioUrl);
                } else {
                    play();
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_audio_play_click", OralQuestionManager.getInstance().getLessonId(), source, text, audioUrl);
                }
            }
        });
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
        // Asks the manager at once, so a recycled bubble shows the correct playing state for its
        // new URL.
        setSelected(isPlaying());
    }

    /** The "new message" mark and the row it belongs to; playing the row clears the mark. */
    public void bindMessages(View messagesView, LocalSecondDialogBean.DialogsBean dialog) {
        this.messagesView = messagesView;
        this.dialog = dialog;
    }

    public void setSourceInfo(String source, String text) {
        this.source = source;
        this.text = text;
    }

    /** Plays now when the bound row is due to play; otherwise shows the idle state. */
    public void setPlayState(boolean play) {
        // Only starts playback when this URL isn't already playing, so rebinding a row that is
        // sounding doesn't restart it.
        if (play && !isPlaying()) {
            play();
        }
        // Also selected when play was requested but the URL is empty and nothing started, matching
        // the row's due state.
        setSelected(isPlaying() || play);
    }

    private boolean isPlaying() {
        // Compares against the collection of URLs the manager reports as playing; a null URL is
        // never playing.
        return audioUrl != null && AudioPlayManager.getInstance().isPlaying().contains(audioUrl);
    }

    private void play() {
        if (dialog != null) {
            // Clears the mark on the row model as well as on the view, so binding the row again
            // doesn't show it again.
            dialog.isMessagesShow = false;
        }
        if (messagesView != null) {
            messagesView.setVisibility(View.INVISIBLE);
        }
        // An empty URL has nothing to play, so the row finishes at once and a dialogue waiting on
        // it isn't held up.
        if (Utils.isStringEmpty(audioUrl)) {
            finishRow();
            return;
        }
        setSelected(true);
        // Registers before starting, so no state change for this URL is missed; onPlayState
        // unregisters when playback ends.
        AudioPlayManager.getInstance().registerListener(this);
        AudioPlayManager.getInstance().playAndStopPre(audioUrl);
    }

    /** Ends the bound row's turn once, if it was due to play. */
    private void finishRow() {
        // Clearing isPlay before sending makes this fire at most once per row, and rows already
        // finished never send.
        if (dialog != null && dialog.isPlay && !dialog.isFinished) {
            dialog.isPlay = false;
            EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11002, dialog.customId));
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
        // Ignores other URLs and the Play status itself; every other status means this playback
        // has stopped.
        if (!path.equals(audioUrl) || status == AudioPlayStatus.Play) {
            return;
        }
        AudioPlayManager.getInstance().unregisterListener(this);
        setSelected(false);
        // A pause resets the bubble but keeps the row's turn open; any other end sends the
        // row-finished event.
        if (status != AudioPlayStatus.Pause) {
            finishRow();
        }
    }
}
