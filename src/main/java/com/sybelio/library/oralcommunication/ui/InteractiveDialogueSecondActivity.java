/*
 * Runs a spoken-dialogue exercise in which rows from the script in mData.dialogs are revealed one
 * at a time into mData.localDialogs and the list adapter, the learner records answers in the
 * bottom bar, and each graded recording earns a star rating that decides whether the row can be
 * retried or the exercise moves on. A recording starts in onRecordStart, supplies its target text
 * through getVoiceInfoJson, ends in onRecordEnded, and comes back graded through onEvaluateResult
 * into processVoiceResult. Advancing always goes through event 11002, handled in onHandleEvent,
 * which either reveals the next row, opens the record bar for an answer row, or wraps up.
 * currentIndex is the shared cursor into both lists. After each state change, mData is serialized
 * with Gson, stored under the stone id plus "second", and followed by event 11005. Finishing
 * either shows the completion animation or builds a ProcessResultBean in submitAnswers and hands
 * it to a web view service or to OralResultActivity.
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.sybelio.exoplayer.AnswerDataStore;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.library.oral.adapter.DialogueAdapter;
import com.sybelio.library.oral.contract.InteractivePresenter;
import com.sybelio.library.oral.contract.InteractiveView;
import com.sybelio.library.dialogue.VideoDialogViewHolder;
import com.sybelio.library.picturebook.InteractivePresenterImpl;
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
 * The activity is its own presenter view (createView returns this) and its own listener for
 * clicks, events, the record panel and the bottom bar, so every callback works on the same fields.
 */
public class InteractiveDialogueSecondActivity extends OralMVPActivity<InteractivePresenter, InteractiveView>
        implements InteractiveView, View.OnClickListener, EventCenterManager.OnHandleEventListener, RecordPanelLayout.RecordCallback, InteractiveBottomBar.BottomBarActionListener, InteractiveBottomBar.BottomBarCallback {
    private ControlRecyclerView mRecyclerView; // 界面RecyclerView
    private DialogueAdapter mAdapter;
    /**
     * Holds the whole exercise state: dialogs is the full script, localDialogs holds the rows
     * revealed so far, and the flags isShowBar, isShowNextText, isFinished and finish_work, with
     * number and schedule, are cached with it so initViews can rebuild the screen.
     */
    private LocalSecondDialogBean mData;
    private InteractiveBottomBar mBottomBar;
    private ImageView mBackButton;
    private ProgressBar mProgressBar;
    private TextView mScheduleText;
    private Gson mGson;
    private LottieAnimationView mCompleteLottie;
    private TranslateAnimation completeAnimation;
    /**
     * Most recent copy made for a retried row in processVoiceResult. It is inserted into dialogs
     * right after the row it copies.
     */
    private LocalSecondDialogBean.DialogsBean newDialog;
    /**
     * Index in dialogs of the row being answered or just passed. It also indexes localDialogs,
     * because every reveal appends to localDialogs at the same position the row has in dialogs.
     */
    private int currentIndex = 0;
    private Dialog loadingDialog;
    /**
     * Star rating of the latest recording. The branches treat 3, 2, and 1 or less differently.
     */
    private int starRating = 0;
    /**
     * Step count the progress bar was last animated to. Bar units are steps times 100, so the next
     * animation starts from lastProgress * 100.
     */
    private int lastProgress = 0;
    /**
     * Animator built by the latest animateProgress call. updateProgress starts it at once only
     * when the activity is resumed; otherwise onResume starts it.
     */
    private ValueAnimator progressAnimator;
    /**
     * Set in onResume and never set back to false in this class.
     */
    private boolean isResumed = false;
    /**
     * False while a recording is running, so clicks on the back button are ignored until a result
     * or an error re-enables it.
     */
    private boolean backEnabled = true;
    ScrollableLinearLayoutManager layoutManager;
    /**
     * Kept in a field because the dialog's own callbacks dismiss it through this reference.
     */
    private Dialog exitDialog;
    /**
     * Recording length in seconds taken from onRecordEnded. It is turned into milliseconds (4
     * becomes 4000) when a graded line arrives, then reset to -1.
     */
    private long recordSeconds = -1;
    public int firstVisibleIndex;
    public int scrollOffset;
    /**
     * The only one of these three public fields this class reads. It bounds the video reload loop
     * in onPause.
     */
    public int childCount;

    /**
     * Grades one recognition result for the current row. A result without lines (e.g. a silent
     * recording) is starred on scores of 0. A first attempt is written into the row in
     * place. A row already answered once (isAgain) gets a copy appended after it, so each attempt
     * shows as its own row.
     */
    private void processVoiceResult(InteractiveDialogueVoiceBean bean) {
        // The whole method does nothing once currentIndex has moved past the last script row.
        if (mData.dialogs.size() - 1 >= currentIndex) {
            mBottomBar.setNextEnabled(false);
            // The last script row labels the next button "完成". isShowNextText is cached so
            // initViews can restore the same label.
            if (mData.dialogs.size() - 1 == currentIndex) {
                mData.isShowNextText = true;
                mBottomBar.setNextText("完成");
            } else {
                mData.isShowNextText = false;
                mBottomBar.setNextText("Next");
            }
            // The record panel goes back to idle, ready for another attempt.
            mBottomBar.getRecordPanel().reset();
            // A row already graded once is not overwritten. A field-by-field copy keeps the
            // earlier attempt visible as its own row.
            if (mData.dialogs.get(currentIndex).isAgain) {
                mBottomBar.setNextEnabled(true);
                // star and isAgain are copied too, but star is replaced below by the new rating.
                // isAgain stays true because the row being copied had it set.
                newDialog = new LocalSecondDialogBean.DialogsBean();
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    LocalSecondDialogBean.DialogsBean dialogsBean = newDialog;
                    LocalSecondDialogBean.DialogsBean current = mData.dialogs.get(currentIndex);
                    dialogsBean.item_type = current.item_type;
                    dialogsBean.content_video_url = current.content_video_url;
                    dialogsBean.content_pic_url = current.content_pic_url;
                    dialogsBean.isPlay = current.isPlay;
                    dialogsBean.star = current.star;
                    dialogsBean.isAgain = current.isAgain;
                    dialogsBean.isShowSentence = current.isShowSentence;
                    dialogsBean.uuid = current.uuid;
                    dialogsBean.sentence = current.sentence;
                    dialogsBean.jsgf = current.jsgf;
                    dialogsBean.tips = current.tips;
                    dialogsBean.role_tip = current.role_tip;
                    dialogsBean.role_name = current.role_name;
                    dialogsBean.role_pic = current.role_pic;
                    dialogsBean.sentence_trans = current.sentence_trans;
                    dialogsBean.audio_url = current.audio_url;
                    dialogsBean.audio_duration = current.audio_duration;
                    dialogsBean.ex_sentence = current.ex_sentence;
                    dialogsBean.required_answer = current.required_answer; //必答题
                    dialogsBean.ex_sentence_trans = current.ex_sentence_trans;
                    dialogsBean.ex_sentence_audio = current.ex_sentence_audio;
                    dialogsBean.feedback_text = current.feedback_text; //答题反馈
                    dialogsBean.key_words = current.key_words;
                    dialogsBean.jsgf_pattern = current.jsgf_pattern;
                    dialogsBean.jsgf_variable = current.jsgf_variable;
                    dialogsBean.jsgf_key_words = current.jsgf_key_words;
                    dialogsBean.ex_key_words = current.ex_key_words;
                }
                // -1 in place of the key-word score tells getStarByScores the row has no key words.
                if (bean.result.lines.size() == 0) { // a result without lines is starred on scores of 0
                    starRating = OralQuestionManager.getInstance().getStarByScores(0, 0, 0);
                } else if (mData.dialogs.get(currentIndex).jsgf_key_words != null && mData.dialogs.get(currentIndex).jsgf_key_words.size() > 0) { //有关键词
                    // The key-word score feeds the rating only when the row lists jsgf_key_words.
                    starRating = OralQuestionManager.getInstance().getStarByScores(bean.result.lines.get(0).keysStandardScore, bean.result.lines.get(0).integrity, bean.result.lines.get(0).pronunciation);
                } else { //无关键词
                    starRating = OralQuestionManager.getInstance().getStarByScores(-1f, bean.result.lines.get(0).integrity, bean.result.lines.get(0).pronunciation);
                }
                newDialog.resultBean = bean.result;
                newDialog.star = starRating;
                newDialog.isShowRatingBar = true;
                // Duration and the analytics log need the first line's scores, so both are skipped
                // when the result has no lines.
                if (bean.result.lines.size() > 0) {
                    float begin =  bean.result.lines.get(0).begin;
                    float end =  bean.result.lines.get(0).end;
                    newDialog.student_duration = recordSeconds * 1000;
                    recordSeconds = -1;
                    logRecordResult(String.valueOf(starRating), String.valueOf(bean.result.lines.get(0).fluency), String.valueOf(bean.result.lines.get(0).integrity), String.valueOf(bean.result.lines.get(0).keysStandardScore), String.valueOf(bean.result.lines.get(0).pronunciation), String.valueOf(end - begin), newDialog.ex_sentence,bean.result.voiceURI);
                }
                // At 3 stars, the example sentence is hidden on the new row and the bar is flagged
                // hidden in the cached state.
                if (starRating == 3) {   //评分为3
                    playAudio("right_answer.mp3"); //正确音频
                    newDialog.isShowSentence = false;
                    mData.isShowBar = false;

                }
                // At 2 stars, the answer counts as right but the bar stays, so the learner may
                // still record again.
                if (starRating == 2) {   //评分为2
                    playAudio("right_answer.mp3");
                    newDialog.isShowSentence = false;
                    mData.isShowBar = true;
                    newDialog.isAgain = true;
                }
                // At 1 star or less, the sentence is shown as a hint and the record panel's hint
                // shows for 1.1 seconds.
                if (starRating <= 1) {      //评分为0 or 1
                    playAudio("wrong_answer.mp3"); //错误音频
                    newDialog.isShowSentence = true;
                    mData.isShowBar = true;
                    newDialog.isAgain = true;
                    mBottomBar.getRecordPanel().setHintVisible(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBottomBar.getRecordPanel().setHintVisible(false);
                        }
                    }, 1100L);
                }
                if (bean.result != null) {
                    String voiceURI = bean.result.voiceURI;
                    if (voiceURI != null) {
                        newDialog.student_audio = voiceURI;
                    }
                }

                // Clearing required_answer makes the 11002 handler treat the new row as answered
                // and simply reveal what follows it.
                newDialog.required_answer = 0;
                // For example, with 5 rows and currentIndex 2, the copy goes to index 3 and the
                // old rows 3 and 4 shift to 4 and 5. The last row is appended instead.
                if (mData.dialogs.size() - 1 == currentIndex) {
                    mData.dialogs.add(newDialog);
                } else {
                    mData.dialogs.add(currentIndex + 1, newDialog);
                }
                // The copy is now at currentIndex + 1 in both lists, keeping the two indexes
                // aligned.
                if (mData.dialogs.size() - 1 >= currentIndex + 1) {
                    mData.localDialogs.add(mData.dialogs.get(currentIndex + 1));
                }
                mAdapter.addDialog(mData.localDialogs.get(currentIndex+1));
                // Every graded attempt is cached right away, so a restart restores it.
                String json = mGson.toJson(mData);
                String cacheKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + "second";
                OralQuestionManager.getInstance().putAnswer(cacheKey, json);
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                // A perfect score advances on its own: event 11002 is sent 400 ms after the bar
                // hides.
                if (starRating == 3) {
                    mBottomBar.hide();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11002));
                        }
                    }, 400L);
                }
                // The cursor moves onto the copy, so the next recording and the next 11002 event
                // refer to the newest attempt.
                currentIndex++;
            } else { //无needAgain
                // First attempt: the result is written into the row itself, and nothing is
                // inserted.
                if (bean.result.lines.size() == 0) { // a result without lines is starred on scores of 0
                    starRating = OralQuestionManager.getInstance().getStarByScores(0, 0, 0);
                } else if (mData.dialogs.get(currentIndex).jsgf_key_words != null && mData.dialogs.get(currentIndex).jsgf_key_words.size() > 0) { //有关键词
                    starRating = OralQuestionManager.getInstance().getStarByScores(bean.result.lines.get(0).keysStandardScore, bean.result.lines.get(0).integrity, bean.result.lines.get(0).pronunciation);
                } else { //无关键词
                    starRating = OralQuestionManager.getInstance().getStarByScores(-1f, bean.result.lines.get(0).integrity, bean.result.lines.get(0).pronunciation);
                }
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    mData.dialogs.get(currentIndex).resultBean = bean.result;
                    mData.dialogs.get(currentIndex).star = starRating;
                    mData.dialogs.get(currentIndex).isShowRatingBar = true;
                }
                if (bean.result.lines.size() > 0) {
                    float begin =  bean.result.lines.get(0).begin;
                    float end =  bean.result.lines.get(0).end;
                    mData.dialogs.get(currentIndex).student_duration = recordSeconds*1000;
                    recordSeconds = -1;
                    logRecordResult(String.valueOf(starRating), String.valueOf(bean.result.lines.get(0).fluency), String.valueOf(bean.result.lines.get(0).integrity), String.valueOf(bean.result.lines.get(0).keysStandardScore), String.valueOf(bean.result.lines.get(0).pronunciation), String.valueOf(end - begin), mData.dialogs.get(currentIndex).ex_sentence,String.valueOf(bean.result.voiceURI));
                }
                // On 3 stars, next is enabled even though the bar is hidden; the delayed 11002
                // below does the advancing.
                if (starRating == 3) {
                    playAudio("right_answer.mp3");
                    mBottomBar.hide();
                    mBottomBar.setNextEnabled(true);
                    mData.isShowBar = false;
                    if (mData.dialogs.size() - 1 >= currentIndex) {
                        mData.dialogs.get(currentIndex).isShowSentence = false;
                    }
                }
                else if (starRating == 2) {
                    playAudio("right_answer.mp3");
                    mBottomBar.setNextEnabled(true);
                    mData.isShowBar = true;
                    if (mData.dialogs.size() - 1 >= currentIndex) {
                        mData.dialogs.get(currentIndex).isShowSentence = false;
                        mData.dialogs.get(currentIndex).isAgain = true;
                    }
                }
                else if (starRating <= 1) {
                    playAudio("wrong_answer.mp3");
                    mBottomBar.setNextEnabled(false);
                    mData.isShowBar = true;
                    if (mData.dialogs.size() - 1 >= currentIndex) {
                        mData.dialogs.get(currentIndex).isShowSentence = true;
                        mData.dialogs.get(currentIndex).isAgain = true;
                    }
                    mBottomBar.getRecordPanel().setHintVisible(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBottomBar.getRecordPanel().setHintVisible(false);
                        }
                    }, 1100L);
                }
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    if (bean.result != null && bean.result.voiceURI != null) {
                        mData.dialogs.get(currentIndex).student_audio = bean.result.voiceURI;
                    }
                }
                // The answer row enters localDialogs only here, after grading. The 11002 branch
                // for required_answer 1 shows the bar without revealing it.
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    mData.dialogs.get(currentIndex).required_answer = 0;
                    mData.localDialogs.add(mData.dialogs.get(currentIndex));
                }
                // Guarded so the adapter only gets a row that really exists at currentIndex.
                if (mData.localDialogs.size() - 1 >= currentIndex) {
                    mAdapter.addDialog(mData.localDialogs.get(currentIndex));
                }

                String json = mGson.toJson(mData);
                String cacheKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + "second";
                OralQuestionManager.getInstance().putAnswer(cacheKey, json);
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                // Same 400 ms auto-advance as in the retry branch.
                if (starRating == 3) {
                    mBottomBar.hide();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11002));
                        }
                    }, 400L);
                }
            }

        }

    }

    @Override
    protected void initViews() {
        // Listens for five event codes. onDestroy removes exactly the same five.
        EventCenterManager.addEventListener(11002, this);
        EventCenterManager.addEventListener(11003, this);
        EventCenterManager.addEventListener(111008, this);
        EventCenterManager.addEventListener(11007, this);
        EventCenterManager.addEventListener(111009, this);
        // Shown while a finished recording is being evaluated. Each dismissal re-applies the
        // hidden system bars.
        loadingDialog = OralCommonManager.createLoadingDialog(this, "");
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
        });
        statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        mRecyclerView = findView(R.id.second_ry);
        // The list starts unlocked. onRecordStart locks it and the result callbacks unlock it.
        mRecyclerView.setTouchLocked(false);
        mBackButton = findView(R.id.second_back);
        mProgressBar = findView(R.id.second_progressbar);
        mScheduleText = findView(R.id.second_schedule);
        mCompleteLottie = findView(R.id.complete_lottie);
        mBottomBar = findView(R.id.interactive_bottom);
        mBottomBar.setTipsTitle("小提示");
        mBottomBar.setNextEnabled(false);
        mBottomBar.getRecordPanel().setRecordCallback(this);
        //修改item动画
        SimpleItemAnimator animator = new DialogueItemAnimator();
        // Row insertions and removals animate over 200 ms.
        animator.setAddDuration(200);
        animator.setRemoveDuration(200);
        layoutManager = new ScrollableLinearLayoutManager(this);
        mAdapter = new DialogueAdapter(mRecyclerView, layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(animator);
        // The scroll listener receives the activity itself.
        mRecyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        mGson = new Gson();
        // A cached state is tried first, and the intent is used only if nothing set mData. The
        // code below reads mData directly, so one of these calls must have set it.
        if (OralQuestionManager.getInstance().isRestoreEnabled()) {
            ((InteractivePresenterImpl) presenter).loadData();
        }
        if (mData == null) {
            ((InteractivePresenterImpl) presenter).handleIntent(getIntent());
        }
        // Rebuilds the bar from the cached flags: a finished exercise never shows it, and an open
        // bar comes back with next enabled and its saved label.
        if (mData.isFinished) {
            mBottomBar.hide();
        } else {
            if (mData.isShowBar) {
                mBottomBar.show();
                mBottomBar.setNextEnabled(true);
                if (mData.isShowNextText) {
                    mBottomBar.setNextText("完成");
                } else {
                    mBottomBar.setNextText("Next");
                }
            } else {
                mBottomBar.hide();
            }
            // Tips come from the row at currentIndex, and only when that row exists in
            // localDialogs.
            if (mData.localDialogs.size() - 1 >= currentIndex) {
                if (mData.localDialogs.get(currentIndex).tips != null) {
                    mBottomBar.setTips(mData.localDialogs.get(currentIndex).tips);
                }
            }
        }
        initCompleteAnimation();
        mBackButton.setOnClickListener(this);
        mCompleteLottie.setOnClickListener(this);
        mBottomBar.setActionListener(this);
        mBottomBar.setCallback(this);
        updateProgress();
        // The completion button returns for a finished exercise and also when the last row was
        // passed but nothing was submitted (finish_work).
        if (mData.isFinished || mData.finish_work) {
            showCompleteButton();
        }
        // Timer slot 3 runs only for an unfinished exercise. submitAnswers stops it and confirmed
        // exit clears it.
        if (!mData.isFinished) {
            ConsumeTimer.start(3);
        }
    }

    /**
     * Builds the answer report from localDialogs and either hands it to the web view service or
     * opens the result screen.
     */
    private void submitAnswers() {
        if (!mData.isFinished) {
            ConsumeTimer.stop(3);
        }
        ProcessResultBean processResultBean = new ProcessResultBean();
        processResultBean.homework_id = OralQuestionManager.getInstance().getLessonId(); //作业id
        processResultBean.objective_config_type = OralQuestionManager.getInstance().getStage();
        processResultBean.learning_type = OralQuestionManager.getInstance().getUnitId();
        processResultBean.consume_time = ConsumeTimer.getConsumeTime(3); // 消耗时间
        processResultBean.stone_id = mData.stone_id; //stone_id
        processResultBean.stone_type = mData.stone_type; //stone_type
        processResultBean.voice_engine_type = "Vox17";
        processResultBean.sentence_type = 0;
        processResultBean.topic_role_id = mData.topic_role_id; //角色ID
        processResultBean.student_homework_answers = new ArrayList<>();
        // Only the latest attempt of each run of consecutive ITEM_VOICE_RIGHT rows is reported.
        // With types [VIDEO, RIGHT, RIGHT, RIGHT, VIDEO, RIGHT], only indexes 3 and 5 are kept.
        for (int i = 0; i < mData.localDialogs.size(); i++) {
            LocalSecondDialogBean.DialogsBean dialogsBean = mData.localDialogs.get(i);
            boolean isLatestAttempt = i == mData.localDialogs.size() - 1 || !mData.localDialogs.get(i + 1).item_type.equals("ITEM_VOICE_RIGHT");
            if (dialogsBean.item_type.equals("ITEM_VOICE_RIGHT") && isLatestAttempt) {
                ProcessResultBean.StudentHomeworkAnswersBean studentHomeworkAnswersBean = new ProcessResultBean.StudentHomeworkAnswersBean();
                studentHomeworkAnswersBean.dialog_id = dialogsBean.uuid;
                studentHomeworkAnswersBean.duration_milliseconds = dialogsBean.spendTime; // 消耗时间
                studentHomeworkAnswersBean.oral_score_details = new ArrayList<>();
                List<ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean> detailsBeans = new ArrayList<>();
                ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean oralScoreDetailsBean = new ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean();
                oralScoreDetailsBean.audio = dialogsBean.student_audio; //音频地址
                // Every reported row needs a resultBean, which processVoiceResult sets on grading.
                // The score is rounded, so 86.6 gives 87.
                oralScoreDetailsBean.mac_score = Math.round(dialogsBean.resultBean.score);
                oralScoreDetailsBean.star = dialogsBean.star;
                oralScoreDetailsBean.duration = dialogsBean.student_duration; //音频时间
                if (dialogsBean.resultBean.lines.size() > 0) {
                    oralScoreDetailsBean.integrity = Math.round(dialogsBean.resultBean.lines.get(0).integrity); //完整度分数
                    // Unlike integrity, which goes through Math.round, pronunciation is cast, so a
                    // fractional score such as 86.6 becomes 86.
                    oralScoreDetailsBean.pronunciation = (int) dialogsBean.resultBean.lines.get(0).pronunciation; //发音分数
                    // The key-word score is converted to a double through its string form.
                    oralScoreDetailsBean.key_standard_score = Double.parseDouble(String.valueOf(dialogsBean.resultBean.lines.get(0).keysStandardScore)); //关键词分数
                }
                List<String> keyWords = dialogsBean.jsgf_key_words;
                if (keyWords != null && keyWords.size() > 0) {
                    oralScoreDetailsBean.is_has_key_words = true; //关键词
                } else {
                    oralScoreDetailsBean.is_has_key_words = false;
                }
                detailsBeans.add(oralScoreDetailsBean);
                // oral_score_details is a list of lists. Each answer gets one inner list holding a
                // single detail.
                studentHomeworkAnswersBean.oral_score_details.add(detailsBeans);
                processResultBean.student_homework_answers.add(studentHomeworkAnswersBean);
            }
        }
        // 作答情况
        String studentAnswer = mGson.toJson(processResultBean);
        // The role "other" hands the answer to the web view service and closes this screen. Every
        // other role opens OralResultActivity and leaves this activity open.
        if (Utils.isStringEquals(OralQuestionManager.getInstance().getRole(), "other")) {
            IService webService = ServiceCenterManager.getService("webview");
            if (webService != null && !Utils.isStringEmpty(OralQuestionManager.getInstance().getLastUrl()) && !Utils.isStringEmpty(OralQuestionManager.getInstance().getExtraTag())) {
                Bundle bundle = new Bundle();
                String extraTag = OralQuestionManager.getInstance().getExtraTag();
                JSONObject extraObject = null;
                try {
                    // The extra tag must be a JSON object. If parsing fails, the exception is only
                    // printed and nothing is opened.
                    extraObject = new JSONObject(extraTag);
                    // The answer JSON is stored under "homework_result_data" together with the
                    // parsed extra object, before the web page is opened.
                    AnswerDataStore.put("homework_result_data", studentAnswer, extraObject);
                    bundle.putString("load_url", OralQuestionManager.getInstance().getLastUrl());
                    bundle.putString("load_params", extraObject.toString());
                    webService.openActivity(this, new PostMan("oralComm", bundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closes even when the service, last url or extra tag is missing, or the extra tag is
            // not valid JSON.
            if (!isFinishing()) {
                finish();
            }
        } else {
            Intent intent = new Intent(this, OralResultActivity.class);
            intent.putExtra("student_answer", studentAnswer);
            // Passes the same cache key used throughout this class, so the result screen can find
            // the cached state.
            intent.putExtra("question_cache_key", OralQuestionManager.getInstance().getCurrentStone().stone_id + "second");
            startActivity(intent);
        }
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    @NonNull
    protected InteractivePresenter createPresenter() {
        return new InteractivePresenterImpl(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_interactive_second;
    }

    @Override
    @NonNull
    protected InteractiveView createView() {
        return this;
    }

    /**
     * The bar runs in hundredths of a step so the change animates smoothly. With schedule 4 and
     * number going from 1 to 2, it moves from 100 to 200 out of 400.
     */
    private void updateProgress() {
        if (mData.isFinished) {
            mProgressBar.setMax(mData.schedule * 100);
            mScheduleText.setText(mData.schedule + "/" + mData.schedule);
            // A finished exercise always animates from empty to full and leaves lastProgress
            // untouched.
            animateProgress(mProgressBar, 0, mData.schedule * 100);
        } else {
            mProgressBar.setMax(mData.schedule * 100);
            mScheduleText.setText(mData.number + "/" + mData.schedule);
            animateProgress(mProgressBar, lastProgress * 100, mData.number * 100);
            lastProgress = mData.number;
            // When paused, the animator only waits, and onResume starts it.
            if (isResumed && progressAnimator != null) {
                progressAnimator.start();
            }
        }
    }

    private void showCompleteButton() {
        // completeAnimation is still null if this runs before initCompleteAnimation, as it can
        // from onDataRestored during the restore step in initViews.
        if (completeAnimation != null) {
            mCompleteLottie.setAnimation(completeAnimation);
        }
        mCompleteLottie.setVisibility(View.VISIBLE);
    }

    public void initCompleteAnimation() {
        // Slides the view up from 1.5 of its own height below its place over 500 ms. Fill-after
        // keeps it at the end position.
        completeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1.5f, Animation.RELATIVE_TO_SELF, 0f);
        completeAnimation.setDuration(500);
        completeAnimation.setFillAfter(true);
        completeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The Lottie playback starts only after the slide has finished.
                mCompleteLottie.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onNextClick(View view, int type) {
        // The bar hides at once, and the advance follows 1.1 seconds later through event 11002. It
        // carries no object, so the customId check in the handler always lets it through.
        mBottomBar.hide();
        if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
            // The logged event name depends on whether the stone type is
            // "SITUATIONAL_INTERACTION". The button's current label is logged with it.
            OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_next_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, String.valueOf(mBottomBar.getNextButton().getText()));
        } else {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_next_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, String.valueOf(mBottomBar.getNextButton().getText()));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11002));
            }
        }, 1100L);
    }

    @Override
    public void onBackPressed() {
        // An unfinished exercise asks for confirmation first. A finished one closes at once.
        if (!mData.isFinished) {
            exitDialog = OralCommonManager.createConfirmDialog(this, "口语交际还未完成，你确定要退出么？", new ActionCallback() {
                @Override
                public void onAction() {
                    exitDialog.dismiss();
                }
            }, new ActionCallback() {
                // Exit clears timer slot 3, so the elapsed time is dropped rather than submitted.
                @Override
                public void onAction() {
                    exitDialog.dismiss();
                    ConsumeTimer.clear(3);
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, true, "继续练习", "退出", new DialogInterface.OnCancelListener() {

                // Cancelling the dialog re-hides the system bars as well as dismissing it.
                @Override
                public void onCancel(DialogInterface dialog) {
                    statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
                    exitDialog.dismiss();
                }
            });
            exitDialog.show();
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.second_back) {
            // Ignored during a recording, while backEnabled is false.
            if (!backEnabled) {
                return;
            }
            if (!mData.isFinished) {
                onBackPressed();
                return;
            }
        } else if (view.getId() == R.id.complete_lottie) {
            if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_finish_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id);
            } else {
                OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_finish_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id);
            }
            // An unfinished exercise is submitted when the completion button is clicked. A
            // finished one falls through and just closes.
            if (!mData.isFinished) {
                submitAnswers();
                return;
            }
        } else {
            // Clicks on any other view do nothing.
            return;
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onDataLoaded(LocalSecondDialogBean data) {
        mData = data;
        // A finished exercise shows the full script. An unfinished one reveals only the row at
        // currentIndex, which is 0 on a fresh load.
        if (data.isFinished) {
            mAdapter.setDialogs(data.dialogs ,data.isFinished);
        } else {
            // With an empty script, nothing is shown or cached, though mData is still set.
            if (data.dialogs.size()>0){
                data.localDialogs.add(data.dialogs.get(currentIndex));
                mAdapter.setDialogs(data.localDialogs ,data.isFinished);
                String json = mGson.toJson(data);
                String cacheKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + "second";
                OralQuestionManager.getInstance().putAnswer(cacheKey, json);
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));

            }
        }
    }

    private void animateProgress(final ProgressBar progressBar, int startProgress, int endProgress) {
        // Builds a 1500 ms animator without starting it. Each call replaces the previous animator
        // in progressAnimator.
        progressAnimator = ValueAnimator.ofInt(startProgress, endProgress).setDuration(500 * 3);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((int) animation.getAnimatedValue());
            }
        });
    }

    /**
     * Packs the scores, already turned into strings, into a JSON object and logs it with the
     * sentence and voice URI. The event name depends on the stone type.
     */
    public void logRecordResult(String star, String fluency, String integrity, String keyStandardScore, String pronunciation, String duration, String exSentence, String voiceURI) {
        JSONObject object = new JSONObject();
        try {
            object.put("star", star);
            object.put("fluency", fluency);
            object.put("integrity", integrity);
            object.put("keyStandardScore", keyStandardScore);
            object.put("pronunciation", pronunciation);
            object.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_record_result", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, exSentence, voiceURI, object.toString());
        } else {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_record_result", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, exSentence,voiceURI, object.toString());
        }
    }

    @Override
    public void onDataRestored(LocalSecondDialogBean data) {
        mData = data;
        if (data != null) {
            if (data.localDialogs != null) {
                // Resumes on the last revealed row, because rows are revealed in script order.
                currentIndex = data.localDialogs.size() - 1;
                mBottomBar.getRecordPanel().reset();
                mAdapter.setDialogs(data.localDialogs ,data.isFinished);
            }
        }
        // Shows the completion button once every script row is revealed, unless the cached bar
        // label was "完成".
        if (data !=null && data.localDialogs !=null && data.dialogs !=null && data.localDialogs.size() ==  data.dialogs.size() && !data.isShowNextText) {
            showCompleteButton();
        }
    }



    @Override
    public void onEvaluateResult(String result) {
        // The recording lock is lifted before parsing, so the screen unlocks even when the result
        // reports failure or is not valid JSON.
        mRecyclerView.setTouchLocked(false);
        layoutManager.setScrollEnabled(true);
        mBottomBar.setRecording(false);
        backEnabled = true;
        loadingDialog.dismiss();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            // Only a result with success true is graded. Otherwise its errMsg is shown as a toast.
            if (jsonObject.getBoolean("success")) {
                InteractiveDialogueVoiceBean voiceBean = mGson.fromJson(result, InteractiveDialogueVoiceBean.class);
                if (voiceBean != null) {
                    processVoiceResult(voiceBean);
                }
            } else {
                OralCommonManager.showToast(jsonObject.getString("errMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRecordEnded(String result) {
        JSONObject jsonObject;
        boolean hadError = false;
        try {
            jsonObject = new JSONObject(result);
            // If the result is not valid JSON, hadError stays false and the loading dialog is
            // shown.
            hadError = jsonObject.optBoolean("recordHadError");
            recordSeconds = jsonObject.optLong("audioDuration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed recording undoes what onRecordStart locked and drops the duration, because no
        // evaluation result will come.
        if (hadError) {
            loadingDialog.dismiss();
            mRecyclerView.setTouchLocked(false);
            layoutManager.setScrollEnabled(true);
            mBottomBar.setRecording(false);
            backEnabled = true;
            recordSeconds = -1;
        } else {
            // Stays up until onEvaluateResult dismisses it.
            loadingDialog.show();
        }
    }

    @Override
    public void onBarTouched() {
        if (statusBarUtil != null) {
            statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        }
    }

    @Override
    public void onRecordStart() {
        // While recording, the list can be neither touched nor scrolled, and back is disabled. Any
        // playing audio stops.
        mRecyclerView.setTouchLocked(true);
        layoutManager.setScrollEnabled(false);
        mBottomBar.setRecording(true);
        backEnabled = false;
        AudioPlayManager.getInstance().stopAllAudio();
        // This class handles 111009 itself by reloading every attached video row.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(111009));
    }

    @Override
    public String getVoiceInfoJson() {
        String id = "";
        String jsgf = "";
        // Empty id and text are sent when currentIndex is past the end of the script.
        if (mData.dialogs.size() - 1 >= currentIndex && mData.dialogs.get(currentIndex) != null) {
            id = mData.dialogs.get(currentIndex).uuid;
            jsgf = mData.dialogs.get(currentIndex).jsgf;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("voiceText", jsgf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onHandleEvent(EventCenterManager.EventMessage message) {
        if (message == null) {
            return;
        }
        switch (message.mEvent) {
            case 11003: //获取视频状态
                // A video reporting "init" stops every other audio. For a finished exercise
                // nothing more is done.
                VideoPlayState videoPlayState = (VideoPlayState) message.mObject;
                if (videoPlayState.state.equals("init")) {
                    AudioPlayManager.getInstance().stopAllAudio();
                }
                if (mData.isFinished) {
                    break;
                }
                if (mData.localDialogs != null && mData.localDialogs.size() > 0) {
                    if (mData.localDialogs.get(mData.localDialogs.size() - 1).isPlay) {
                        if (videoPlayState.url.equals(mData.localDialogs.get(mData.localDialogs.size() - 1).content_video_url) && videoPlayState.state.equals("ended")) {

                        } else if (videoPlayState.url.equals(mData.localDialogs.get(mData.localDialogs.size() - 1).content_video_url) && videoPlayState.state.equals("error")) {

                        }
                    }
                }
                break;
            case 11002: //点击next按钮
                AudioPlayManager.getInstance().stopAllAudio();
                if (mData.isFinished) {
                    break;
                }
                // A non-empty actionId must match the current row's customId, or the event is
                // ignored. A null or empty one always passes.
                String actionId = (String) message.mObject;
                String currentCustomId = mData.dialogs.size() > currentIndex ? mData.dialogs.get(currentIndex).customId : "";

                if (!Utils.isStringEmpty(actionId) && !Utils.isStringEquals(actionId, currentCustomId)) {
                    break;
                }
                // Moves on first. Every branch below then treats currentIndex - 1 as the row just
                // passed.
                currentIndex++;
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    // Hint rows are revealed at once with the bar hidden, and nothing is cached
                    // here.
                    if (Utils.isStringEquals(mData.dialogs.get(currentIndex).item_type, "ITEM_VOICE_HINT")) {
                        mBottomBar.hide();
                        mData.isShowBar = false;
                        if (mData.localDialogs.size() - 1 >= currentIndex - 1) {
                            mData.localDialogs.get(currentIndex - 1).isPlay = false;
                        }
                        if (mData.dialogs.size() - 1 >= currentIndex) {
                            mData.localDialogs.add(mData.dialogs.get(currentIndex));
                        }
                        if (mData.localDialogs.size() - 1 >= currentIndex) {
                            mAdapter.addDialog(mData.localDialogs.get(currentIndex));
                        }
                        break;
                    }
                }
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    // Reaching a video or image row counts as one more step of progress.
                    if (Utils.isStringEquals(mData.dialogs.get(currentIndex).item_type, "ITEM_VIDEO") || Utils.isStringEquals(mData.dialogs.get(currentIndex).item_type, "ITEM_IMG")) {
                        mData.number = mData.number + 1;
                        updateProgress();
                    }
                }
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    // If the row just passed needs no answer (processVoiceResult clears the flag
                    // after grading), the next row is revealed, the bar's elapsed time is stored
                    // on the passed row, and the state is cached.
                    if (mData.dialogs.get(currentIndex - 1).required_answer == 0) {
                        mBottomBar.hide();
                        mData.isShowBar = false;
                        if (mData.localDialogs.size() - 1 >= currentIndex - 1) {
                            mData.localDialogs.get(currentIndex - 1).isPlay = false;
                        }
                        if (mData.localDialogs.size() - 1 >= currentIndex - 1) {
                            mData.localDialogs.get(currentIndex - 1).spendTime = mBottomBar.getSpendTime();
                        }
                        if (mData.dialogs.size() - 1 >= currentIndex) {
                            mData.localDialogs.add(mData.dialogs.get(currentIndex));
                        }
                        if (mData.localDialogs.size() - 1 >= currentIndex) {
                            mAdapter.addDialog(mData.localDialogs.get(currentIndex));
                        }
                        String json = mGson.toJson(mData);
                        String cacheKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + "second";
                        OralQuestionManager.getInstance().putAnswer(cacheKey, json);
                        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                        break;
                    }
                }
                if (mData.dialogs.size() - 1 >= currentIndex) {
                    // If the row just passed requires an answer, the bar opens to record for the
                    // row now at currentIndex. That row stays unrevealed until processVoiceResult
                    // grades it.
                    if (mData.dialogs.get(currentIndex - 1).required_answer == 1) {
                        mBottomBar.setNextEnabled(false);
                        if (mData.localDialogs.size() - 1 >= currentIndex - 1) {
                            mData.localDialogs.get(currentIndex - 1).isPlay = false;
                        }
                        if (mData.localDialogs.size() - 1 >= currentIndex - 1) {
                            mData.localDialogs.get(currentIndex - 1).required_answer = 0;
                        }
                        mRecyclerView.setTouchLocked(false);
                        mBottomBar.show();
                        if (mData.dialogs.size() - 1 >= currentIndex - 1) {
                            mBottomBar.setDialogId(mData.dialogs.get(currentIndex - 1).uuid);
                        }
                        if (mData.dialogs.size() - 1 >= currentIndex) {
                            mBottomBar.setTips(mData.dialogs.get(currentIndex).tips);
                        }
                        break;
                    }
                }
                // Past the last script row, progress is filled and finish_work is set, so the
                // completion button survives a restart.
                mData.number = mData.schedule;
                updateProgress();
                // Under the "完成" label, a 3-star last row gets the completion button. Otherwise
                // the answers are submitted right away.
                if (mBottomBar.getNextButton().getText().equals("完成")) {
                    mBottomBar.hide();
                    if (mData.localDialogs.size() - 1 >= currentIndex - 1) {
                        mData.localDialogs.get(currentIndex - 1).spendTime = mBottomBar.getSpendTime();
                    }
                    if (mData.localDialogs.size() - 1 >= currentIndex - 1 && mData.localDialogs.get(currentIndex - 1).star == 3) {
                        showCompleteButton();
                    } else {
                        submitAnswers();
                    }
                } else {
                    mBottomBar.hide();
                }
                // Stops the play flag on the last script row when it has been revealed.
                if (mData.localDialogs.size() - 1 >= mData.dialogs.size() - 1) {
                    mData.localDialogs.get(mData.dialogs.size() - 1).isPlay = false;
                }
                mData.isShowBar = false;
                mData.finish_work = true;
                if (!mBottomBar.getNextButton().getText().equals("完成")) {
                    showCompleteButton();
                }
                String json = mGson.toJson(mData);
                String cacheKey = OralQuestionManager.getInstance().getCurrentStone().stone_id + "second";
                OralQuestionManager.getInstance().putAnswer(cacheKey, json);
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                break;
            case 11007:
            // Either event code closes the screen.
            case 111008:
                if (!isFinishing()) {
                    finish();
                }
                break;
            case 111009:
                // Reloads only video rows currently attached to the list.
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof VideoDialogViewHolder) {
                        ((VideoDialogViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))).reload();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same five codes registered in initViews.
        EventCenterManager.deleteEventListener(11002, this);
        EventCenterManager.deleteEventListener(11003, this);
        EventCenterManager.deleteEventListener(111008, this);
        EventCenterManager.deleteEventListener(11007, this);
        EventCenterManager.deleteEventListener(111009, this);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Releases players for the video rows still attached before the activity is destroyed.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof VideoDialogViewHolder) {
                ((VideoDialogViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))).release();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mBottomBar.getRecordPanel() != null) {
            // Forwards permission results to the record panel.
            mBottomBar.getRecordPanel().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        isResumed = true;
        // Starts the pending progress animation. Each resume replays the last animator from its
        // start value.
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayManager.getInstance().stopAllAudio();
        if (mBottomBar != null) {
            // Any running recording is stopped when the activity leaves the foreground.
            mBottomBar.getRecordPanel().stopRecord();
        }
        // Reloads the video rows among the first childCount children that contain a video view.
        for (int i = 0; i < childCount; i++) {
            if(layoutManager!=null && layoutManager.getChildAt(i)!=null){
                if(layoutManager.getChildAt(i).findViewById(R.id.video_view)!=null){
                    if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof VideoDialogViewHolder) {
                        ((VideoDialogViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))).reload();
                    }
                }
            }
        }

    }

    private void playAudio(String url) {
        AudioPlayManager.getInstance().playAndStopPre("file:///android_asset/" + url);
    }

}
