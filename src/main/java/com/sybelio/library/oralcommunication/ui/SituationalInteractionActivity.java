/*
 * Runs one situational oral-dialogue exercise: a script of dialogue entries is shown one at a
 * time, and the student records spoken answers that are scored into stars. Data comes from the
 * presenter through onDialogLoaded or onLocalDataRestored and lands in dialogData. Event 11002
 * moves the script forward, and the record panel's callbacks run in the order onRecordStart,
 * onRecordEnded, then onEvaluateResult, which scores the answer in handleVoiceResult. After each
 * step the whole dialogData is saved as JSON under the stone id plus KEY_OBJECTIVE_ANSWER and
 * event 11005 is sent. The final state either opens OralResultActivity or hands the result to the
 * webview service.
 */
package com.sybelio.library.oralcommunication.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.sybelio.exoplayer.AnswerDataStore;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.immersivebar.StatusBarUtil;
import com.sybelio.library.oral.adapter.DialogueAdapter;
import com.sybelio.library.oral.contract.OralPresenter;
import com.sybelio.library.oral.contract.OralView;
import com.sybelio.library.dialogue.VideoDialogViewHolder;
import com.sybelio.library.oral.presenter.SituationalPresenter;
import com.sybelio.library.oral.timer.ConsumeTimer;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.utils.Utils;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.animation.DialogueItemAnimator;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueVoiceBean;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.bean.VideoPlayState;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.customview.ControlRecyclerView;
import com.sybelio.library.oralcommunication.customview.InteractiveBottomBar;
import com.sybelio.library.oralcommunication.customview.OralFloatButton;
import com.sybelio.library.oralcommunication.customview.RecordPanelLayout;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.manager.ScrollableLinearLayoutManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.service.IService;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OralView and also receives callbacks from the record panel, the bottom bar, the
 * float button and EventCenterManager. All of them share dialogData and currentIndex, so each must
 * leave the two consistent.
 */
public class SituationalInteractionActivity extends OralMVPActivity<OralPresenter, OralView> implements
        OralView, EventCenterManager.OnHandleEventListener, View.OnClickListener, RecordPanelLayout.RecordCallback, InteractiveBottomBar.BottomBarActionListener, InteractiveBottomBar.BottomBarCallback, OralFloatButton.OnFloatClickListener {

    /**
     * Suffix added to the current stone_id to build the key under which the serialized dialogData
     * is saved and read back by OralResultActivity, for example stone_id "s1" gives
     * "s1SITUATIONAL_INTERACTION".
     */
    private static final String KEY_OBJECTIVE_ANSWER = "SITUATIONAL_INTERACTION";

    private ProgressBar progressBar;
    private TextView scheduleText;
    private ImageView backButton;
    private LottieAnimationView completeLottie;

    private ControlRecyclerView recyclerView;
    private ScrollableLinearLayoutManager layoutManager;
    private DialogueAdapter adapter;

    private OralFloatButton floatButton;
    private InteractiveBottomBar bottomBar;

    /**
     * Holds two lists: dialogs is the full script, which grows when retry copies are inserted, and
     * localDialogs is the part already shown, in the same order as the adapter's items.
     */
    private LocalSecondDialogBean dialogData;
    /**
     * The retry copy most recently built by handleVoiceResult for an entry that is being answered
     * again.
     */
    private LocalSecondDialogBean.DialogsBean newDialog;

    private Gson gson;

    /**
     * The last animator built by animateProgress; it is created unstarted and run either in
     * updateProgress or in onResume.
     */
    private ValueAnimator progressAnimator;
    private Dialog loadingDialog;
    private Dialog exitDialog;

    private TranslateAnimation completeAnimation;
    /**
     * Index into dialogData.dialogs of the entry being worked on; event 11002 and retries move it
     * forward by one.
     */
    private int currentIndex = 0;
    /**
     * Star result of the latest evaluation, written by handleVoiceResult and read later in that
     * same method to choose sounds, bubble state and auto-advance.
     */
    private int starLevel = 0;
    /**
     * Progress count at the end of the previous animation, used as the start of the next one so
     * the bar moves on from where it stopped.
     */
    private int lastNumber = 0;
    /**
     * Set to true in onResume and not set back here, so after the first resume updateProgress
     * starts each new animator at once.
     */
    private boolean isResumed = false;
    /**
     * Cleared by onRecordStart and restored when evaluation or a failed recording ends; only the
     * on-screen back button reads it.
     */
    private boolean isBackEnabled = true;
    /**
     * Recording length taken from onRecordEnded; -1 means no value is pending, and it is reset to
     * -1 once a result has used it.
     */
    private long audioDuration = -1L;

    /**
     * initViews casts presenter to SituationalPresenter, so this must keep returning that type.
     */
    @Override
    @NonNull
    protected OralPresenter createPresenter() {
        return new SituationalPresenter(this);
    }

    @Override
    @NonNull
    protected OralView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_situational_interaction;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected void initViews() {

        // The same five event ids are removed in onDestroy; an id added here without its removal
        // there would keep this activity registered after it is destroyed.
        EventCenterManager.addEventListener(11002, this);
        EventCenterManager.addEventListener(11003, this);
        EventCenterManager.addEventListener(111008, this);
        EventCenterManager.addEventListener(11007, this);
        EventCenterManager.addEventListener(111009, this);

        loadingDialog = OralCommonManager.createLoadingDialog(this, "");
        // Showing the loading dialog can bring the system bars back, so hiding them again on
        // dismiss keeps the screen full-screen after each evaluation.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
        });
        statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();

        recyclerView = findView(R.id.second_ry);
        // Touch starts unlocked; onRecordStart locks it and the evaluation and error paths unlock
        // it again.
        recyclerView.setTouchLocked(false);
        backButton = findView(R.id.second_back);
        progressBar = findView(R.id.second_progressbar);
        scheduleText = findView(R.id.second_schedule);
        completeLottie = findView(R.id.complete_lottie);

        floatButton = findView(R.id.floatBtn);
        bottomBar = findView(R.id.interactive_bottom);
        bottomBar.setTipsTitle("小提示");
        // Next stays disabled until a restored state or an evaluated answer turns it on.
        bottomBar.setNextEnabled(false);
        bottomBar.getRecordPanel().setRecordCallback(this);
        bottomBar.setTipsExpanded(false);

        // Add and remove animations of 200 ms for each dialogue bubble appended through the
        // adapter.
        DialogueItemAnimator updateAnimator = new DialogueItemAnimator();
        updateAnimator.setAddDuration(200);
        updateAnimator.setRemoveDuration(200);
        layoutManager = new ScrollableLinearLayoutManager(this);
        adapter = new DialogueAdapter(recyclerView, layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(updateAnimator);

        gson = new Gson();
        // A saved state is tried first, and the intent is parsed only if the restore left
        // dialogData null. The code after this point dereferences dialogData, so one of these two
        // calls must have set it by the time they return.
        if (OralQuestionManager.getInstance().isRestoreEnabled()) {
            ((SituationalPresenter) presenter).loadData();
        }
        if (dialogData == null) {
            //解析dialog数据
            ((SituationalPresenter) presenter).handleIntent(getIntent());
        }

        // A finished exercise is only reviewed, so no recording bar is shown; otherwise the
        // restored isShowBar and isShowNextText decide whether the bar appears and whether Next
        // reads "完成" or "Next".
        if (dialogData.isFinished) {
            bottomBar.hide();
        } else {
            if (dialogData.isShowBar) {
                bottomBar.show();
                bottomBar.setNextEnabled(true);
                if (dialogData.isShowNextText) {
                    bottomBar.setNextText("完成");
                } else {
                    bottomBar.setNextText("Next");
                }
            } else {
                bottomBar.hide();
            }
            // Tips are set only when currentIndex falls inside localDialogs, which rules out the
            // -1 that an empty restored list produces.
            if (dialogData.localDialogs.size() - 1 >= currentIndex && dialogData.localDialogs.get(currentIndex).tips != null) {
                bottomBar.setTips(dialogData.localDialogs.get(currentIndex).tips);
            }
        }

        initCompleteAnimation();

        backButton.setOnClickListener(this);
        completeLottie.setOnClickListener(this);
        bottomBar.setActionListener(this);
        bottomBar.setCallback(this);
        floatButton.setOnFloatClickListener(this);

        // Draws the bar for the loaded state: a finished exercise fills from 0 to full, otherwise
        // it moves from lastNumber, 0 here, to dialogData.number.
        updateProgress();

        // finish_work is set when the last entry has been reached, so a session restored after
        // that point shows the completion button again without replaying the dialogue.
        if (dialogData.isFinished || dialogData.finish_work) {
            showCompleteAnimation();
        }

        // Timer 3 measures time spent only on unfinished exercises; submitHomework stops it and
        // reads it, and confirming exit in onBackPressed clears it.
        if (!dialogData.isFinished) {
            ConsumeTimer.start(3);
        }
    }

    /**
     * Builds the submission from the shown dialogue and sends it on one of two routes chosen by
     * role: for "other", the result is stored with AnswerDataStore and the webview service is
     * opened, after which this activity finishes; otherwise OralResultActivity is started and this
     * activity stays open.
     */
    private void submitHomework() {
        if (!dialogData.isFinished) {
            ConsumeTimer.stop(3);
        }

        ProcessResultBean processResultBean = new ProcessResultBean();
        processResultBean.homework_id = OralQuestionManager.getInstance().getLessonId();
        processResultBean.objective_config_type = OralQuestionManager.getInstance().getStage();
        processResultBean.learning_type = OralQuestionManager.getInstance().getUnitId();
        processResultBean.consume_time = ConsumeTimer.getConsumeTime(3);
        processResultBean.stone_id = dialogData.stone_id;
        processResultBean.stone_type = dialogData.stone_type;
        processResultBean.voice_engine_type = "Vox17";
        processResultBean.sentence_type = 0;
        processResultBean.topic_role_id = "SENTENCE";
        processResultBean.student_homework_answers = new ArrayList<>();

        // Each run of consecutive ITEM_VOICE_RIGHT entries gives one answer, taken from the last
        // entry of the run, which is the newest retry. For example, types [VIDEO, RIGHT, RIGHT,
        // VIDEO, RIGHT] report the entries at 2 and 4 and skip 1.
        for (int i = 0; i < dialogData.localDialogs.size(); i++) {
            LocalSecondDialogBean.DialogsBean dialog = dialogData.localDialogs.get(i);
            boolean isLastUtterance = i == dialogData.localDialogs.size() - 1 || !dialogData.localDialogs.get(i + 1).item_type.equals("ITEM_VOICE_RIGHT");
            if (dialog.item_type.equals("ITEM_VOICE_RIGHT") && isLastUtterance) {
                ProcessResultBean.StudentHomeworkAnswersBean answersBean = new ProcessResultBean.StudentHomeworkAnswersBean();
                answersBean.dialog_id = dialog.uuid;
                answersBean.duration_milliseconds = dialog.spendTime;
                answersBean.oral_score_details = new ArrayList<>();

                List<ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean> scoreDetailsBeanList = new ArrayList<>();
                ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean scoreDetailsBean = new ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean();
                scoreDetailsBean.audio = dialog.student_audio;
                // The score is rounded, while pronunciation below is cut down by the int cast; for
                // example 86.6 becomes 87 and 86 respectively.
                scoreDetailsBean.mac_score = Math.round(dialog.resultBean.score);
                scoreDetailsBean.star = dialog.star;
                scoreDetailsBean.duration = dialog.student_duration;
                // Line details are copied only when the evaluation returned at least one line;
                // otherwise integrity, pronunciation and key score keep their default values.
                if (dialog.resultBean.lines.size() > 0) {
                    scoreDetailsBean.integrity = Math.round(dialog.resultBean.lines.get(0).integrity);
                    scoreDetailsBean.pronunciation = (int) dialog.resultBean.lines.get(0).pronunciation;
                    // keysStandardScore is turned into a double by going through its string form.
                    scoreDetailsBean.key_standard_score = Double.parseDouble(String.valueOf(dialog.resultBean.lines.get(0).keysStandardScore));
                }

                // The flag is true only when the entry has at least one jsgf keyword, matching the
                // check that decides whether the key score counted toward the stars.
                List<String> jsgfKeyWords = dialog.jsgf_key_words;
                if (jsgfKeyWords != null && jsgfKeyWords.size() > 0) {
                    scoreDetailsBean.is_has_key_words = true;
                } else {
                    scoreDetailsBean.is_has_key_words = false;
                }

                scoreDetailsBeanList.add(scoreDetailsBean);
                // oral_score_details is a list of lists; every answer gets a single inner list
                // holding one detail bean.
                answersBean.oral_score_details.add(scoreDetailsBeanList);
                processResultBean.student_homework_answers.add(answersBean);
            }
        }
        // The same JSON is passed on both routes, so both receive the same answer structure.
        String answerString = gson.toJson(processResultBean);
        if (Utils.isStringEquals(OralQuestionManager.getInstance().getRole(), "other")) {
            IService service = ServiceCenterManager.getService("webview");
            // The hand-off is skipped when the service is missing or the last URL or extra tag is
            // empty, and also when the extra tag is not valid JSON; in each of these cases the
            // activity still finishes below.
            if (service != null && !Utils.isStringEmpty(OralQuestionManager.getInstance().getLastUrl()) && !Utils.isStringEmpty(OralQuestionManager.getInstance().getExtraTag())) {
                Bundle bundle = new Bundle();
                String extraTag = OralQuestionManager.getInstance().getExtraTag();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(extraTag);
                    // The answer is stored through AnswerDataStore together with the parsed tag,
                    // and the same tag is passed to the page as load_params.
                    AnswerDataStore.put("homework_result_data", answerString, jsonObject);
                    bundle.putString("load_url", OralQuestionManager.getInstance().getLastUrl());
                    bundle.putString("load_params", jsonObject.toString());
                    service.openActivity(this, new PostMan("oralComm", bundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!isFinishing()) {
                finish();
            }
        } else {
            Intent intent = new Intent(this, OralResultActivity.class);
            intent.putExtra("student_answer", answerString);
            // This key matches the one used when saving progress, so the result screen can find
            // the same stored answer.
            intent.putExtra("question_cache_key", OralQuestionManager.getInstance().getCurrentStone().stone_id + KEY_OBJECTIVE_ANSWER);
            startActivity(intent);
        }
    }

    /**
     * 开始进度条动画
     */
    private void updateProgress() {
        // The maximum is schedule × 100, so each step fills 100 units and the animation moves
        // smoothly. For example, with schedule 4, lastNumber 1 and number 2, the text reads "2/4"
        // and the bar moves from 100 to 200 out of 400.
        if (dialogData.isFinished) {
            progressBar.setMax(dialogData.schedule * 100);
            scheduleText.setText(dialogData.schedule + "/" + dialogData.schedule);
            animateProgress(progressBar, 0, dialogData.schedule * 100);
        } else {
            progressBar.setMax(dialogData.schedule * 100);
            scheduleText.setText(dialogData.number + "/" + dialogData.schedule);

            animateProgress(progressBar, lastNumber * 100, dialogData.number * 100);
            lastNumber = dialogData.number;
            // Before the first onResume the animator is only created, and onResume starts it;
            // after that it starts here at once.
            if (isResumed && progressAnimator != null) {
                progressAnimator.start();
            }
        }
    }

    /**
     * Attaches the slide-in made by initCompleteAnimation with setAnimation, so it runs when the
     * now visible view is drawn; its end listener then starts the Lottie animation. Tapping the
     * view either submits or finishes.
     */
    private void showCompleteAnimation() {
        if (null != completeAnimation) {
            completeLottie.setAnimation(completeAnimation);
        }
        completeLottie.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces progressAnimator with a new 1500 ms animator that pushes each value into the bar;
     * it does not start it, and the caller decides when it runs.
     */
    private void animateProgress(final ProgressBar bar, int from, int to) {
        progressAnimator = ValueAnimator.ofInt(from, to).setDuration(1500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bar.setProgress((int) animation.getAnimatedValue());
            }
        });
    }

    /**
     * 播放音频
     */
    private void playAudio(String fileName) {
        // Sounds are read from the app's assets through a file URL; playAndStopPre is called so
        // that one prompt does not overlap the one before it.
        String audioPath = "file:///android_asset/" + fileName;
        AudioPlayManager.getInstance().playAndStopPre(audioPath);
    }

    /**
     * Slides the view up from 1.5 times its own height below its place to its place over 500 ms
     * and keeps the end position (fillAfter); the Lottie animation plays only once the slide is
     * done.
     */
    public void initCompleteAnimation() {
        completeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        completeAnimation.setDuration(500);
        completeAnimation.setFillAfter(true);
        completeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                completeLottie.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * The bar is hidden first, and event 11002 is sent 1100 ms later with no object. The handler
     * treats that as advancing from whatever entry is current.
     */
    @Override
    public void onNextClick(View view, int position) {
        bottomBar.hide();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11002));
            }
        }, 1100);
    }

    /**
     * Called by the presenter with freshly parsed data. A finished exercise shows the whole
     * script. Otherwise only the entry at currentIndex, 0 on a first load, is put into
     * localDialogs, and that starting state is saved at once, so a restore begins from the first
     * shown entry.
     */
    @Override
    public void onDialogLoaded(LocalSecondDialogBean data) {
        dialogData = data;
        floatButton.setGoalSentences(data.goalSentences);
        if (data.isFinished) {
            adapter.setDialogs(data.dialogs, true);
        } else if (data.dialogs.size() > 0) {
            // An empty script skips this branch, so nothing is shown and nothing is saved.
            data.localDialogs.add(data.dialogs.get(currentIndex));
            adapter.setDialogs(data.localDialogs, data.isFinished);
            String answerJson = gson.toJson(data);
            String answerKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + KEY_OBJECTIVE_ANSWER;
            OralQuestionManager.getInstance().putAnswer(answerKey, answerJson);
            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
        }
    }


    public void logAnswerResult(String star, String fluency, String integrity, String keyStandardScore, String pronunciation, String duration) {
        JSONObject answerResultJson = new JSONObject();
        try {
            answerResultJson.put("star", star);
            answerResultJson.put("fluency", fluency);
            answerResultJson.put("integrity", integrity);
            answerResultJson.put("keyStandardScore", keyStandardScore);
            answerResultJson.put("pronunciation", pronunciation);
            answerResultJson.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a saved dialogData; a null value leaves dialogData null, and initViews then falls
     * back to parsing the intent.
     */
    @Override
    public void onLocalDataRestored(LocalSecondDialogBean dialogData) {
        this.dialogData = dialogData;
        if(dialogData != null){
            if(dialogData.localDialogs != null){
                // Resumes at the last shown entry. An empty localDialogs leaves currentIndex at
                // -1. The record panel is back to idle.
                currentIndex = dialogData.localDialogs.size() - 1;
                bottomBar.getRecordPanel().reset();
                adapter.setDialogs(dialogData.localDialogs, dialogData.isFinished);
                floatButton.setGoalSentences(dialogData.goalSentences);
            }
        }
        // When every scripted entry is already shown and the last label was not "完成", the
        // completion button is shown at once.
        if(dialogData != null && dialogData.localDialogs != null && dialogData.dialogs != null &&  dialogData.localDialogs.size() == dialogData.dialogs.size()){
            if(!dialogData.isShowNextText){
                showCompleteAnimation();
            }
        }
    }

    /**
     * The record panel asks for the microphone permission itself, so the result has to be passed
     * on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(bottomBar.getRecordPanel() != null){
            bottomBar.getRecordPanel().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onEvaluateResult(String s) {
        // Undoes every lock set in onRecordStart before parsing, so the screen is unlocked even
        // when the result is an error or cannot be parsed.
        recyclerView.setTouchLocked(false);
        layoutManager.setScrollEnabled(true);
        floatButton.setFloatEnabled(true);
        bottomBar.setRecording(false);
        isBackEnabled = true;
        loadingDialog.dismiss();
        // The raw result is parsed twice: first as a JSONObject to read success and errMsg, then
        // with Gson into InteractiveDialogueVoiceBean for scoring.
        try {
            JSONObject result = new JSONObject(s);
            if (result.getBoolean("success")) {
                InteractiveDialogueVoiceBean voiceResult = gson.fromJson(s, InteractiveDialogueVoiceBean.class);
                if (voiceResult == null) return;
                handleVoiceResult(voiceResult);
            } else {
                OralCommonManager.showToast(result.getString("errMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optBoolean and optLong give false and 0 when a field is missing, and a string that cannot be
     * parsed leaves recordHadError false, so that case waits for an evaluation like a normal
     * recording.
     */
    @Override
    public void onRecordEnded(String s) {
        boolean recordHadError = false;
        try {
            JSONObject object = new JSONObject(s);
            recordHadError = object.optBoolean("recordHadError");
            audioDuration = object.optLong("audioDuration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed recording undoes the onRecordStart locks here, because no evaluation result
        // will arrive to do it.
        if (recordHadError) {
            loadingDialog.dismiss();
            recyclerView.setTouchLocked(false);
            layoutManager.setScrollEnabled(true);
            floatButton.setFloatEnabled(true);
            bottomBar.setRecording(false);
            isBackEnabled = true;
            audioDuration = -1L;
        } else {
            // The loading dialog stays up until onEvaluateResult dismisses it; its dismiss
            // listener then hides the system bars again.
            loadingDialog.show();
        }
    }

    /**
     * Locks scrolling, touch, the float button and back navigation until onEvaluateResult or
     * onRecordEnded with an error undoes them.
     */
    @Override
    public void onRecordStart() {
        recyclerView.setTouchLocked(true);
        layoutManager.setScrollEnabled(false);
        bottomBar.setRecording(true);
        floatButton.setFloatEnabled(false);
        isBackEnabled = false;
        // Audio playing from earlier bubbles is stopped before recording, and event 111009 makes
        // the visible video items reload, handled in onHandleEvent.
        AudioPlayManager.getInstance().stopAllAudio();
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(111009));
    }

    /**
     * Scores one evaluation against the entry at currentIndex and adds a bubble showing the
     * result. A first answer fills in the scripted entry itself. An entry with isAgain set gets a
     * copy inserted right after it instead, and currentIndex moves onto the copy, so each retry
     * builds on the newest attempt. Three stars hide the bar and advance on their own after 400
     * ms.
     */
    private void handleVoiceResult(InteractiveDialogueVoiceBean voiceResult) {
        // An index past the end of the script means there is nothing to score.
        if (dialogData.dialogs.size() - 1 < currentIndex) {
            return;
        }
        bottomBar.setNextEnabled(false);
        // The label depends on whether currentIndex is the last scripted entry; for example, with
        // 5 dialogs and currentIndex 4 it reads "完成", and the flag is saved so a restore can show
        // the same label.
        if (dialogData.dialogs.size() - 1 == currentIndex) {
            dialogData.isShowNextText = true;
            bottomBar.setNextText("完成");
        } else {
            dialogData.isShowNextText = false;
            bottomBar.setNextText("Next");
        }
        bottomBar.getRecordPanel().reset();
        // isAgain is set by an earlier answer of two stars or fewer, so this branch handles
        // retries.
        if (dialogData.dialogs.get(currentIndex).isAgain) {
            bottomBar.setNextEnabled(true);
            // The copy takes every scripted field, so the retry bubble shows the same content;
            // scoring fields are then overwritten below.
            newDialog = new LocalSecondDialogBean.DialogsBean();
            if (dialogData.dialogs.size() - 1 >= currentIndex) {
                newDialog.item_type = dialogData.dialogs.get(currentIndex).item_type;
                newDialog.content_video_url = dialogData.dialogs.get(currentIndex).content_video_url;
                newDialog.content_pic_url = dialogData.dialogs.get(currentIndex).content_pic_url;
                newDialog.isPlay = dialogData.dialogs.get(currentIndex).isPlay;
                newDialog.star = dialogData.dialogs.get(currentIndex).star;
                newDialog.isAgain = dialogData.dialogs.get(currentIndex).isAgain;
                newDialog.isShowSentence = dialogData.dialogs.get(currentIndex).isShowSentence;
                newDialog.uuid = dialogData.dialogs.get(currentIndex).uuid;
                newDialog.sentence = dialogData.dialogs.get(currentIndex).sentence;
                newDialog.jsgf = dialogData.dialogs.get(currentIndex).jsgf;
                newDialog.tips = dialogData.dialogs.get(currentIndex).tips;
                newDialog.role_tip = dialogData.dialogs.get(currentIndex).role_tip;
                newDialog.role_name = dialogData.dialogs.get(currentIndex).role_name;
                newDialog.role_pic = dialogData.dialogs.get(currentIndex).role_pic;
                newDialog.sentence_trans = dialogData.dialogs.get(currentIndex).sentence_trans;
                newDialog.audio_url = dialogData.dialogs.get(currentIndex).audio_url;
                newDialog.audio_duration = dialogData.dialogs.get(currentIndex).audio_duration;
                newDialog.ex_sentence = dialogData.dialogs.get(currentIndex).ex_sentence;
                newDialog.required_answer = dialogData.dialogs.get(currentIndex).required_answer;
                newDialog.ex_sentence_trans = dialogData.dialogs.get(currentIndex).ex_sentence_trans;
                newDialog.ex_sentence_audio = dialogData.dialogs.get(currentIndex).ex_sentence_audio;
                newDialog.feedback_text = dialogData.dialogs.get(currentIndex).feedback_text;
                newDialog.key_words = dialogData.dialogs.get(currentIndex).key_words;
                newDialog.jsgf_pattern = dialogData.dialogs.get(currentIndex).jsgf_pattern;
                newDialog.jsgf_variable = dialogData.dialogs.get(currentIndex).jsgf_variable;
                newDialog.jsgf_key_words = dialogData.dialogs.get(currentIndex).jsgf_key_words;
                newDialog.ex_key_words = dialogData.dialogs.get(currentIndex).ex_key_words;
            }

            //判断是否有关键词，有关键词时计入关键词得分
            // A result without lines (e.g. a silent recording) is starred on scores of 0, as the
            // size checks below expect.
            if (voiceResult.result.lines.size() == 0) {
                starLevel = OralQuestionManager.getInstance().getStarByScores(0, 0, 0);
            } else if (dialogData.dialogs.get(currentIndex).jsgf_key_words != null && dialogData.dialogs.get(currentIndex).jsgf_key_words.size() > 0) {
                // With keywords, their score counts toward the stars; without them, -1 is passed
                // in place of the key score.
                starLevel = OralQuestionManager.getInstance().getStarByScores(voiceResult.result.lines.get(0).keysStandardScore,
                        voiceResult.result.lines.get(0).integrity,
                        voiceResult.result.lines.get(0).pronunciation);
            } else {
                starLevel = OralQuestionManager.getInstance().getStarByScores(-1,
                        voiceResult.result.lines.get(0).integrity,
                        voiceResult.result.lines.get(0).pronunciation);
            }

            newDialog.resultBean = voiceResult.result;
            newDialog.star = starLevel;
            newDialog.isShowRatingBar = true;
            if (voiceResult.result.lines.size() > 0) {
                float beginTime = voiceResult.result.lines.get(0).begin;
                float endTime = voiceResult.result.lines.get(0).end;
                // The duration from onRecordEnded is multiplied by 1000, for example 3 becomes
                // 3000, and audioDuration goes back to -1 so it cannot be used twice.
                newDialog.student_duration = audioDuration * 1000L;
                audioDuration = -1L;

                String star = "" + starLevel;
                String fluency = "" + voiceResult.result.lines.get(0).fluency;
                String integrity = "" + voiceResult.result.lines.get(0).integrity;
                String keyStandardScore = "" + voiceResult.result.lines.get(0).keysStandardScore;
                String pronunciation = "" + voiceResult.result.lines.get(0).pronunciation;
                String duration = "" + (endTime - beginTime);
                logAnswerResult(star, fluency, integrity, keyStandardScore, pronunciation, duration);
            }
            // Three stars hide the example sentence and the bar; two stars hide the sentence but
            // keep the bar and allow another try; one star or fewer shows the sentence again,
            // allows another try and shows the read-along hint for 1100 ms.
            if (starLevel == 3) {//三星答对音频提示语
                playAudio("right_answer.mp3");
                //三星改变气泡的状态为不显示例句
                newDialog.isShowSentence = false;
                dialogData.isShowBar = false;
            }
            if (starLevel == 2) {//二星答对音频提示语
                playAudio("right_answer.mp3");
                //二星不显示例句，可再次作答
                newDialog.isShowSentence = false;
                dialogData.isShowBar = true;
                newDialog.isAgain = true;

            }
            if (starLevel <= 1) {//一星及以下
                playAudio("wrong_answer.mp3");
                //改变气泡的状态为重新显示例句
                newDialog.isShowSentence = true;
                dialogData.isShowBar = true;
                newDialog.isAgain = true;
                //短暂显示跟读句子
                bottomBar.getRecordPanel().setHintVisible(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomBar.getRecordPanel().setHintVisible(false);
                    }
                }, 1100);

            }
            //添加学生录音语音地址
            if (voiceResult.result != null && voiceResult.result.voiceURI != null) {
                newDialog.student_audio = voiceResult.result.voiceURI;
            }
            // Clearing required_answer on the copy means that moving past it with event 11002 does
            // not ask for another recording.
            newDialog.required_answer = 0;
            // At the end of the script the copy is appended; otherwise it is inserted just after
            // the entry that was answered, ahead of the next scripted entry.
            if (dialogData.dialogs.size() - 1 == currentIndex) {
                dialogData.dialogs.add(newDialog);
            } else {
                dialogData.dialogs.add(currentIndex + 1, newDialog);
            }
            if (dialogData.dialogs.size() - 1 >= currentIndex + 1) {
                dialogData.localDialogs.add(dialogData.dialogs.get(currentIndex + 1));
            }
            // The copy goes into localDialogs and the adapter at currentIndex + 1, which keeps
            // localDialogs in line with dialogs by index.
            adapter.addDialog(dialogData.localDialogs.get(currentIndex + 1));
            // Progress is saved and event 11005 is sent after every evaluation, so a restore
            // resumes including this attempt.
            String answerJson = gson.toJson(dialogData);
            String answerKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + KEY_OBJECTIVE_ANSWER;
            OralQuestionManager.getInstance().putAnswer(answerKey, answerJson);
            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
            // The delayed 11002 runs after the increment below, so it advances from the copy that
            // was just added.
            if (starLevel == 3) {
                bottomBar.hide();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11002));
                    }
                }, 400);
            }
            // Moves onto the copy, so the next retry or event 11002 starts from it.
            currentIndex += 1;
        } else {
            //判断是否有关键词，有关键词时计入关键词得分
            // A result without lines (e.g. a silent recording) is starred on scores of 0, as the
            // size checks below expect.
            if (voiceResult.result.lines.size() == 0) {
                starLevel = OralQuestionManager.getInstance().getStarByScores(0, 0, 0);
            } else if (dialogData.dialogs.get(currentIndex).jsgf_key_words != null && dialogData.dialogs.get(currentIndex).jsgf_key_words.size() > 0) {
                starLevel = OralQuestionManager.getInstance().getStarByScores(voiceResult.result.lines.get(0).keysStandardScore,
                        voiceResult.result.lines.get(0).integrity,
                        voiceResult.result.lines.get(0).pronunciation);
            } else {
                starLevel = OralQuestionManager.getInstance().getStarByScores(-1,
                        voiceResult.result.lines.get(0).integrity,
                        voiceResult.result.lines.get(0).pronunciation);
            }

            // First attempt: the result is written onto the scripted entry itself, which event
            // 11002 had held back from localDialogs until now.
            if (dialogData.dialogs.size() - 1 >= currentIndex) {
                dialogData.dialogs.get(currentIndex).resultBean = voiceResult.result;
                dialogData.dialogs.get(currentIndex).star = starLevel;
                dialogData.dialogs.get(currentIndex).isShowRatingBar = true;
            }
            if (voiceResult.result.lines.size() > 0) {
                float beginTime = voiceResult.result.lines.get(0).begin;
                float endTime = voiceResult.result.lines.get(0).end;
                dialogData.dialogs.get(currentIndex).student_duration = audioDuration * 1000L;
                audioDuration = -1L;

                String star = "" + starLevel;
                String fluency = "" + voiceResult.result.lines.get(0).fluency;
                String integrity = "" + voiceResult.result.lines.get(0).integrity;
                String keyStandardScore = "" + voiceResult.result.lines.get(0).keysStandardScore;
                String pronunciation = "" + voiceResult.result.lines.get(0).pronunciation;
                String duration = "" + (endTime - beginTime);
                logAnswerResult(star, fluency, integrity, keyStandardScore, pronunciation, duration);
            }

            // Unlike the retry branch, Next is turned on for two or three stars and off for one
            // star or fewer, so the student must record again before going on.
            if (starLevel == 3) {//三星答对音频提示语
                playAudio("right_answer.mp3");
                bottomBar.hide();
                //三星改变气泡的状态为不显示例句
                bottomBar.setNextEnabled(true);
                dialogData.isShowBar = false;
                if (dialogData.dialogs.size() - 1 >= currentIndex) {
                    dialogData.dialogs.get(currentIndex).isShowSentence = false;
                }
            } else if (starLevel == 2) {//二星答对音频提示语
                playAudio("right_answer.mp3");
                bottomBar.setNextEnabled(true);
                //二星不显示例句，可再次作答
                dialogData.isShowBar = true;
                if (dialogData.dialogs.size() - 1 >= currentIndex) {
                    dialogData.dialogs.get(currentIndex).isShowSentence = false;
                    dialogData.dialogs.get(currentIndex).isAgain = true;
                }
            } else if (starLevel <= 1) {//一星及以下
                playAudio("wrong_answer.mp3");
                bottomBar.setNextEnabled(false);
                //改变气泡的状态为重新显示例句
                dialogData.isShowBar = true;
                if (dialogData.dialogs.size() - 1 >= currentIndex) {
                    dialogData.dialogs.get(currentIndex).isShowSentence = true;
                    dialogData.dialogs.get(currentIndex).isAgain = true;
                }
                //短暂显示跟读句子
                bottomBar.getRecordPanel().setHintVisible(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomBar.getRecordPanel().setHintVisible(false);
                    }
                }, 1100);
            }
            //添加学生录音语音地址
            if (dialogData.dialogs.size() - 1 >= currentIndex && voiceResult.result != null && voiceResult.result.voiceURI != null) {
                dialogData.dialogs.get(currentIndex).student_audio = voiceResult.result.voiceURI;
            }

            // The scored entry is now appended to localDialogs and shown; its required_answer is
            // cleared so that advancing past it does not ask for another recording.
            if (dialogData.dialogs.size() - 1 >= currentIndex) {
                dialogData.dialogs.get(currentIndex).required_answer = 0;
                dialogData.localDialogs.add(dialogData.dialogs.get(currentIndex));
            }

            if (dialogData.localDialogs.size() - 1 >= currentIndex) {
                adapter.addDialog(dialogData.localDialogs.get(currentIndex));
            }
            String answerJson = gson.toJson(dialogData);
            String answerKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + KEY_OBJECTIVE_ANSWER;
            OralQuestionManager.getInstance().putAnswer(answerKey, answerJson);
            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
            // A three-star answer advances by itself after 400 ms; in every other case the student
            // has to press Next.
            if (starLevel == 3) {
                bottomBar.hide();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11002));
                    }
                }, 400);
            }
        }
    }

    /**
     * Gives the record panel the current entry's uuid as id and its jsgf grammar as voiceText; an
     * index out of range sends empty strings.
     */
    @Override
    public String getVoiceInfoJson() {
        String uuid = "";
        String jsgf = "";
        if (dialogData.dialogs.size() - 1 >= currentIndex && dialogData.dialogs.get(currentIndex) != null) {
            uuid = dialogData.dialogs.get(currentIndex).uuid;
            jsgf = dialogData.dialogs.get(currentIndex).jsgf;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", uuid);
            object.put("voiceText", jsgf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * A finished exercise closes right away; otherwise a confirmation dialog opens, where one
     * action only closes the dialog and the other also clears timer 3 and finishes. Cancelling it
     * hides the system bars again.
     */
    @Override
    public void onBackPressed() {
        if (dialogData.isFinished) {
            if (!isFinishing()) {
                finish();
            }
        } else {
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
                            ConsumeTimer.clear(3);
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, true, "继续练习", "退出", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
                            exitDialog.dismiss();
                        }
                    });
            exitDialog.show();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.second_back) {
            // Back is ignored while recording, as set by onRecordStart.
            if (!isBackEnabled) return;
            // For an unfinished exercise the tap goes through the confirmation in onBackPressed.
            if (dialogData.isFinished) {
                if (!isFinishing()) {
                    finish();
                }
            } else {
                onBackPressed();
            }
        } else if (id == R.id.complete_lottie) {
            // On an unfinished exercise the completion button sends the answers through
            // submitHomework; on a finished one it only closes the screen.
            if (dialogData.isFinished) {
                if (!isFinishing()) {
                    finish();
                }
            } else {
                submitHomework();
            }
        }
    }

    /**
     * The same five events registered in initViews are removed here, so a destroyed activity no
     * longer gets broadcasts.
     */
    @Override
    protected void onDestroy() {
        EventCenterManager.deleteEventListener(11002, this);
        EventCenterManager.deleteEventListener(11003, this);
        EventCenterManager.deleteEventListener(111008, this);
        EventCenterManager.deleteEventListener(11007, this);
        EventCenterManager.deleteEventListener(111009, this);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Only the video holders attached at this moment are released; recycled ones are not
        // reached by this loop.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) instanceof VideoDialogViewHolder) {
                ((VideoDialogViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i))).release();
            }
        }
        super.onDestroy();
    }

    /**
     * Event 11002 advances the script, 11003 reports a video's play state, 11007 and 111008 close
     * the screen, and 111009 reloads the visible videos.
     */
    @Override
    public void onHandleEvent(EventCenterManager.EventMessage message) {
        if (message == null) return;
        switch (message.mEvent) {
            case 11002:
                AudioPlayManager.getInstance().stopAllAudio();
                if (dialogData.isFinished) {
                    return;
                }
                // mObject must be a String or null. This class sends 11002 without an object, from
                // onNextClick and after a three-star answer.
                String stringUUID = (String) message.mObject;
                String currentUUID = "";
                if ((dialogData.dialogs.size()) > currentIndex) {
                    currentUUID = dialogData.dialogs.get(currentIndex).customId;
                }else{
                    currentUUID = "";
                }
                // A non-empty id that differs from the current entry's customId belongs to another
                // bubble, so the event is ignored and currentIndex does not change.
                if (!Utils.isStringEmpty(stringUUID) && !Utils.isStringEquals(stringUUID, currentUUID)) {
                    return;
                }
                // After this increment, currentIndex - 1 is the entry being left and currentIndex
                // is the candidate to show next.
                currentIndex += 1;
                // A hint entry is shown straight away with no recording bar, and the handler
                // returns before the required_answer checks.
                if (dialogData.dialogs.size() - 1 >= currentIndex && Utils.isStringEquals(dialogData.dialogs.get(currentIndex).item_type, "ITEM_VOICE_HINT")) {
                    //tips（提示语句）
                    bottomBar.hide();
                    dialogData.isShowBar = false;
                    if (dialogData.localDialogs.size() - 1 >= currentIndex - 1) {
                        dialogData.localDialogs.get(currentIndex - 1).isPlay = false;
                    }
                    if (dialogData.dialogs.size() - 1 >= currentIndex) {
                        dialogData.localDialogs.add(dialogData.dialogs.get(currentIndex));
                    }
                    if (dialogData.localDialogs.size() - 1 >= currentIndex) {
                        adapter.addDialog(dialogData.localDialogs.get(currentIndex));
                    }
                    return;
                }
                // Progress is redrawn only when a video, image or text entry comes next.
                if (dialogData.dialogs.size() - 1 >= currentIndex && (Utils.isStringEquals(dialogData.dialogs.get(currentIndex).item_type, "ITEM_VIDEO") || Utils.isStringEquals(dialogData.dialogs.get(currentIndex).item_type, "ITEM_IMG") || Utils.isStringEquals(dialogData.dialogs.get(currentIndex).item_type, "ITEM_TEXT"))) {
                    updateProgress();
                }
                // The entry being left needs no recording, so the next entry is shown at once and
                // the time spent on the bar is stored on the entry being left.
                if (dialogData.dialogs.size() - 1 >= currentIndex && dialogData.dialogs.get(currentIndex - 1).required_answer == 0) {
                    //不要录音
                    bottomBar.hide();
                    dialogData.isShowBar = false;
                    if (dialogData.localDialogs.size() - 1 >= currentIndex - 1) {
                        dialogData.localDialogs.get(currentIndex - 1).isPlay = false;
                    }
                    if (dialogData.localDialogs.size() - 1 >= currentIndex - 1) {
                        dialogData.localDialogs.get(currentIndex - 1).spendTime = bottomBar.getSpendTime();
                    }
                    if (dialogData.dialogs.size() - 1 >= currentIndex) {
                        dialogData.localDialogs.add(dialogData.dialogs.get(currentIndex));
                    }
                    if (dialogData.localDialogs.size() - 1 >= currentIndex) {
                        adapter.addDialog(dialogData.localDialogs.get(currentIndex));
                    }
                    String answerJson = gson.toJson(dialogData);
                    String answerKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + KEY_OBJECTIVE_ANSWER;
                    OralQuestionManager.getInstance().putAnswer(answerKey, answerJson);
                    EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                } else if (dialogData.dialogs.size() - 1 >= currentIndex && dialogData.dialogs.get(currentIndex - 1).required_answer == 1) {
                    //要录音
                    if (dialogData.number < dialogData.schedule) {
                        // number counts prompts that ask for a recording and is capped at
                        // schedule; for example, with schedule 4 it stops at 4.
                        dialogData.number += 1;
                    }
                    // The entry at currentIndex is not added here; the evaluation in
                    // handleVoiceResult fills it with the student's result and then appends it.
                    bottomBar.setNextEnabled(false);
                    if (dialogData.localDialogs.size() - 1 >= currentIndex - 1) {
                        dialogData.localDialogs.get(currentIndex - 1).isPlay = false;
                    }
                    if (dialogData.localDialogs.size() - 1 >= currentIndex - 1) {
                        dialogData.localDialogs.get(currentIndex - 1).required_answer = 0;
                    }
                    // The bar gets the uuid of the prompt being answered (currentIndex - 1) and
                    // the tips of the entry that will hold the answer (currentIndex).
                    recyclerView.setTouchLocked(false);
                    bottomBar.show();
                    if (dialogData.dialogs.size() - 1 >= currentIndex - 1) {
                        bottomBar.setDialogId(dialogData.dialogs.get(currentIndex - 1).uuid);
                    }
                    if (dialogData.dialogs.size() - 1 >= currentIndex) {
                        bottomBar.setTips(dialogData.dialogs.get(currentIndex).tips);
                    }
                    return;
                } else {
                    //已到最后一句，结束作答
                    dialogData.number = dialogData.schedule;
                    // The else branch runs once currentIndex is past the end of the script, so the
                    // bar is set to full before deciding how the exercise ends.
                    updateProgress();
                    // A "完成" label means the last answer has just been given; a three-star final
                    // answer shows the completion button, while any other result is submitted
                    // right away.
                    if (bottomBar.getNextButton().getText().equals("完成")) {
                        bottomBar.hide();
                        if (dialogData.localDialogs.size() - 1 >= currentIndex - 1) {
                            dialogData.localDialogs.get(currentIndex - 1).spendTime = bottomBar.getSpendTime();
                        }
                        if (dialogData.localDialogs.size() - 1 >= currentIndex - 1 && dialogData.localDialogs.get(currentIndex - 1).star == 3) {
                            showCompleteAnimation();
                        } else {
                            submitHomework();
                        }
                    } else {
                        bottomBar.hide();
                    }
                    // Turns off playback on the last scripted entry, but only if localDialogs is
                    // long enough to contain that index.
                    if (dialogData.localDialogs.size() - 1 >= dialogData.dialogs.size() - 1) {
                        dialogData.localDialogs.get(dialogData.dialogs.size() - 1).isPlay = false;
                    }
                    dialogData.isShowBar = false;
                    // finish_work is saved with the state so that initViews shows the completion
                    // button when the exercise is reopened.
                    dialogData.finish_work = true;
                    // When the script ends without a final answer, for example after a hint or
                    // media entry, the completion button is what the student uses to submit.
                    if (!bottomBar.getNextButton().getText().equals("完成")) {
                        showCompleteAnimation();
                    }
                    String answerJson = gson.toJson(dialogData);
                    String answerKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + KEY_OBJECTIVE_ANSWER;
                    OralQuestionManager.getInstance().putAnswer(answerKey, answerJson);
                    EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                }
                return;
            case 11003:
                // mObject must be a VideoPlayState; a video starting ("init") stops any audio
                // still playing from other bubbles.
                VideoPlayState videoPlayState = (VideoPlayState) message.mObject;
                if (videoPlayState.state.equals("init")) {
                    AudioPlayManager.getInstance().stopAllAudio();
                }
                if (dialogData.isFinished) {
                    return;
                }
                return;
            case 11007:
            // Both events close this screen unless it is already finishing.
            case 111008:
                if (!isFinishing()) {
                    finish();
                }
                return;
            case 111009:
                // Sent from onRecordStart: every visible video item reloads.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    // Only the view holders currently attached are reloaded; off-screen video
                    // items are not reached.
                    if (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) instanceof VideoDialogViewHolder) {
                        ((VideoDialogViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i))).reload();
                    }
                }
                return;
        }

    }

    /**
     * Leaving the screen stops playback and ends any recording in progress.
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
     * Runs progressAnimator, which may have been built before the activity was visible; it also
     * runs again on later resumes, replaying the last progress step.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }

    /**
     * The status bar helper is built again each time the window gains focus, so the system bars
     * stay hidden after dialogs or returning from another screen.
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
     * A touch on the bottom bar puts the float button back to its default state.
     */
    @Override
    public void onBarTouched() {
        if (floatButton != null) {
            floatButton.reset();
        }
    }

    /**
     * Collapses the tips section when the bottom bar asks for it.
     */
    @Override
    public void resetBottomBar() {
        if (bottomBar != null) {
            bottomBar.setTipsExpanded(false);
        }
    }
}
