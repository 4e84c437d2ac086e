/*
 * A record button above a hidden hint, driving a SpeechEngine. A tap checks the enabled flag and
 * the callback, then the microphone permission (asking for it if needed), and starts recording
 * with the callback's item JSON. A second tap or the posted autoStop timer stops and scores it,
 * and the engine's results pass straight to the callback. The host Activity must forward
 * permission results to onRequestPermissionsResult, or a first tap without permission never starts
 * recording.
 */
package com.sybelio.library.oralcommunication.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sybelio.library.engine.SpeechEngine;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record button and its hint. A tap starts recording (asking for the microphone permission
 * first), a second tap or the maximum time ends it; the recording is scored against the text the
 * callback names, and the callback hears of the start, the end and the score.
 */
public class RecordPanelLayout extends LinearLayout implements SpeechEngine.Listener {

    public interface RecordCallback {
        /** The item to score: {"id": ..., "voiceText": ...}. */
        String getVoiceInfoJson();

        void onRecordStart();

        /** {"recordHadError": bool, "audioDuration": seconds}; without an error the score follows. */
        void onRecordEnded(String stateJson);

        /** {"success": bool, "errMsg": ..., "result": {...}} */
        void onEvaluateResult(String resultJson);
    }

    /**
     * Request code the host must pass through unchanged; results with any other code are ignored.
     */
    public static final int REQUEST_RECORD_AUDIO = 4301;

    private final TextView recordButton;
    private final TextView hintView;
    private final SpeechEngine engine;
    private RecordCallback callback;
    private boolean recordEnabled = true;
    /**
     * Decides the button's label; it turns false after the first stopped-and-scored recording, and
     * setFirstRecord can restore it.
     */
    private boolean firstRecord = true;
    /**
     * Set only when this view asked for the permission, so results for the same code that it
     * didn't request don't start recording.
     */
    private boolean startWhenGranted;
    private long maxRecordTime = 30000L;
    /**
     * Posted for maxRecordTime when recording starts and removed on every stop, so a stale timer
     * can't end a later recording.
     */
    private final Runnable autoStop = new Runnable() {
        @Override
        public void run() {
            stopAndScore();
        }
    };

    public RecordPanelLayout(Context context) {
        this(context, null);
    }

    public RecordPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        engine = new SpeechEngine(context);
        hintView = new TextView(context);
        hintView.setId(R.id.record_hint);
        hintView.setVisibility(GONE);
        addView(hintView);
        recordButton = new TextView(context);
        recordButton.setId(R.id.record_button);
        recordButton.setGravity(Gravity.CENTER);
        recordButton.setBackgroundResource(R.drawable.record_button_bg);
        addView(recordButton, new LayoutParams(Utils.dip2px(context, 64), Utils.dip2px(context, 64)));
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The engine's own recording state decides whether a tap stops or starts, so the
                // label and the action can't drift apart.
                if (engine.isRecording()) {
                    stopAndScore();
                } else {
                    askAndStart();
                }
            }
        });
        showIdle();
    }

    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void setRecordEnabled(boolean enabled) {
        this.recordEnabled = enabled;
        // The button is both disabled and flagged; askAndStart also checks the flag, so code paths
        // that bypass the button are blocked too.
        recordButton.setEnabled(enabled);
        recordButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Back to idle and ready for a new attempt; a recording in progress is dropped. */
    public void reset() {
        stopRecord();
        setRecordEnabled(true);
    }

    /** Drops a recording in progress (reported as failed), e.g. when the screen is left. */
    public void stopRecord() {
        // Removes the timer first, so it can't fire stop on a recording that has already been
        // cancelled.
        removeCallbacks(autoStop);
        if (engine.isRecording()) {
            engine.cancel(this);
        }
        showIdle();
    }

    public void setMaxRecordTime(long ms) {
        this.maxRecordTime = ms;
    }

    public boolean isFirstRecord() {
        return firstRecord;
    }

    public void setFirstRecord(boolean firstRecord) {
        this.firstRecord = firstRecord;
        // Refreshes the label immediately so the idle text matches the new flag.
        showIdle();
    }

    /** Shows the text to say above the button (or hides it). */
    public void setHintVisible(boolean visible) {
        if (visible && callback != null) {
            try {
                // optString gives an empty hint when voiceText is missing and invalid JSON blanks
                // it. With no callback the old text stays and is only shown or hidden.
                hintView.setText(new JSONObject(callback.getVoiceInfoJson()).optString("voiceText"));
            } catch (JSONException e) {
                hintView.setText("");
            }
        }
        hintView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_RECORD_AUDIO || !startWhenGranted) {
            return;
        }
        startWhenGranted = false;
        // An empty result array (an interrupted request) counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        } else {
            OralCommonManager.showToast("Recording needs the microphone permission");
        }
    }

    private void askAndStart() {
        // Without a callback there is nothing to score, so the tap is ignored.
        if (!recordEnabled || callback == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        } else if (getContext() instanceof Activity) {
            startWhenGranted = true;
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    private void startRecord() {
        // The item JSON is read before onRecordStart, so the engine scores the item current at the
        // tap even if the host changes it in that callback.
        String info = callback.getVoiceInfoJson();
        callback.onRecordStart();
        engine.start(info);
        recordButton.setSelected(true);
        recordButton.setText("结束录音");
        // Schedules the automatic stop; for example, the default 30000 ms ends recording after 30
        // seconds.
        postDelayed(autoStop, maxRecordTime);
    }

    private void stopAndScore() {
        // Removing the timer prevents a second stop after a manual one.
        removeCallbacks(autoStop);
        engine.stop(this);
        // After the first scored attempt the idle label switches to the re-record text.
        firstRecord = false;
        showIdle();
    }

    private void showIdle() {
        recordButton.setSelected(false);
        recordButton.setText(firstRecord ? "开始录音" : "重新录音");
    }

    @Override
    public void onRecordEnded(String stateJson) {
        // The engine reports through this view; with no callback the result is dropped.
        if (callback != null) {
            callback.onRecordEnded(stateJson);
        }
    }

    @Override
    public void onEvaluateResult(String resultJson) {
        if (callback != null) {
            callback.onEvaluateResult(resultJson);
        }
    }
}
