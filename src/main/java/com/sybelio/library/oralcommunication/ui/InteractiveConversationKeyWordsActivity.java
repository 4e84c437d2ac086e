/*
 * Runs a keyword speaking exercise as an Android screen. The presenter supplies a package of
 * keywords, shown one per page in a pager the user cannot swipe, and the bottom bar drives
 * recording, playback and page changes. In practice mode (bottomBarMode 1), each recording is
 * evaluated and scored into stars in handleVoiceResult. The score is stored on the keyword and the
 * package is saved as JSON so restoreCurrentPosition can resume later, while the star count
 * decides whether the screen advances, offers Next or repeats the item. In review mode
 * (bottomBarMode 2), the user only steps through items and replays recordings. Tapping the
 * exercise icon on the last item submits the collected answers through the presenter, and
 * showSubmitResult either moves on to LoadingActivity or offers a retry.
 */
package com.sybelio.library.oralcommunication.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.immersivebar.StatusBarUtil;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.audioplayer1.AudioPlayStatus;
import com.sybelio.library.audioplayer1.OnAudioPlayListener;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.animation.CardPageTransformer;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueVoiceBean;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.bean.SituationalInteractionBean;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.customview.FixedSpeedScroller;
import com.sybelio.library.oralcommunication.customview.InteractiveBottomBar;
import com.sybelio.library.oralcommunication.customview.OralNoScrollViewPager;
import com.sybelio.library.oralcommunication.customview.RecordPanelLayout;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcore.adapter.KeyWordsPagerAdapter;
import com.sybelio.library.oralcore.contract.KeyWordsPresenter;
import com.sybelio.library.oralcore.contract.KeyWordsView;
import com.sybelio.library.oralcore.presenter.KeyWordsPresenterImpl;
import com.sybelio.library.oral.timer.ConsumeTimer;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the MVP view for its own presenter and also listens to the record panel, the bottom
 * bar's buttons, view clicks and the shared audio player, so all these callbacks land on this one
 * instance and share its fields.
 */
public class InteractiveConversationKeyWordsActivity extends OralMVPActivity<KeyWordsPresenter, KeyWordsView> implements KeyWordsView, RecordPanelLayout.RecordCallback, InteractiveBottomBar.BottomBarActionListener, InteractiveBottomBar.ActionButtonListener, View.OnClickListener, InteractiveBottomBar.PlayButtonListener, OnAudioPlayListener {

    private OralNoScrollViewPager keyWordsPager;
    private InteractiveBottomBar bottomBar;
    private LottieAnimationView exerciseIcon;
    private View backButton;
    private ProgressBar progressBar;
    private TextView scheduleText;
    private KeyWordsPagerAdapter pagerAdapter;

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    /**
     * Number of items already shown by the progress bar; refreshProgress animates from
     * lastPosition * 100 and then sets it to the current page number (index + 1).
     */
    private int lastPosition = 0;
    /**
     * True for review mode: set from the had_finished extra, or forced in initViews when the first
     * keyword already carries the student's audio.
     */
    private boolean hadFinished;

    /**
     * URL of the recording the user last asked to play; onPlayState ignores events for any other
     * URL, including the answer sounds from playAssetAudio.
     */
    private String currentAudioUrl = "";
    /**
     * 1 for practice, 2 for review; it picks which bottom bar button onPlayState animates, and any
     * other value makes onPlayState do nothing.
     */
    private int bottomBarMode = 0;
    /**
     * Cleared while a recording is made or evaluated so the back button in onClick is ignored;
     * restored when evaluation ends or the recording reports an error.
     */
    private boolean backEnabled = true;
    private boolean recording = false;
    private Dialog loadingDialog;
    private Dialog exitDialog;
    private Dialog retryDialog;
    /**
     * Set by the presenter through onPackageInfoReady or onPackageInfoUnready; most methods read
     * packageInfo.keyWords directly, so a package must be in place by the time initViews hands the
     * list to the adapter.
     */
    private SituationalInteractionBean.PackageInfoBean packageInfo;
    private Gson gson;
    /**
     * Records which presenter callback delivered packageInfo; restoreCurrentPosition resumes a
     * saved position only when it is true.
     */
    private boolean packageReady = false;
    /**
     * Latest progress animation; animateProgress replaces it without starting it, and
     * refreshProgress or onResume starts it.
     */
    private ValueAnimator progressAnimator;
    /**
     * Becomes true on the first onResume; until then refreshProgress leaves the new animator for
     * onResume to start.
     */
    private boolean resumed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_interactive_key_words_new;
    }

    @Override
    @NonNull
    protected KeyWordsPresenter createPresenter() {
        return new KeyWordsPresenterImpl(this);
    }

    @NonNull
    @Override
    protected KeyWordsView createView() {
        return this;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    /**
     * Sets up views and listeners, loads the package through the presenter, picks practice or
     * review mode and restores the position; the order matters because the mode, the adapter and
     * the progress bar all read packageInfo and hadFinished.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        hadFinished = intent.getBooleanExtra("had_finished", false);
        loadingDialog = OralCommonManager.createLoadingDialog(this, "");
        gson = GsonUtils.getGsson();
        keyWordsPager = findView(R.id.viewPager);
        backButton = findView(R.id.second_back);
        progressBar = findView(R.id.second_progressbar);
        scheduleText = findView(R.id.second_schedule);
        exerciseIcon = findView(R.id.exercise_iv);
        bottomBar = findView(R.id.interactive_bottom);
        bottomBar.getRecordPanel().setMaxRecordTime(10000L);
        // Left (previous) and Next stay off until a recording result, a page change or
        // restoreCurrentPosition turns them on.
        bottomBar.setLeftButtonEnabled(false);
        bottomBar.setNextButtonVisible(false);
        bottomBar.setNextText("下一个");
        bottomBar.setActionListener(this);
        bottomBar.getRecordPanel().setRecordCallback(this);
        bottomBar.setActionButtonListener(this);
        exerciseIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);

        keyWordsPager.setNoScroll(true);
        pagerAdapter = new KeyWordsPagerAdapter(this);
        keyWordsPager.setAdapter(pagerAdapter);
        // Registered here and unregistered in onDestroy, so onPlayState receives player events for
        // the whole life of the screen.
        AudioPlayManager.getInstance().registerListener(this);
        ((KeyWordsPresenterImpl) presenter).parseIntent(getIntent());
        // A package whose first keyword already has student audio counts as finished, whatever the
        // intent extra said, and opens in review mode.
        if (packageInfo != null &&
                packageInfo.keyWords != null &&
                packageInfo.keyWords.size() > 0 &&
                !Utils.isStringEmpty(packageInfo.keyWords.get(0).student_audio)) {
            hadFinished = true;
        } else {
            // Otherwise the parsed package is discarded so that a saved answer, when restoring is
            // enabled, can replace it through the presenter; if packageInfo is still null
            // afterwards the intent is parsed a second time.
            packageInfo = null;
            if (OralQuestionManager.getInstance().isRestoreEnabled()) {
                ((KeyWordsPresenterImpl) presenter).restoreAnswer();
            }
            if (packageInfo == null) {
                ((KeyWordsPresenterImpl) presenter).parseIntent(getIntent());
            }
        }


        // Practice mode uses mode 1; review mode uses mode 2 and also listens to the playback
        // button.
        if (!hadFinished) {
            bottomBarMode = 1;
            bottomBar.setMode(bottomBarMode);
        } else {
            bottomBarMode = 2;
            bottomBar.setMode(bottomBarMode);
            bottomBar.setPlayButtonListener(this);
        }

        // Page changes take 1500 ms with the card transformer in practice mode and 1000 ms without
        // it in review mode; setPagerScrollDuration applies the value.
        int duration = 1000;
        if (!hadFinished) {
            duration = 1500;
            keyWordsPager.setPageTransformer(true, new CardPageTransformer());
        }
        setPagerScrollDuration(duration);
        pagerAdapter.setHadFinished(hadFinished);
        pagerAdapter.setKeyWords(packageInfo.keyWords);

        // Must run after setKeyWords, because it moves the pager and starts an item through the
        // adapter.
        restoreCurrentPosition();

        refreshProgress();

        updateNextButton();
        // Timer slot 2 measures practice time; submitAnswers stops it, and leaving through the
        // exit dialog clears it.
        if (!hadFinished) {
            ConsumeTimer.start(2);
        }
    }

    /**
     * Receives the evaluation JSON from the presenter. The recording state is reset first, so the
     * screen is unlocked even when the result reports failure or cannot be parsed; only a result
     * with success true is turned into an InteractiveDialogueVoiceBean and scored.
     */
    @Override
    public void onEvaluateResult(String result) {
        bottomBar.setRecording(false);
        keyWordsPager.setLocked(false);
        recording = false;
        loadingDialog.dismiss();
        backEnabled = true;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getBoolean throws JSONException when success is missing or not a boolean, which
            // lands in the catch and leaves the item unscored.
            if (jsonObject.getBoolean("success")) {
                InteractiveDialogueVoiceBean bean = gson.fromJson(result, InteractiveDialogueVoiceBean.class);

                if (bean != null) {
                    handleVoiceResult(bean);
                }
            } else {
                OralCommonManager.showToast(jsonObject.getString("errMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In review mode, type 2 toggles the current item's recording: if it is the first URL the
     * player reports as playing it is stopped, otherwise it is played and any earlier audio is
     * stopped.
     */
    @Override
    public void onPlayButtonClick(View view, int buttonType) {
        if (buttonType == 2) {
            int currentIndex = keyWordsPager.getCurrentItem();
            // A page index beyond the list does nothing.
            if (packageInfo.keyWords.size() > currentIndex) {
                currentAudioUrl = packageInfo.keyWords.get(currentIndex).student_audio;
                ArrayList<String> playingUrls = AudioPlayManager.getInstance().isPlaying();
                if (playingUrls != null && playingUrls.size() > 0 && Utils.isStringEquals(playingUrls.get(0), currentAudioUrl)) {// 正在播放当前音频，则停止播放
                    AudioPlayManager.getInstance().stop(currentAudioUrl);
                } else {
                    AudioPlayManager.getInstance().playAndStopPre(currentAudioUrl);
                }
            }
        }
    }

    /**
     * Type 1 toggles the current recording the same way as onPlayButtonClick; type 2 steps back
     * one item.
     */
    @Override
    public void onActionButtonClick(View view, int buttonType) {
        int currentIndex = keyWordsPager.getCurrentItem();
        if (buttonType == 1) {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_words_myvoice_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id);
            currentAudioUrl = packageInfo.keyWords.get(currentIndex).student_audio;
            ArrayList<String> playingUrls = AudioPlayManager.getInstance().isPlaying();
            if (playingUrls != null && playingUrls.size() > 0 && Utils.isStringEquals(playingUrls.get(0), currentAudioUrl)) {// 正在播放当前音频，则停止播放
                AudioPlayManager.getInstance().stop(currentAudioUrl);
            } else {
                AudioPlayManager.getInstance().playAndStopPre(currentAudioUrl);
            }
        } else if (buttonType == 2) {
            // Stepping back needs a previous item. The exercise icon is hidden and Next is shown
            // because the item left behind lies later in the list. Example: at index 1 of 3 the
            // pager goes to 0 and the left button is disabled.
            if (currentIndex > 0 && packageInfo.keyWords.size() - 1 >= currentIndex) {
                setExerciseIconVisible(false);
                bottomBar.setNextButtonVisible(true);
                currentIndex--;
                pagerAdapter.showItem(currentIndex);
                keyWordsPager.setCurrentItem(currentIndex);
                AudioPlayManager.getInstance().stopAllAudio();
                if (currentIndex == 0) {
                    bottomBar.setLeftButtonEnabled(false);
                }
                refreshProgress();
            }
        }
    }

    /**
     * Delegates to advanceItem, which uses the button type to tell review navigation (2) from
     * practice flow.
     */
    @Override
    public void onNextClick(View view, int buttonType) {
        advanceItem(buttonType);
    }

    /**
     * While recording, audio is stopped, the pager is locked and back is disabled; onRecordEnded
     * or onEvaluateResult reverses this.
     */
    @Override
    public void onRecordStart() {
        // The last argument labels a first recording or a re-recording, taken from the panel's
        // first-record flag.
        OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_words_record_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, bottomBar.getRecordPanel().isFirstRecord() ? "开始录音" : "重新录音");
        AudioPlayManager.getInstance().stopAllAudio();
        bottomBar.setRecording(true);
        keyWordsPager.setLocked(true);
        recording = true;
        backEnabled = false;
    }

    /**
     * A recording that reports recordHadError unlocks the screen at once; any other result shows
     * the loading dialog, which stays until onEvaluateResult dismisses it.
     */
    @Override
    public void onRecordEnded(String result) {
        OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_words_record_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, "点击结束");
        boolean hadError = false;
        try {
            // optBoolean yields false when the key is absent, so a result without the flag counts
            // as a good recording; unparsable JSON also leaves hadError false.
            hadError = new JSONObject(result).optBoolean("recordHadError");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (hadError) {
            loadingDialog.dismiss();
            bottomBar.setRecording(false);
            keyWordsPager.setLocked(false);
            recording = false;
            backEnabled = true;
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Supplies the current item's uuid and text to the evaluator as an object with id and
     * voiceText; both stay empty strings when packageInfo or the page index is out of range.
     */
    @Override
    public String getVoiceInfoJson() {
        int pageIndex = keyWordsPager.getCurrentItem();
        String id = "";
        String voiceText = "";
        if (packageInfo != null && packageInfo.keyWords != null && packageInfo.keyWords.size() > pageIndex) {
            id = packageInfo.keyWords.get(pageIndex).uuid;
            voiceText = packageInfo.keyWords.get(pageIndex).text;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("voiceText", voiceText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();

    }

    /**
     * Practice mode asks for confirmation; review mode closes directly, and isFinishing prevents a
     * second finish call.
     */
    @Override
    public void onBackPressed() {
        if (!hadFinished) {
            showExitDialog();
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * The first action keeps practising, and the second clears timer slot 2 and closes. Cancelling
     * the dialog also re-applies the hidden-bar flag through the status bar helper.
     */
    public void showExitDialog() {
        exitDialog = OralCommonManager.createConfirmDialog(this, "口语交际还未完成，你确定要退出么？",
                new ActionCallback() {
                    @Override
                    public void onAction() {
                        exitDialog.dismiss();
                    }
                }, new ActionCallback() {
                    @Override
                    public void onAction() {
                        exitDialog.dismiss();
                        ConsumeTimer.clear(2);
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, true, "继续练习", "退出",
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
                        exitDialog.dismiss();
                    }
                });
        exitDialog.show();
    }

    @Override
    public void onPlayProgress(String url, int currentMillis, int totalMillis) {

    }

    /**
     * Reacts only to events for currentAudioUrl. Play swaps the mode's button to the animated
     * voice drawable, Stop or Complete clears that background and restores the replay text, and
     * error states show a toast.
     */
    @Override
    public void onPlayState(String url, AudioPlayStatus status) {
        if (isFinishing()) {
            return;
        }
        if (Utils.isStringEquals(url, currentAudioUrl) && status == AudioPlayStatus.Play) {
            TextView playView = null;
            // Mode 1 animates the replay button and mode 2 the playback button; for any other mode
            // the event is dropped.
            if (bottomBarMode == 1) {
                playView = bottomBar.getReplayButton();
                if (playView == null || isFinishing()) {
                    return;
                }
            } else if (bottomBarMode == 2) {
                playView = bottomBar.getPlaybackButton();
                if (playView == null || isFinishing()) {
                    return;
                }
            } else {
                return;
            }
            playView.setText("");
            playView.setBackgroundResource(R.drawable.interactive_word_anim_voice);
            // The background set just above is an AnimationDrawable resource, so the cast holds;
            // it does not animate until started.
            AnimationDrawable wordAnim = (AnimationDrawable) playView.getBackground();
            wordAnim.start();
        } else if (Utils.isStringEquals(url, currentAudioUrl) && (status == AudioPlayStatus.Stop || status == AudioPlayStatus.Complete)) {
            TextView playView = null;
            if (bottomBarMode == 1) {
                playView = bottomBar.getReplayButton();
                if (playView == null || isFinishing()) {
                    return;
                }
            } else if (bottomBarMode == 2) {
                playView = bottomBar.getPlaybackButton();
                if (playView == null || isFinishing()) {
                    return;
                }
            } else {
                return;
            }
            // Resource 0 removes the animation background before the text returns.
            playView.setBackgroundResource(0);
            playView.setText("回放");
        } else if (Utils.isStringEquals(url, currentAudioUrl) && isPlayErrorStatus(status)) {
            OralCommonManager.showToast("数据播放错误");
        }
    }

    /**
     * Groups every buffering and playback failure status, plus Null, so onPlayState can treat them
     * as one case.
     */
    public boolean isPlayErrorStatus(AudioPlayStatus status) {
        return status == AudioPlayStatus.Null
                || status == AudioPlayStatus.BufferErrorSpaceNoEnough
                || status == AudioPlayStatus.BufferErrorFileNoFind
                || status == AudioPlayStatus.BufferErrorInStream
                || status == AudioPlayStatus.BufferError
                || status == AudioPlayStatus.BufferErrorSaveError
                || status == AudioPlayStatus.BufferErrorLockFile
                || status == AudioPlayStatus.PlayError
                || status == AudioPlayStatus.PlayErrorNoFile;
    }


    @Override
    public void onBufferProgress(String url, int progress) {

    }

    /**
     * Applies to review mode only. With one keyword there is nothing to step to, so Next is hidden
     * and the exercise icon shown at once; with more, Next is shown. An empty or null list changes
     * nothing.
     */
    public void updateNextButton() {
        if (!hadFinished) {
            return;
        }
        if (packageInfo.keyWords != null && packageInfo.keyWords.size() > 0) {
            if (packageInfo.keyWords.size() == 1) {
                bottomBar.setNextButtonVisible(false);
                setExerciseIconVisible(true);
            } else if (packageInfo.keyWords.size() > 1) {
                bottomBar.setNextButtonVisible(true);
            }
        }
    }

    /**
     * Builds a 300 ms slide from 1.5 times the icon's own height below into place; fillAfter keeps
     * the end position, and the Lottie animation plays once the slide ends.
     */
    public void createShowAnimation() {
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.5f,
                Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(300);
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exerciseIcon.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds one answer per keyword from the data stored by handleVoiceResult and hands the JSON
     * to the presenter; the reply arrives in showSubmitResult. Every keyword must already hold an
     * interactiveDialogueVoiceBean with a result, since both are read directly.
     */
    private void submitAnswers() {
        if (!hadFinished) {
            // The timer is stopped only for an unfinished exercise.
            ConsumeTimer.stop(2);
        }
        ProcessResultBean resultBean = new ProcessResultBean();
        resultBean.homework_id = OralQuestionManager.getInstance().getLessonId();
        resultBean.objective_config_type = OralQuestionManager.getInstance().getStage();
        resultBean.learning_type = OralQuestionManager.getInstance().getUnitId();
        resultBean.consume_time = ConsumeTimer.getConsumeTime(2);
        resultBean.stone_id = packageInfo.stoneId;
        resultBean.stone_type = packageInfo.stoneType;
        resultBean.voice_engine_type = "Vox17";
        resultBean.sentence_type = 0;
        resultBean.topic_role_id = "WORD";
        resultBean.student_homework_answers = new ArrayList<>();
        for (int i = 0; i < packageInfo.keyWords.size(); i++) {
            SituationalInteractionBean.PackageInfoBean.KeyWordsBeanX keyWord = packageInfo.keyWords.get(i);
            ProcessResultBean.StudentHomeworkAnswersBean answersBean = new ProcessResultBean.StudentHomeworkAnswersBean();
            answersBean.dialog_id = keyWord.uuid;
            answersBean.duration_milliseconds = keyWord.spendTime;
            answersBean.oral_score_details = new ArrayList<>();
            List<ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean> scoreDetailsBeans = new ArrayList<>();
            ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean detailsBean = new ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean();
            detailsBean.audio = keyWord.student_audio;
            // Math.round rounds to the nearest integer with halves going up, so a score of 72.5
            // becomes 73.
            detailsBean.mac_score = Math.round(keyWord.interactiveDialogueVoiceBean.result.score);
            detailsBean.star = keyWord.star;
            detailsBean.duration = keyWord.student_duration;
            // Integrity, pronunciation and key score come from the first line only and keep their
            // defaults when the result has no lines. Pronunciation is truncated by the cast, so
            // 79.9 becomes 79, while integrity is rounded.
            if (keyWord.interactiveDialogueVoiceBean.result.lines.size() > 0) {
                detailsBean.integrity = Math.round(keyWord.interactiveDialogueVoiceBean.result.lines.get(0).integrity);
                detailsBean.pronunciation = (int) keyWord.interactiveDialogueVoiceBean.result.lines.get(0).pronunciation;
                detailsBean.key_standard_score = Double.parseDouble(String.valueOf(keyWord.interactiveDialogueVoiceBean.result.lines.get(0).keysStandardScore));
            }
            // The flag records whether the keyword defines any JSGF key words.
            if (keyWord.jsgfKeyWords != null && keyWord.jsgfKeyWords.size() > 0) {
                detailsBean.is_has_key_words = true;
            } else {
                detailsBean.is_has_key_words = false;
            }
            scoreDetailsBeans.add(detailsBean);
            // oral_score_details holds lists, so each keyword contributes one single-element list
            // wrapping its detail.
            answersBean.oral_score_details.add(scoreDetailsBeans);
            resultBean.student_homework_answers.add(answersBean);
        }
        ((KeyWordsPresenterImpl) presenter).submit(gson.toJson(resultBean));
    }

    /**
     * Presenter callback for a package that can be resumed; restoreCurrentPosition then honours
     * its saved itemBegin and isShowNext flags.
     */
    @Override
    public void onPackageInfoReady(SituationalInteractionBean.PackageInfoBean bean) {
        packageReady = true;
        packageInfo = bean;
    }

    /**
     * Hands over the package with packageReady false, so the screen starts the pager's current
     * page without restoring a saved position.
     */
    @Override
    public void onPackageInfoUnready(SituationalInteractionBean.PackageInfoBean bean) {
        packageReady = false;
        packageInfo = bean;
    }

    /**
     * Moves forward one item. Type 2 is review navigation: it pages ahead, enables the left button
     * and, on reaching the last item, swaps Next for the exercise icon. Any other type is practice
     * flow, which handleVoiceResult calls with 1.
     */
    public void advanceItem(int buttonType) {
        int currentIndex = keyWordsPager.getCurrentItem();
        OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_words_next_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id);
        if (buttonType == 2) {
            if ((packageInfo.keyWords.size() - 1) > currentIndex) {
                int pagerIndex = currentIndex + 1;
                pagerAdapter.showItem(pagerIndex);
                keyWordsPager.setCurrentItem(pagerIndex);
                AudioPlayManager.getInstance().stopAllAudio();
                bottomBar.setLeftButtonEnabled(true);
                if (packageInfo.keyWords.size() - 1 == pagerIndex) {
                    bottomBar.setNextButtonVisible(false);
                    setExerciseIconVisible(true);
                }
                refreshProgress();
            }
        } else {
            // On the last item, practice ends by showing the exercise icon. Before it, the record
            // panel is reset to a first recording and both buttons are hidden until the next
            // result. Example with 3 items at index 1: the pager moves to 2 and item 2 starts.
            if (packageInfo.keyWords.size() - 1 == currentIndex) {
                setExerciseIconVisible(true);
                bottomBar.getRecordPanel().setFirstRecord(false);
            } else if (packageInfo.keyWords.size() - 1 > currentIndex) {
                bottomBar.getRecordPanel().setFirstRecord(true);
                bottomBar.setLeftButtonEnabled(false);
                bottomBar.setNextButtonVisible(false);
                currentIndex++;
                keyWordsPager.setCurrentItem(currentIndex);
                refreshProgress();
                if (pagerAdapter != null) {
                    pagerAdapter.startItem(keyWordsPager.getCurrentItem());
                }
            }
            // currentIndex already points at the new item here, so itemBegin marks the item being
            // started, which restoreCurrentPosition uses to resume; on the last item it marks that
            // item again.
            packageInfo.keyWords.get(currentIndex).itemBegin = true;
        }

    }

    /**
     * Scores an evaluation and stores it on the current keyword. After 500 ms it picks the next
     * step from the star count: 3 or more advances, 2 offers Next, and fewer repeats the item. The
     * package is then saved as the answer for this stone.
     */
    public void handleVoiceResult(InteractiveDialogueVoiceBean voiceResult) {
        int currentIndex = keyWordsPager.getCurrentItem();
        // The star comes from the first line's standardScore. A result without lines scores 0,
        // as begin and end stay 0 below.
        int star = OralQuestionManager.getInstance().getWordStar(voiceResult.result.lines.size() > 0 ? voiceResult.result.lines.get(0).standardScore : 0);
        bottomBar.getRecordPanel().setFirstRecord(false);
        if (pagerAdapter != null) {
            pagerAdapter.showStar(star, currentIndex);
            // Two or more stars play the right-answer sound and fewer play the wrong-answer sound;
            // nothing plays when the adapter is null.
            if (star >= 3 || star == 2) {
                playAssetAudio("right_answer.mp3");
            } else if (star < 2) {
                playAssetAudio("wrong_answer.mp3");
            }
        }
        bottomBar.setLeftButtonEnabled(true);
        float begin = 0.0f;
        float end = 0.0f;
        if (voiceResult.result.lines.size() > 0) {
            begin = voiceResult.result.lines.get(0).begin;
            end = voiceResult.result.lines.get(0).end;
        }
        // The first line's begin and end are multiplied by 1000: begin 0.5 and end 2.0 give 1500.
        // Without lines, both stay 0 and the duration is 0.
        final long studentDuration = (long) ((end - begin) * 1000);
        if (currentIndex >= 0) {
            if (packageInfo.keyWords.size() > currentIndex) {
                packageInfo.keyWords.get(currentIndex).student_audio = voiceResult.result.voiceURI;
                packageInfo.keyWords.get(currentIndex).interactiveDialogueVoiceBean = voiceResult;
                packageInfo.keyWords.get(currentIndex).star = star;
                packageInfo.keyWords.get(currentIndex).student_duration = studentDuration;
            }
        }

        // Recording stays off until the delayed step below turns it back on, so a new recording
        // cannot start while the outcome is being decided.
        bottomBar.getRecordPanel().setRecordEnabled(false);
        final int finalStar = star;
        final int finalCurrentIndex = currentIndex;
        // Handler() binds to the calling thread's looper, so this runs on the thread that
        // delivered the result; isFinishing skips the step once the screen is closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // A good result marks the item as not retried and moves on through advanceItem(1),
                // which also marks the next item as begun.
                if (finalStar >= 3) {
                    packageInfo.keyWords.get(finalCurrentIndex).isAgain = "false";
                    advanceItem(1);
                    bottomBar.getRecordPanel().setRecordEnabled(true);
                } else if (finalStar == 2) {
                    bottomBar.setNextButtonVisible(true);
                    packageInfo.keyWords.get(finalCurrentIndex).isShowNext = true;
                    if (packageInfo.keyWords.size() - 1 == finalCurrentIndex) {
                        bottomBar.setNextButtonVisible(false);
                        setExerciseIconVisible(true);
                    }
                    if (packageInfo.keyWords.get(finalCurrentIndex).isAgain.equals("false")) {
                        packageInfo.keyWords.get(finalCurrentIndex).isAgain = "true";
                    }
                    bottomBar.getRecordPanel().setRecordEnabled(true);
                } else if (finalStar < 2) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            pagerAdapter.startItem(finalCurrentIndex);
                            bottomBar.getRecordPanel().setRecordEnabled(true);
                        }
                    }, 500);
                    if (packageInfo.keyWords.get(finalCurrentIndex).isAgain.equals("false")) { // 第一次判定不能进入下一个
                        packageInfo.keyWords.get(finalCurrentIndex).isAgain = "true";
                        bottomBar.setNextButtonVisible(false);
                    } else { // 第二次判定能进入下一个
                        packageInfo.keyWords.get(finalCurrentIndex).isShowNext = true;
                        bottomBar.setNextButtonVisible(true);
                        if (packageInfo.keyWords.size() - 1 == finalCurrentIndex) {
                            bottomBar.setNextButtonVisible(false);
                            setExerciseIconVisible(true);
                        }
                    }
                }
                // The scored item is marked as well. When the step above already advanced, the
                // later item is marked too, and restoreCurrentPosition picks the later one.
                packageInfo.keyWords.get(finalCurrentIndex).itemBegin = true;

                // The whole package is stored under the stone id plus keyWords, the same key that
                // showSubmitResult removes after a successful submit.
                String json = gson.toJson(packageInfo);
                String key = OralQuestionManager.getInstance().getCurrentStone().stone_id + "keyWords";
                OralQuestionManager.getInstance().putAnswer(key, json);
            }
        }, 500);
    }

    /**
     * Mirrors createShowAnimation: it slides 1.5 heights down in 300 ms, then sets the icon to
     * GONE.
     */
    public void createHideAnimation() {
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.5f);
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exerciseIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The animations are rebuilt on each call and run only when visibility actually changes;
     * showing sets VISIBLE at once, while hiding waits for the slide to end.
     */
    private void setExerciseIconVisible(boolean isVisible) {
        if (isVisible) {
            createShowAnimation();
            if (showAnimation != null && exerciseIcon.getVisibility() != View.VISIBLE) {
                exerciseIcon.startAnimation(showAnimation);
            }
            exerciseIcon.setVisibility(View.VISIBLE);
        } else {
            createHideAnimation();
            if (hideAnimation != null && exerciseIcon.getVisibility() == View.VISIBLE) {
                exerciseIcon.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Applies to practice mode only. With a ready package, it resumes at the highest index whose
     * itemBegin is set (0 if none), sets the left button by whether that item already has audio,
     * and shows Next or the exercise icon if they had been offered. Example: flags on items 0 and
     * 1 of 3 resume at 1.
     */
    public void restoreCurrentPosition() {
        if (hadFinished) {
            return;
        }
        if (packageInfo != null && packageReady) {
            int packageIndex = 0;
            for (SituationalInteractionBean.PackageInfoBean.KeyWordsBeanX keyWord : packageInfo.keyWords
            ) {
                if (keyWord.itemBegin) {
                    // Later matches overwrite earlier ones, so the last flagged item wins.
                    packageIndex = packageInfo.keyWords.indexOf(keyWord);
                }
            }
            keyWordsPager.setCurrentItem(packageIndex);
            if (!Utils.isStringEmpty(packageInfo.keyWords.get(packageIndex).student_audio)) {
                bottomBar.getRecordPanel().setFirstRecord(false);
                bottomBar.setLeftButtonEnabled(true);
            } else {
                bottomBar.setLeftButtonEnabled(false);
            }
            if (packageInfo.keyWords.get(packageIndex).isShowNext) {
                if (packageInfo.keyWords.size() - 1 == packageIndex) {
                    setExerciseIconVisible(true);
                } else {
                    bottomBar.setNextButtonVisible(true);
                }
            }
            // In both branches the adapter starts the item the pager now shows.
            if (pagerAdapter != null) {
                pagerAdapter.startItem(keyWordsPager.getCurrentItem());
            }
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.startItem(keyWordsPager.getCurrentItem());
            }
        }

    }


    /**
     * Replaces ViewPager's private mScroller by reflection with a FixedSpeedScroller of the given
     * duration; any reflection failure is ignored and the default scroller stays.
     */
    private void setPagerScrollDuration(int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(keyWordsPager.getContext());
            scroller.setScrollDuration(duration);
            field.set(keyWordsPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Leaving the screen stops playback and any recording in progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayManager.getInstance().stopAllAudio();
        if (bottomBar != null) {
            bottomBar.getRecordPanel().stopRecord();
        }
    }

    /**
     * Unregisters from the shared player before teardown so callbacks stop reaching this screen,
     * and cancels the progress animation.
     */
    @Override
    protected void onDestroy() {
        AudioPlayManager.getInstance().unregisterListener(this);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * On success, drops the saved answer, announces the stone with event 111030, opens
     * LoadingActivity and closes. On failure, offers a retry that shows the loading dialog and
     * calls submitAnswers again.
     */
    @Override
    public void showSubmitResult(boolean isSuccess) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (isSuccess) {
            String key = OralQuestionManager.getInstance().getCurrentStone().stone_id + "keyWords";
            OralQuestionManager.getInstance().removeAnswer(key);
            EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(111030, OralQuestionManager.getInstance().getCurrentStone().stone_id));
            startActivity(new Intent(this, LoadingActivity.class));
            if (!isFinishing()) {
                finish();
            }
        } else {
            retryDialog = OralCommonManager.createConfirmDialog(this, "作业提交失败，是否重新提交作。",
                    new ActionCallback() {
                        @Override
                        public void onAction() {
                            retryDialog.dismiss();
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                            submitAnswers();
                        }
                    }, new ActionCallback() {
                        @Override
                        public void onAction() {
                            retryDialog.dismiss();
                        }
                    }, true, "重新提交", "取消",
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            retryDialog.dismiss();
                        }
                    });
            retryDialog.show();

        }
    }

    /**
     * Back is ignored while backEnabled is false. The exercise icon acts only when visible and not
     * recording: review mode and the Teacher role leave through a synchronous event 111030 without
     * submitting, while other roles in practice mode submit.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.second_back) {
            if (!backEnabled) {
                return;
            }
            onBackPressed();
        } else if (id == R.id.exercise_iv) {
            if (exerciseIcon != null &&
                    exerciseIcon.getVisibility() == View.VISIBLE &&
                    !recording) {
                OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_words_watchvideo_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id);
                if (hadFinished) {
                    EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(111030, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                    startActivity(new Intent(this, LoadingActivity.class));
                    finish();
                } else {
                    if (Utils.isStringEquals(OralQuestionManager.getInstance().getRole(), "Teacher")) {
                        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(111030, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                        startActivity(new Intent(this, LoadingActivity.class));
                        finish();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        submitAnswers();
                    }
                }
            }
        }
    }

    /**
     * Passes permission results on to the record panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (bottomBar.getRecordPanel() != null) {
            bottomBar.getRecordPanel().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets the bar's maximum to count * 100 and the label to page/count. Practice mode animates
     * from the last shown page to the current one: with 4 items, moving from index 0 to index 1
     * animates 100 to 200 of 400. Review mode fills from 0 to full.
     */
    private void refreshProgress() {
        progressBar.setMax(packageInfo.keyWords.size() * 100);
        scheduleText.setText(keyWordsPager.getCurrentItem() + 1 + "/" + packageInfo.keyWords.size());
        if (!hadFinished) {
            animateProgress(progressBar, lastPosition * 100, (keyWordsPager.getCurrentItem() + 1) * 100);
            lastPosition = keyWordsPager.getCurrentItem() + 1;
            // Before the first onResume, the animator is left for onResume to start.
            if (resumed && progressAnimator != null)
                progressAnimator.start();
        } else {
            animateProgress(progressBar, 0, packageInfo.keyWords.size() * 100);
        }
    }

    /**
     * Builds a 1500 ms integer animator that writes each value to the bar; it is stored here but
     * not started.
     */
    private void animateProgress(final ProgressBar bar, int start, int end) {
        progressAnimator = ValueAnimator.ofInt(start, end).setDuration(1500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bar.setProgress((int) animation.getAnimatedValue());
            }
        });
    }

    /**
     * On regaining focus, the status bar helper is recreated and the bars hidden again; this
     * happens only once the inherited helper exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && statusBarUtil != null) {
            statusBarUtil = StatusBarUtil.with(this);
            statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Starts the latest progress animation, which covers the one built in initViews before the
     * screen was resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }

    /**
     * Plays a bundled asset through the shared player and stops any earlier audio; the URL differs
     * from currentAudioUrl, so onPlayState ignores its events.
     */
    private void playAssetAudio(String localPathName) {
        AudioPlayManager.getInstance().playAndStopPre("file:///android_asset/" + localPathName);
    }
}
