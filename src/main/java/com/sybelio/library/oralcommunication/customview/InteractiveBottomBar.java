/*
 * Builds the practice bottom bar in code as a vertical stack: tips title, tips, original text and
 * sample audio, then a row holding left, replay, playback, the record panel and next. Clicks go to
 * four optional listeners. setMode picks which row buttons show, while refreshButtons combines
 * nextEnabled, leftEnabled and disabled into each button's enabled state. shownAt is the start of
 * the item timer: setDialogId, resetState and show restart it, and getSpendTime reads it. The bar
 * owns the record panel and resets it whenever a new item or attempt begins.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.utils.Utils;

/**
 * The practice screens' bottom bar: a tips line (its title expands it; with no title it shows),
 * the original text with its sample audio, and a row of buttons around the record panel:
 * previous, my recording (replay) or playback, and next. It times how long the learner spends
 * on the current item.
 */
public class InteractiveBottomBar extends LinearLayout {

    /** The next button; type is the bar's mode (1 practice, 2 review). */
    public interface BottomBarActionListener {
        void onNextClick(View view, int type);
    }

    /** The learner used the bar's own controls (tips, sample audio): the screen tidies up around it. */
    public interface BottomBarCallback {
        void onBarTouched();
    }

    /** Left-hand buttons: 1 my recording (replay), 2 previous. */
    public interface ActionButtonListener {
        void onActionButtonClick(View view, int buttonType);
    }

    /** The playback button of review mode (type 2). */
    public interface PlayButtonListener {
        void onPlayButtonClick(View view, int buttonType);
    }

    private final TextView tipsTitleView;
    private final TextView tipsView;
    private final TextView originalTextView;
    private final AudioImgView sampleAudioView;
    private final TextView leftButton;
    private final TextView replayButton;
    private final TextView playbackButton;
    private final TextView nextButton;
    private final RecordPanelLayout recordPanel;
    private BottomBarActionListener actionListener;
    private BottomBarCallback callback;
    private ActionButtonListener actionButtonListener;
    private PlayButtonListener playButtonListener;
    private int mode = 1;
    private boolean nextEnabled = true;
    private boolean leftEnabled = true;
    private boolean disabled;
    /**
     * Set at construction, so getSpendTime counts from then until something restarts it.
     * elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
     */
    private long shownAt = SystemClock.elapsedRealtime();
    /**
     * Compared in setDialogId to tell a new item from the same item set again.
     */
    private String dialogId;

    public InteractiveBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        tipsTitleView = text(R.id.bar_tips_title);
        tipsView = text(R.id.bar_tips);
        // The tips start collapsed and the original text starts hidden until setTips or
        // setOriginalText fills them.
        tipsView.setVisibility(GONE);
        originalTextView = text(R.id.bar_original_text);
        originalTextView.setVisibility(GONE);
        addView(tipsTitleView);
        addView(tipsView);
        addView(originalTextView);
        // Built with null attributes, so its constructor gives it the sound animation drawable.
        sampleAudioView = new AudioImgView(context, null);
        sampleAudioView.setVisibility(GONE);
        addView(sampleAudioView);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        leftButton = button(R.id.bar_left, "上一个");
        replayButton = button(R.id.bar_replay, "我的录音");
        playbackButton = button(R.id.bar_playback, "我的录音");
        recordPanel = new RecordPanelLayout(context);
        nextButton = button(R.id.bar_next, "Next");
        // Each side button and the record panel get zero width and weight 1, sharing the row
        // equally. new LayoutParams(side) copies the params, so each child has its own instance.
        LayoutParams side = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        row.addView(leftButton, side);
        row.addView(replayButton, new LayoutParams(side));
        row.addView(playbackButton, new LayoutParams(side));
        row.addView(recordPanel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(nextButton, new LayoutParams(side));
        addView(row);
        // These stay hidden until setMode shows the ones its mode uses. Until then only the record
        // panel and Next show, even though mode starts at 1.
        leftButton.setVisibility(GONE);
        replayButton.setVisibility(GONE);
        playbackButton.setVisibility(GONE);

        tipsTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tips: visible ones collapse and hidden ones expand. Either way the
                // callback hears of it.
                setTipsExpanded(tipsView.getVisibility() != VISIBLE);
                touched();
            }
        });
        sampleAudioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touched();
                // touched runs first, so the callback acts before the sample starts playing.
                sampleAudioView.play();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // Passes the current mode, so the listener can tell a practice Next from a
                    // review Next.
                    actionListener.onNextClick(v, mode);
                }
            }
        });
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionButtonListener != null) {
                    actionButtonListener.onActionButtonClick(v, 2);
                }
            }
        });
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionButtonListener != null) {
                    actionButtonListener.onActionButtonClick(v, 1);
                }
            }
        });
        playbackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playButtonListener != null) {
                    // Always reports 2, the review mode this button belongs to.
                    playButtonListener.onPlayButtonClick(v, 2);
                }
            }
        });
    }

    private TextView text(int id) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setTextColor(0xFF4B4B4B);
        return view;
    }

    private TextView button(int id, String label) {
        TextView view = text(id);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void touched() {
        if (callback != null) {
            callback.onBarTouched();
        }
    }

    private void refreshButtons() {
        nextButton.setEnabled(nextEnabled && !disabled);
        // Alpha follows the final enabled state, so the button shows at 40% whether nextEnabled or
        // the bar-wide disabled flag turned it off.
        nextButton.setAlpha(nextButton.isEnabled() ? 1f : 0.4f);
        leftButton.setEnabled(leftEnabled && !disabled);
        leftButton.setAlpha(leftButton.isEnabled() ? 1f : 0.4f);
        // These views have no flag of their own; only disabled controls them.
        replayButton.setEnabled(!disabled);
        playbackButton.setEnabled(!disabled);
        sampleAudioView.setEnabled(!disabled);
    }

    public RecordPanelLayout getRecordPanel() {
        return recordPanel;
    }

    public void setActionListener(BottomBarActionListener listener) {
        this.actionListener = listener;
    }

    public void setCallback(BottomBarCallback callback) {
        this.callback = callback;
    }

    public void setActionButtonListener(ActionButtonListener listener) {
        this.actionButtonListener = listener;
    }

    public void setPlayButtonListener(PlayButtonListener listener) {
        this.playButtonListener = listener;
    }

    public void setTipsTitle(String title) {
        tipsTitleView.setText(title);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
        // Checks the title as it is at this moment, so call setTipsTitle first. With no title
        // there is nothing to tap to expand, so the tips show at once; with a title they keep
        // their current state.
        if (tipsTitleView.length() == 0) {
            setTipsExpanded(true);
        }
    }

    public void setTipsExpanded(boolean expanded) {
        tipsView.setVisibility(expanded ? VISIBLE : GONE);
    }

    public void setOriginalText(String text) {
        originalTextView.setText(text);
        // Null and empty text both hide the view, which lets resetState clear it by passing null.
        originalTextView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** The sample audio of the current item. */
    public void loadAudio(String url) {
        sampleAudioView.setAudioUrl(url);
        sampleAudioView.setVisibility(url == null || url.isEmpty() ? GONE : VISIBLE);
    }

    public void updateLayout() {
        requestLayout();
    }

    /** 1: practice (previous and my recording beside the record button); 2: review (playback only). */
    public void setMode(int mode) {
        this.mode = mode;
        // A mode other than 1 or 2 hides left, replay and playback but keeps the record panel
        // visible.
        leftButton.setVisibility(mode == 1 ? VISIBLE : GONE);
        replayButton.setVisibility(mode == 1 ? VISIBLE : GONE);
        playbackButton.setVisibility(mode == 2 ? VISIBLE : GONE);
        recordPanel.setVisibility(mode == 2 ? GONE : VISIBLE);
    }

    public void setNextEnabled(boolean enabled) {
        this.nextEnabled = enabled;
        refreshButtons();
    }

    public void setNextText(String text) {
        nextButton.setText(text);
    }

    public void setNextButtonVisible(boolean visible) {
        // INVISIBLE, not GONE, keeps Next's weighted slot, so the record panel does not shift
        // sideways.
        nextButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLeftButtonEnabled(boolean enabled) {
        this.leftEnabled = enabled;
        refreshButtons();
    }

    public void setButtonsDisabled(boolean disabled) {
        // Every enabled state is recomputed from all the flags. Clearing disabled therefore brings
        // back nextEnabled and leftEnabled as they were last set.
        this.disabled = disabled;
        refreshButtons();
    }

    /** While the learner records, the other buttons wait. */
    public void setRecording(boolean recording) {
        // Starting a recording stops and blocks the sample audio; either way every button follows
        // the bar-wide disabled flag.
        sampleAudioView.setRecording(recording);
        setButtonsDisabled(recording);
    }

    public TextView getNextButton() {
        return nextButton;
    }

    public TextView getReplayButton() {
        return replayButton;
    }

    public TextView getPlaybackButton() {
        return playbackButton;
    }

    public void showRecordPanel() {
        recordPanel.setVisibility(VISIBLE);
        recordPanel.reset();
    }

    /** The cue is over: the panel goes, and Next with it. */
    public void hideRecordPanel() {
        // Hides Next first, then stops and hides the panel.
        setNextButtonVisible(false);
        recordPanel.stopRecord();
        recordPanel.setVisibility(GONE);
    }

    /** A new attempt at the current item (true), which may go on with Next, or a first one. */
    public void setAgainMode(boolean again) {
        setNextButtonVisible(again);
        // A retry shows Next and marks the panel as not on a first recording. A first attempt
        // hides Next until something shows it again.
        recordPanel.setFirstRecord(!again);
        recordPanel.reset();
    }

    /**
     * The item now answered (its id); its time starts and the record panel is ready, for a first
     * recording if the item is new.
     */
    public void setDialogId(String dialogId) {
        // Only a different id marks a first recording. Calling again with the same id keeps the
        // panel's current first-record setting.
        if (!Utils.isStringEquals(dialogId, this.dialogId)) {
            recordPanel.setFirstRecord(true);
        }
        this.dialogId = dialogId;
        // The timer restarts on every call, even with the same id, so setting an item again resets
        // its spent time.
        shownAt = SystemClock.elapsedRealtime();
        recordPanel.reset();
    }

    /** Milliseconds spent on the current item. */
    public long getSpendTime() {
        // For example, with shownAt at 10000 and now at 13500 this returns 3500 ms. There is no
        // stop point, so the value keeps growing until the next restart.
        return SystemClock.elapsedRealtime() - shownAt;
    }

    /** A new page: nothing shown yet, buttons free, time from now. */
    public void resetState() {
        // Leaves the mode, the record panel and dialogId as they are. A later setDialogId with the
        // previous id still counts as the same item.
        setOriginalText(null);
        loadAudio(null);
        setButtonsDisabled(false);
        setTipsExpanded(false);
        shownAt = SystemClock.elapsedRealtime();
    }

    public void show() {
        // Only a hidden bar restarts the timer. Calling show on a bar that is already visible
        // leaves the time counting.
        if (getVisibility() != VISIBLE) {
            shownAt = SystemClock.elapsedRealtime();
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
