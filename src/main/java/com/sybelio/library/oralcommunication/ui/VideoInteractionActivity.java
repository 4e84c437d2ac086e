/*
 * Runs an interactive video practice: a video plays, and at cue points listed in
 * interactiveBean.allList it pauses to show either a recording task ("record") or an answer choice
 * ("select"). Playback events from EventCenterManager (id 11003) drive the cues, the record panel
 * and presenter callbacks return a score, and handleVoiceResult turns that score into stars, retry
 * or resume. After each step the bean is saved as JSON through OralQuestionManager.putAnswer under
 * the current stone id, and initViews uses that saved bean to resume. When the video ends, a
 * ProcessResultBean is built from the record cues and goes either to a webview service or to
 * OralResultActivity. With hadFinished set, the same video replays and shows stored results at
 * each record cue, without timing or submitting.
 */
package com.sybelio.library.oralcommunication.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sybelio.exoplayer.AnswerDataStore;
import com.sybelio.library.base.contract.OralPresenter;
import com.sybelio.library.base.contract.OralView;
import com.sybelio.library.base.presenter.PictureBookPresenter;
import com.sybelio.library.oral.timer.ConsumeTimer;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.utils.Utils;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueVoiceBean;
import com.sybelio.library.oralcommunication.bean.LocalVideoInteractiveBean;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.bean.VideoPlayBean;
import com.sybelio.library.oralcommunication.bean.VideoPlayState;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.customview.AudioImgView;
import com.sybelio.library.oralcommunication.customview.InteractiveBottomBar;
import com.sybelio.library.oralcommunication.customview.RatingBar;
import com.sybelio.library.oralcommunication.customview.RecordPanelLayout;
import com.sybelio.library.oralcommunication.customview.TopStarView;
import com.sybelio.library.oralcommunication.customview.VideoAnswerView;
import com.sybelio.library.oralcommunication.customview.popwin.SmartPopupWindow;
import com.sybelio.library.oralcommunication.customview.video.OralVideoController;
import com.sybelio.library.oralcommunication.customview.video.OralVideoPlayerView;
import com.sybelio.library.oralcommunication.customview.video.VideoEndListener;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.service.IService;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;
import com.sybelio.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：视频跟读练习
 */
public class VideoInteractionActivity extends OralMVPActivity<OralPresenter, OralView> implements OralView
        , EventCenterManager.OnHandleEventListener, RecordPanelLayout.RecordCallback, View.OnClickListener
        , VideoAnswerView.AnswerListener, InteractiveBottomBar.BottomBarActionListener, ActionCallback, InteractiveBottomBar.BottomBarCallback {

    /**
     * Shared JSON codec, used both to save the bean as progress and to serialize the final
     * ProcessResultBean and the resume position.
     */
    private Gson gson;
    /**
     * Holds the cue list plus resume state (index, end_time, isNextTag, isAgain, starNumber,
     * videoLyBtn). It is replaced by onBeanLoaded or updateBean and is saved again after every
     * step.
     */
    private LocalVideoInteractiveBean interactiveBean;
    private OralVideoPlayerView videoPlayerView;
    private VideoAnswerView answerView;
    private InteractiveBottomBar bottomBar;
    private TopStarView topStarView;
    /**
     * Starts at -1 so that the first reported second, including 0, is never mistaken for a repeat
     * of an earlier one.
     */
    private long lastPlayTime = -1;
    /**
     * Points one past the cue now on screen: a cue at position i fires by raising this to i + 1,
     * so most handlers read the active cue as currentIndex - 1.
     */
    private int currentIndex = 0;
    private ImageView subjectArrow;
    private ImageView exampleIcon;
    private LinearLayout videoLayout;
    private RatingBar ratingBar;
    private ImageView backButton;
    private AudioImgView playRecordView;
    private FrameLayout bgVideoLayout;
    private View popView;
    private SmartPopupWindow.PopupBuilder popupWindow;
    private TextView popContentText;
    private AudioImgView popVoiceView;
    private ImageView popTranslateImage;
    private Dialog loadingDialog, resultDialog, exitDialog;
    private VideoPlayBean videoPlayBean;
    /**
     * Tracks whether the example popup is open, so the example icon can toggle it and swap its
     * image.
     */
    private boolean exampleShown = false;
    /**
     * Keeps the last computed star value; if a voice result has no result object,
     * handleVoiceResult reuses the previous value.
     */
    private int starScore;
    /**
     * Set by onBeanLoaded when saved progress is restored. The first record cue after restore
     * consumes it once, so the saved again-mode survives.
     */
    private boolean beanLoaded = false;
    /**
     * Read once from the "had_finished" extra; true switches the screen into replay mode: no
     * timer, no submission, and result dialogs in place of tasks.
     */
    private boolean hadFinished = false;
    private OralVideoController videoPlayerController;
    /**
     * Gates onClick. It is cleared while recording and evaluating, so taps on the subject arrow,
     * the example icon and the back icon are ignored.
     */
    private boolean operable = true;
    /**
     * False while the video is held at a cue; the exit dialog's "continue" actions restart
     * playback only when this is true.
     */
    private boolean nextEnabled = true;
    /**
     * Gates onNextClick. It is cleared in onRecordStart and set again on each evaluation outcome,
     * so Next cannot skip a recording still being scored.
     */
    private boolean actionEnabled = true;

    @Override
    public void onHandleEvent(EventCenterManager.EventMessage msg) {
        if (msg == null) {
            return;
        }
        switch (msg.mEvent) {

            // 视频播放状态回调
            case 11003:
                // Events for other URLs or states fall through both checks below without effect.
                VideoPlayState videoPlayState = (VideoPlayState) msg.mObject;
                if (videoPlayState == null) return;
                // 判断应该显示录音view还是下一跳按钮
                if (videoPlayState.url.equals(interactiveBean.video_url) && videoPlayState.state.equals("playing")) {
                    // 避免重复设值
                    if (videoPlayState.currentTime != lastPlayTime) {
                        // The bounds check stops cue matching once every cue has fired, so later
                        // seconds do nothing until currentIndex is reset.
                        if (interactiveBean.allList != null && currentIndex < interactiveBean.allList.size() && currentIndex >= 0) {
                            // The match is exact: a cue whose time_point is 12000 fires only when
                            // an event reports currentTime 12. Raising currentIndex first means
                            // the active cue is read as currentIndex - 1 from here on.
                            if (videoPlayState.currentTime == (interactiveBean.allList.get(currentIndex).time_point / 1000)) {
                                currentIndex++;
                                if (!hadFinished) {
                                    // 录音或者选择题
                                    if (interactiveBean.allList.get(currentIndex - 1).content_type.equals("record")) {
                                        // Playback is blocked and paused here. The flags saved
                                        // below record that this cue is still open (isNextTag
                                        // false) and where to resume.
                                        nextEnabled = false;
                                        // 停止并禁止播放
                                        videoPlayerView.setPlayEnabled(false);
                                        videoPlayerController.pause();
                                        interactiveBean.isNextTag = false;
                                        interactiveBean.index = currentIndex - 1;
                                        // end_time is the cue second itself. A restore resumes
                                        // from here, and the cue fires again only if that second
                                        // is reported again.
                                        interactiveBean.end_time = Integer.parseInt(String.valueOf(videoPlayState.currentTime));
                                        if (!beanLoaded) {
                                            interactiveBean.isAgain = "false";
                                            bottomBar.setAgainMode(false);
                                        } else {
                                            // 从缓存恢复进度时跳过一次
                                            beanLoaded = false;
                                        }
                                        // Fills the record UI from the cue: tips, the answer view,
                                        // the example text and audio for the popup, and the dialog
                                        // id for the record panel.
                                        bottomBar.setTips(interactiveBean.allList.get(currentIndex - 1).tips);
                                        answerView.setVisibility(View.VISIBLE);

                                        bgVideoLayout.setBackgroundColor(Color.parseColor("#33000000"));
                                        answerView.setData(interactiveBean.allList.get(currentIndex - 1));


                                        if (interactiveBean.allList.get(currentIndex - 1).example != null) {
                                            popContentText.setText(interactiveBean.allList.get(currentIndex - 1).example);
                                            popVoiceView.setLogInfo("VideoInteractionExampleAudio", "", interactiveBean.allList.get(currentIndex - 1).example);
                                        }
                                        if (interactiveBean.allList.get(currentIndex - 1).example_audio != null) {
                                            popVoiceView.setAudioUrl(interactiveBean.allList.get(currentIndex - 1).example_audio);

                                        }
                                        subjectArrow.setImageResource(R.drawable.blue_arrow_up);
                                        subjectArrow.setVisibility(View.VISIBLE);
                                        exampleIcon.setVisibility(View.GONE);
                                        backButton.setVisibility(View.VISIBLE);
                                        bottomBar.showRecordPanel();
                                        bottomBar.setDialogId(interactiveBean.allList.get(currentIndex - 1).uuid);
                                        // Progress is saved the moment the record cue opens, so
                                        // leaving now resumes at this cue. The key is the current
                                        // stone id.
                                        String json = gson.toJson(interactiveBean);
                                        String key = "" + OralQuestionManager.getInstance().getCurrentStone().stone_id;
                                        OralQuestionManager.getInstance().putAnswer(key, json);
                                    } else if (interactiveBean.allList.get(currentIndex - 1).content_type.equals("select")) {
                                        // A select cue is set up like a record cue but hides the
                                        // record panel. Its end_time is one second before the cue,
                                        // so on restore the resumed play reaches the cue second
                                        // again and reopens it.
                                        nextEnabled = false;
                                        interactiveBean.index = currentIndex - 1;
                                        interactiveBean.end_time = Integer.parseInt(String.valueOf(videoPlayState.currentTime - 1));
                                        interactiveBean.isNextTag = false;
                                        backButton.setVisibility(View.VISIBLE);
                                        videoPlayerView.setPlayEnabled(false);
                                        videoPlayerController.pause();
                                        bottomBar.setAgainMode(false);
                                        bottomBar.hideRecordPanel();
                                        bottomBar.setTips(interactiveBean.allList.get(currentIndex - 1).tips);
                                        subjectArrow.setImageResource(R.drawable.blue_arrow_up);
                                        subjectArrow.setVisibility(View.VISIBLE);
                                        answerView.setVisibility(View.VISIBLE);
                                        answerView.setData(interactiveBean.allList.get(currentIndex - 1));
                                        bgVideoLayout.setBackgroundColor(Color.parseColor("#33000000"));

                                    }
                                } else {
                                    // In replay mode only record cues react; select cues pass by
                                    // without pausing.
                                    if (interactiveBean.allList.get(currentIndex - 1).content_type.equals("record")) {
                                        int star = interactiveBean.allList.get(currentIndex - 1).star;

                                        String studentAudio = interactiveBean.allList.get(currentIndex - 1).student_audio;
                                        dimBackground();
                                        interactiveBean.isNextTag = false;
                                        videoPlayerView.setPlayEnabled(false);
                                        // Shows the stored star and student audio. The activity
                                        // itself is passed as one callback (its onAction resumes
                                        // playback). The anonymous one dismisses and calls
                                        // onBackPressed, which in replay mode finishes at once.
                                        // Cancelling the dialog stops audio and resumes, like
                                        // onAction.
                                        resultDialog = OralCommonManager.createTwoButtonDialog(this, star, studentAudio, "Next", this,
                                                new ActionCallback() {
                                                    @Override
                                                    public void onAction() {
                                                        resultDialog.dismiss();
                                                        onBackPressed();
                                                    }
                                                }
                                                , new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        AudioPlayManager.getInstance().stopAllAudio();
                                                        videoPlayerController.start();
                                                        resetBackground();
                                                        videoPlayerView.setPlayEnabled(true);
                                                    }
                                                });
                                        resultDialog.show();
                                        // Pause is issued after show, so the dialog is already up
                                        // when the video stops.
                                        videoPlayerController.pause();
                                    }
                                }
                            }
                        }
                    }
                    // Updated after every playing event for this URL, matched or not, so a
                    // repeated event for the same second is skipped above.
                    lastPlayTime = videoPlayState.currentTime;
                }

                if (videoPlayState.url.equals(interactiveBean.video_url) && videoPlayState.state.equals("ended")) {
                    if (!hadFinished) {
                        // isEnd guards against a second ended event building and submitting the
                        // result twice.
                        if (!interactiveBean.isEnd) {
                            interactiveBean.isEnd = true;
                            if (!hadFinished) {
                                ConsumeTimer.stop(2);
                            }
                            // The submission takes lesson, stage and unit ids from
                            // OralQuestionManager, the elapsed time from timer slot 2 (stopped
                            // just above), and stone id and type from packageInfoBean when
                            // present.
                            ProcessResultBean processResultBean = new ProcessResultBean();
                            processResultBean.homework_id = OralQuestionManager.getInstance().getLessonId();
                            processResultBean.objective_config_type = OralQuestionManager.getInstance().getStage();
                            processResultBean.learning_type = OralQuestionManager.getInstance().getUnitId();
                            processResultBean.consume_time = ConsumeTimer.getConsumeTime(2);
                            if (interactiveBean != null && interactiveBean.packageInfoBean != null) {
                                processResultBean.stone_id = interactiveBean.packageInfoBean.stone_id;
                                processResultBean.stone_type = interactiveBean.packageInfoBean.stone_type;
                            }
                            processResultBean.voice_engine_type = "Vox17";
                            processResultBean.sentence_type = 0;
                            processResultBean.student_homework_answers = new ArrayList<>();
                            // Only record cues produce answers. Each answer wraps one detail bean
                            // in a list, and that list is added to oral_score_details, so each
                            // record cue gives exactly one inner list with one entry.
                            for (int i = 0; i < interactiveBean.allList.size(); i++) {
                                if (interactiveBean.allList.get(i).content_type.equals("record")) {
                                    ProcessResultBean.StudentHomeworkAnswersBean studentHomeworkAnswers = new ProcessResultBean.StudentHomeworkAnswersBean();
                                    studentHomeworkAnswers.dialog_id = interactiveBean.allList.get(i).uuid;
                                    studentHomeworkAnswers.duration_milliseconds = interactiveBean.allList.get(i).spendTime;
                                    studentHomeworkAnswers.oral_score_details = new ArrayList<>();
                                    List<ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean> list = new ArrayList<>();
                                    ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean oralScoreDetailsBean = new ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean();
                                    oralScoreDetailsBean.audio = interactiveBean.allList.get(i).student_audio;
                                    if (interactiveBean != null
                                            && interactiveBean.allList.get(i).interactiveDialogueVoiceBean != null
                                            && interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result != null) {
                                        // The float score is cast to int, which truncates: 87.9
                                        // becomes 87. Cues never scored keep the bean's defaults
                                        // for these metrics.
                                        oralScoreDetailsBean.mac_score = (int) interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.score;
                                    }
                                    oralScoreDetailsBean.star = interactiveBean.allList.get(i).star;
                                    oralScoreDetailsBean.duration = interactiveBean.allList.get(i).student_duration;
                                    if (interactiveBean != null && interactiveBean.allList.get(i).interactiveDialogueVoiceBean != null && interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result != null
                                            && interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.lines != null && interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.lines.size() > 0) {
                                        // Integrity, pronunciation and the key-word score come
                                        // from the first line of the result only; results without
                                        // lines leave them unset.
                                        oralScoreDetailsBean.integrity = (int) interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.lines.get(0).integrity;
                                        oralScoreDetailsBean.pronunciation = (int) interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.lines.get(0).pronunciation;
                                    }
                                    if (interactiveBean != null && interactiveBean.allList.get(i).interactiveDialogueVoiceBean != null && interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result != null
                                            && interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.lines != null && interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.lines.size() > 0) {
                                        oralScoreDetailsBean.key_standard_score = Double.parseDouble(String.valueOf(interactiveBean.allList.get(i).interactiveDialogueVoiceBean.result.lines.get(0).keysStandardScore));
                                    }
                                    // Marks whether the cue defines key words, which matches the
                                    // -1 key-score rule in handleVoiceResult.
                                    if (interactiveBean.allList.get(i).jsgf_key_words != null && interactiveBean.allList.get(i).jsgf_key_words.size() > 0) {
                                        oralScoreDetailsBean.is_has_key_words = true;
                                    } else {
                                        oralScoreDetailsBean.is_has_key_words = false;
                                    }
                                    list.add(oralScoreDetailsBean);
                                    studentHomeworkAnswers.oral_score_details.add(list);
                                    processResultBean.student_homework_answers.add(studentHomeworkAnswers);
                                }
                            }
                            String answerString = gson.toJson(processResultBean);
                            // For the "other" role the result is not shown here. It is stored in
                            // AnswerDataStore and the webview service opens the last URL with the
                            // extra tag as params. The screen finishes even when the service, the
                            // URL or the tag is missing, or when parsing fails.
                            if (Utils.isStringEquals(OralQuestionManager.getInstance().getRole(), "other")) {
                                IService iService = ServiceCenterManager.getService("webview");
                                if (iService != null && !Utils.isStringEmpty(OralQuestionManager.getInstance().getLastUrl()) && !Utils.isStringEmpty(OralQuestionManager.getInstance().getExtraTag())) {
                                    Bundle bundle = new Bundle();
                                    JSONObject params = null;
                                    try {
                                        // A malformed extra tag throws here, before the data is
                                        // stored or the activity opened, and is only logged.
                                        params = new JSONObject(OralQuestionManager.getInstance().getExtraTag());
                                        AnswerDataStore.put("homework_result_data", answerString, params);
                                        bundle.putString("load_url", OralQuestionManager.getInstance().getLastUrl());
                                        bundle.putString("load_params", params.toString());
                                        iService.openActivity(this, new PostMan("oralComm", bundle));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!isFinishing()) {
                                    finish();
                                }
                                return;
                            }
                            // The default path hands the serialized result to OralResultActivity
                            // in landscape. The break leaves the switch, so the replay reset below
                            // is skipped.
                            Intent intent = new Intent(this, OralResultActivity.class);
                            intent.putExtra("student_answer", answerString);
                            intent.putExtra("key_screen_mode", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            // The cache key is the stone id, the same key that putAnswer uses
                            // during practice.
                            intent.putExtra("question_cache_key", "" + OralQuestionManager.getInstance().getCurrentStone().stone_id);
                            startActivity(intent);
                            break;
                        }
                    }
                    // In replay mode the end of the video rewinds the cue pointer, so a replay
                    // from the start finds every cue again.
                    if (hadFinished) {
                        currentIndex = 0;
                    }

                }
                break;
            // 收到关闭事件时结束页面
            case 11007:
            case 111008:
                // Guarded so a close event arriving while the activity is already finishing does
                // not call finish again.
                if (!isFinishing()) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void playAssetAudio(String fileName) {
        String audioURL = "file:///android_asset/" + fileName;
        AudioPlayManager.getInstance().playAndStopPre(audioURL);
    }

    @Override
    protected void initViews() {
        // Listens for the same three event ids that onDestroy removes.
        EventCenterManager.addEventListener(11003, this);
        EventCenterManager.addEventListener(11007, this);
        EventCenterManager.addEventListener(111008, this);
        loadingDialog = OralCommonManager.createLoadingDialog(this, "");
        videoPlayerView = findView(R.id.video_view);
        videoPlayerView.setMode(OralVideoPlayerView.MODE_PRACTICE);
        answerView = findView(R.id.answer_view);
        bottomBar = findView(R.id.interactive_bottom);
        bottomBar.hideRecordPanel();
        bottomBar.getRecordPanel().setRecordCallback(this);
        topStarView = findView(R.id.top_star);
        subjectArrow = findView(R.id.video_subject);
        exampleIcon = findView(R.id.video_example);
        exampleIcon.setVisibility(View.GONE);
        videoLayout = findView(R.id.video_ly);
        ratingBar = findView(R.id.video_ratingbar);
        backButton = findView(R.id.img_back);
        backButton.setVisibility(View.GONE);
        playRecordView = findView(R.id.video_play_record);
        playRecordView.setLogInfo("VideoInteractionMyAudio", "", "");
        bgVideoLayout = findView(R.id.bg_video);
        // The example popup is inflated once and reused. Its text, voice and translate views are
        // filled per cue by the event handler and the touch listener.
        popView = LayoutInflater.from(this).inflate(R.layout.layout_view_video_pop, null, false);
        popContentText = popView.findViewById(R.id.pop_content);
        popVoiceView = popView.findViewById(R.id.pop_voice);
        popTranslateImage = popView.findViewById(R.id.pop_character_translate);
        popupWindow = SmartPopupWindow.PopupBuilder.create(this, popView);
        // Outside taps do not close the popup; it closes only through explicit dismiss calls.
        popupWindow.setOutsideTouchDismiss(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Every dismissal resets the example icon, collapses the answer view if it is
            // expanded, stops the example audio and logs the event.
            @Override
            public void onDismiss() {
                exampleIcon.setImageResource(R.drawable.interactive_second_analysis);
                updateSubjectArrow();
                popVoiceView.stop();
                OralCommonManager.logEvent("m_cm7nIMez", "OC_video_practice_example_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, answerView.getTitle(), "展示");
            }
        });
        hadFinished = getIntent().getBooleanExtra("had_finished", false);
        // 已经做过不要计时了
        if (!hadFinished) {
            // Timer slot 2 is the same slot stopped at video end and cleared by the exit dialog.
            ConsumeTimer.start(2);
        }
        gson = GsonUtils.getGsson();
        // Any reset runs before loading, so loadData sees the cleared progress. Both casts rely on
        // createPresenter returning a PictureBookPresenter.
        if (OralQuestionManager.getInstance().needResetProgress()) {
            ((PictureBookPresenter) presenter).resetProgress();
        }
        // The check below assumes the presenter delivers the bean through onBeanLoaded or
        // updateBean before loadData returns. Otherwise the error toast is shown, no listeners are
        // set and playback never starts.
        if (interactiveBean == null) {
            ((PictureBookPresenter) presenter).loadData(getIntent());
        }
        // The controller is created whether or not a bean exists, so onPause and onDestroy can
        // always use it.
        videoPlayerController = new OralVideoController(this, videoPlayerView);
        if (interactiveBean != null && interactiveBean.video_url != null) {
            videoPlayerController.setUrl(interactiveBean.video_url);
            // Replay mode always starts from the beginning; saved progress is ignored.
            if (hadFinished) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoInteractionActivity.this.isFinishing()) return;
                        videoPlayerController.start();
                    }
                }, 500);
            } else {
                if (beanLoaded) {
                    // Resuming from saved progress seeks to the saved end_time and restores again
                    // mode, stars and the retry layout, then starts playback half a second later.
                    videoPlayBean = new VideoPlayBean();
                    videoPlayBean.startTime = interactiveBean.end_time;
                    videoPlayBean.endTime = 0;
                    videoPlayBean.volume = 10;
                    videoPlayerController.playFrom(gson.toJson(videoPlayBean));
                    if (interactiveBean.isAgain.equals("true")) {
                        bottomBar.setAgainMode(true);
                    } else {
                        bottomBar.setAgainMode(false);
                    }
                    if (interactiveBean.starNumber != -1) {
                        ratingBar.setRating(interactiveBean.starNumber);
                    }
                    // videoLyBtn marks that a scored attempt is waiting for retry or Next. In that
                    // state the retry layout is shown and new recording is disabled.
                    if (interactiveBean.videoLyBtn) {
                        videoLayout.setVisibility(View.VISIBLE);
                        bottomBar.getRecordPanel().setRecordEnabled(false);
                    } else {
                        bottomBar.getRecordPanel().setRecordEnabled(true);
                        videoLayout.setVisibility(View.GONE);
                    }
                    // currentIndex still equals the saved index here, so this reads the stored
                    // recording of the cue that was open.
                    if (currentIndex >= 0 && interactiveBean.allList.size() - 1 >= currentIndex && interactiveBean.allList.get(currentIndex).student_audio != null) {
                        playRecordView.setAudioUrl(interactiveBean.allList.get(currentIndex).student_audio);
                    }
                    // A saved step that was passed (isNextTag) moves the pointer past that cue, so
                    // it does not fire again.
                    if (interactiveBean.isNextTag) {
                        currentIndex++;
                    }
                    // Each delayed start checks isFinishing, so a screen closed within the 500 ms
                    // delay does not restart playback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (VideoInteractionActivity.this.isFinishing()) return;
                            videoPlayerController.start();
                        }
                    }, 500);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (VideoInteractionActivity.this.isFinishing()) return;
                            videoPlayerController.start();
                        }
                    }, 500);
                }
            }
            setListeners();
            // The current stone id is announced on the event bus once a valid video URL has been
            // set up.
            EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
        } else {
            OralCommonManager.showToast("视频路径错误啦。。。");
        }
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setListeners() {
        answerView.setAnswerListener(this);
        subjectArrow.setOnClickListener(this);
        exampleIcon.setOnClickListener(this);
        bottomBar.setActionListener(this);
        bottomBar.setCallback(this);
        backButton.setOnClickListener(this);
        // Holding the translate icon swaps the popup text to example_trans; releasing or
        // cancelling swaps back to example and logs the event. Returning false leaves the event
        // unconsumed.
        popTranslateImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1 && interactiveBean.allList.get(currentIndex - 1).example_trans != null) {
                        popContentText.setText(interactiveBean.allList.get(currentIndex - 1).example_trans);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1 && interactiveBean.allList.get(currentIndex - 1).example != null) {
                        popContentText.setText(interactiveBean.allList.get(currentIndex - 1).example);
                        OralCommonManager.logEvent("m_cm7nIMez", "OC_video_practice_exampletrans_click", OralQuestionManager.getInstance().getLessonId()
                                , OralQuestionManager.getInstance().getCurrentStone().stone_id, interactiveBean.allList.get(currentIndex - 1).example);

                    }
                }
                return false;
            }
        });
        // The player's exit goes through the exit confirmation during practice and finishes
        // directly in replay mode.
        videoPlayerView.setVideoEndListener(new VideoEndListener() {
            @Override
            public void onExit() {
                if (!hadFinished) {
                    onBackPressed();
                } else {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Hides the subject arrow, the retry layout and the example icon, but not the answer view or
     * the overlay.
     */
    public void hideAnswerViews() {
        subjectArrow.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        exampleIcon.setVisibility(View.GONE);
    }

    /**
     * Clears the overlay colour and hides the back icon; used when playback resumes after a
     * dialog.
     */
    public void resetBackground() {
        backButton.setVisibility(View.GONE);
        bgVideoLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Applies the same overlay colour that cue handling uses, and also hides the back icon.
     */
    public void dimBackground() {
        backButton.setVisibility(View.GONE);
        bgVideoLayout.setBackgroundColor(Color.parseColor("#33000000"));
    }

    /**
     * Acts only when the answer view is expanded: it toggles it and sets the arrow image to match
     * the new state. A collapsed view is left as it is.
     */
    public void updateSubjectArrow() {
        if (!answerView.isExpanded()) return;
        answerView.toggle();
        if (answerView.isExpanded()) {
            subjectArrow.setImageResource(R.drawable.blue_arrow_up);
        } else {
            subjectArrow.setImageResource(R.drawable.video_subject_right);
        }
    }

    @Override
    public void onAction() {
        AudioPlayManager.getInstance().stopAllAudio();
        resultDialog.dismiss();
        videoPlayerController.start();
        resetBackground();
        videoPlayerView.setPlayEnabled(true);
    }

    @Override
    public void onNextClick(View v, int tag) {
        if (!actionEnabled) {
            return;
        }
        OralCommonManager.logEvent("m_cm7nIMez", "OC_video_practice_next_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, bottomBar.getNextButton().getText() + "");
        nextEnabled = true;
        interactiveBean.videoLyBtn = false;
        // Adding 2 seconds moves the resume point past the cue. A record cue saved at second 12
        // becomes 14, and isNextTag makes a restore advance currentIndex as well.
        interactiveBean.end_time = interactiveBean.end_time + 2;
        interactiveBean.isNextTag = true;
        interactiveBean.isAgain = "false";
        String json = gson.toJson(interactiveBean);
        String key = "" + OralQuestionManager.getInstance().getCurrentStone().stone_id;
        OralQuestionManager.getInstance().putAnswer(key, json);
        hideAnswerViews();
        exampleShown = false;
        exampleIcon.setImageResource(R.drawable.interactive_second_analysis);
        popupWindow.dismiss();
        answerView.setVisibility(View.GONE);
        bgVideoLayout.setBackgroundColor(Color.TRANSPARENT);
        backButton.setVisibility(View.GONE);
        bottomBar.hideRecordPanel();
        // spendTime is read from the bottom bar only while a cue is active.
        if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1) {
            if (currentIndex != 0) {
                interactiveBean.allList.get(currentIndex - 1).spendTime = bottomBar.getSpendTime();
            }

        }

        videoPlayerView.setPlayEnabled(true);
        videoPlayerController.start();
    }

    /**
     * Turns an evaluation into stars, stores the attempt on the active cue, reports it, and after
     * one second applies the outcome: resume at 3 or more stars, retry UI at 2, example popup
     * below 2.
     */
    public void handleVoiceResult(final InteractiveDialogueVoiceBean voiceResult) {
        if (voiceResult != null && voiceResult.result != null) {
            float keyStandardScore = 0;
            float integrity = 0;
            float pronunciation = 0;
            // The key-word score is used only when the active cue has key words. Otherwise -1 is
            // passed to the star calculation in place of a score. A result without lines (e.g. a
            // silent recording) keeps the scores at 0.
            if (voiceResult.result.lines.size() == 0) {
                keyStandardScore = 0;
            } else if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1 && interactiveBean.allList.get(currentIndex - 1).jsgf_key_words != null && interactiveBean.allList.get(currentIndex - 1).jsgf_key_words.size() > 0) {
                keyStandardScore = voiceResult.result.lines.get(0).keysStandardScore;
                integrity = voiceResult.result.lines.get(0).integrity;
                pronunciation = voiceResult.result.lines.get(0).pronunciation;
            } else {
                keyStandardScore = -1;
                integrity = voiceResult.result.lines.get(0).integrity;
                pronunciation = voiceResult.result.lines.get(0).pronunciation;

            }
            // The three scores go to OralQuestionManager.getStarByScores, which maps them to a
            // star count.
            starScore = OralQuestionManager.getInstance().getStarByScores(keyStandardScore, integrity, pronunciation);
        }
        bottomBar.getRecordPanel().setRecordEnabled(false);
        topStarView.setStar(starScore);
        topStarView.show();
        // Two stars or more play the right-answer sound and fewer play the wrong one. Both are
        // bundled assets played through playAssetAudio.
        if (starScore >= 3 || starScore == 2) {
            playAssetAudio("right_answer.mp3");
        } else if (starScore < 2) {
            playAssetAudio("wrong_answer.mp3");
        }
        ratingBar.setRating(starScore);
        String audioUrl = "";
        if (voiceResult != null && voiceResult.result != null) {
            audioUrl = voiceResult.result.voiceURI;
        }
        // An empty URL is set when there is no result, which clears the previous recording from
        // the player view.
        playRecordView.setAudioUrl(audioUrl);
        if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1) {
            // The attempt is kept on the active cue, so the final submission and replay mode can
            // read its audio, score and star.
            interactiveBean.allList.get(currentIndex - 1).student_audio = audioUrl;
            interactiveBean.allList.get(currentIndex - 1).interactiveDialogueVoiceBean = voiceResult;
            interactiveBean.allList.get(currentIndex - 1).star = starScore;
        }
        float startTime = 0;
        float endTime = 0;
        float duration = 0;
        if (voiceResult != null && voiceResult.result != null && voiceResult.result.lines.size() > 0) {
            startTime = voiceResult.result.lines.get(0).begin;
            endTime = voiceResult.result.lines.get(0).end;
        }
        // Duration is the first line's end minus its begin, times 1000. Begin 0.4 and end 2.9 give
        // 2.5, stored as 2500. Without lines both stay 0.
        duration = endTime - startTime;
        long voiceDuration = (long) (duration * 1000);
        if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1) {
            interactiveBean.allList.get(currentIndex - 1).student_duration = voiceDuration;
        }
        if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1) {
            if (interactiveBean.allList.get(currentIndex - 1).isAgain) {
                exampleIcon.setVisibility(View.VISIBLE);
                interactiveBean.allList.get(currentIndex - 1).isAgain = true;
            }
        }

        if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1) {
            // Reporting needs the first result line for fluency and the other metrics, so lineless
            // results are not logged.
            if (voiceResult != null && voiceResult.result != null && voiceResult.result.lines.size() > 0) {
                reportRecordResult(starScore + "", voiceResult.result.lines.get(0).fluency + "",
                        voiceResult.result.lines.get(0).integrity + "",
                        voiceResult.result.lines.get(0).keysStandardScore + "",
                        voiceResult.result.lines.get(0).pronunciation + "", duration + "",
                        interactiveBean.allList.get(currentIndex - 1).example, voiceResult.result.voiceURI);
            }
        }

        // The one-second delay keeps the star view on screen before the outcome is applied. The
        // isFinishing check skips all of it if the screen is closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VideoInteractionActivity.this.isFinishing()) return;
                // At 3 or more stars the cue is closed like onNextClick: task UI hidden, spendTime
                // taken, marked passed, resume point moved 2 seconds, and playback restarted.
                if (starScore >= 3) {
                    topStarView.hide();
                    nextEnabled = true;
                    answerView.setVisibility(View.GONE);
                    bgVideoLayout.setBackgroundColor(Color.TRANSPARENT);
                    videoLayout.setVisibility(View.GONE);
                    hideAnswerViews();
                    backButton.setVisibility(View.GONE);
                    bottomBar.hideRecordPanel();
                    interactiveBean.isAgain = "false";
                    if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1) {
                        interactiveBean.allList.get(currentIndex - 1).spendTime = bottomBar.getSpendTime();
                    }
                    interactiveBean.videoLyBtn = false;
                    interactiveBean.index = currentIndex - 1;
                    interactiveBean.isNextTag = true;
                    interactiveBean.end_time = interactiveBean.end_time + 2;
                    // 恢复
                    videoPlayerView.setPlayEnabled(true);
                    videoPlayerController.start();
                } else if (starScore == 2) {
                    exampleIcon.setVisibility(View.VISIBLE);
                    exampleIcon.setImageResource(R.drawable.interactive_second_analysis);
                    interactiveBean.starNumber = starScore;
                    answerView.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.VISIBLE);
                    topStarView.hide();
                    bottomBar.setAgainMode(true);
                    interactiveBean.videoLyBtn = true;
                    if (interactiveBean.isAgain.equals("false")) {
                        interactiveBean.isAgain = "true";
                    }
                } else if (starScore < 2) {
                    exampleIcon.setVisibility(View.VISIBLE);
                    topStarView.hide();
                    answerView.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.VISIBLE);
                    interactiveBean.videoLyBtn = true;
                    exampleShown = true;
                    exampleIcon.setImageResource(R.drawable.blue_arrow_up);
                    popupWindow.getPopupWindow().showAtAnchorView(exampleIcon, SmartPopupWindow.VERTICAL_ABOVE, SmartPopupWindow.HORIZONTAL_CENTER, -10, 0);
                    updateSubjectArrow();
                    popVoiceView.play();
                    if (interactiveBean.isAgain.equals("false")) {
                        interactiveBean.isAgain = "true";
                        bottomBar.setAgainMode(false);
                    } else {
                        bottomBar.setAgainMode(true);
                    }
                }
                // Every outcome saves the star and the updated bean, so a restore sees the latest
                // attempt.
                interactiveBean.starNumber = starScore;
                String json = gson.toJson(interactiveBean);
                String key = "" + OralQuestionManager.getInstance().getCurrentStone().stone_id;
                OralQuestionManager.getInstance().putAnswer(key, json);

                // Actions locked in onRecordStart are released here, after scoring has been
                // applied. The error paths in onEvaluateResult and onRecordEnded release them too.
                actionEnabled = true;
            }
        }, 1000);
    }

    @Override
    public void onBeanLoaded(LocalVideoInteractiveBean bean) {
        if (bean != null) {
            beanLoaded = true;
            interactiveBean = bean;
            currentIndex = interactiveBean.index;
            if (currentIndex >= 0 && interactiveBean.allList.size() - 1 >= currentIndex) {
                bottomBar.setDialogId(interactiveBean.allList.get(currentIndex).uuid);
            }
        }
    }

    /**
     * Packs the scores as strings into one JSON object and logs it with the lesson, stone, example
     * text and recording URL. A JSON failure is printed and an empty or partial object is logged.
     */
    public void reportRecordResult(String star, String fluency, String integrity, String keyStandardScore, String pronunciation, String duration, String description, String recordUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("star", star);
            jsonObject.put("fluency", fluency);
            jsonObject.put("integrity", integrity);
            jsonObject.put("keyStandardScore", keyStandardScore);
            jsonObject.put("pronunciation", pronunciation);
            jsonObject.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OralCommonManager.logEvent("m_cm7nIMez", "OC_video_practice_record_click", OralQuestionManager.getInstance().getLessonId()
                , OralQuestionManager.getInstance().getCurrentStone().stone_id, description, recordUrl, jsonObject.toString());
    }

    @Override
    public void updateBean(LocalVideoInteractiveBean bean) {
        if (bean != null) {
            interactiveBean = bean;
        }
    }

    @Override
    public void resumeVideoDelayed() {
        hideAnswerViews();
        nextEnabled = true;
        answerView.setVisibility(View.GONE);
        bgVideoLayout.setBackgroundColor(Color.TRANSPARENT);
        backButton.setVisibility(View.GONE);
        bottomBar.hideRecordPanel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VideoInteractionActivity.this.isFinishing()) return;
                videoPlayerView.setPlayEnabled(true);
                videoPlayerController.start();
            }
        }, 800);

    }

    @Override
    public void onEvaluateResult(String json) {
        loadingDialog.dismiss();
        bottomBar.setRecording(false);
        answerView.setRecording(false);
        operable = true;
        playRecordView.setRecording(false);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getBoolean("success")) {
                InteractiveDialogueVoiceBean bean = gson.fromJson(json, InteractiveDialogueVoiceBean.class);
                if (bean != null) {
                    handleVoiceResult(bean);
                }
            } else {
                actionEnabled = true;
                Toast.makeText(this, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            actionEnabled = true;
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordEnded(String s) {
        boolean recordHadError = false;
        try {
            JSONObject jsonObject = new JSONObject(s);
            recordHadError = jsonObject.getBoolean("recordHadError");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A recording error ends the cycle here, undoing everything onRecordStart locked, because
        // no evaluation will follow.
        if (recordHadError) {
            loadingDialog.dismiss();
            bottomBar.setRecording(false);
            answerView.setRecording(false);
            operable = true;
            playRecordView.setRecording(false);
            actionEnabled = true;
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void onAnswerCancel() {
        exampleShown = false;
        exampleIcon.setImageResource(R.drawable.interactive_second_analysis);
        popupWindow.dismiss();
        updateSubjectArrow();
    }

    @Override
    public void onBarTouched() {

    }

    @Override
    public void onRecordStart() {
        exampleShown = false;
        exampleIcon.setImageResource(R.drawable.interactive_second_analysis);
        popupWindow.dismiss();
        answerView.collapse();
        subjectArrow.setImageResource(R.drawable.video_subject_right);
        AudioPlayManager.getInstance().stopAllAudio();
        bottomBar.setRecording(true);
        playRecordView.setRecording(true);
        answerView.setRecording(true);
        operable = false;
        actionEnabled = false;
    }

    @Override
    public String getVoiceInfoJson() {
        String id = "";
        String text = "";
        if (currentIndex - 1 >= 0 && interactiveBean.allList.size() - 1 >= currentIndex - 1) {
            id = interactiveBean.allList.get(currentIndex - 1).uuid;
            text = interactiveBean.allList.get(currentIndex - 1).jsgf;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("voiceText", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onBackPressed() {
        if (!hadFinished) {
            if (videoPlayerController != null) {
                videoPlayerController.pause();
            }
            exitDialog = OralCommonManager.createConfirmDialog(this, "口语交际还未完成，你确定要退出么？", new ActionCallback() {
                @Override
                public void onAction() {
                    exitDialog.dismiss();
                    if (nextEnabled) {
                        videoPlayerController.start();
                    }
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
            }, true, "继续练习", "退出", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    exitDialog.dismiss();
                    if (nextEnabled) {
                        videoPlayerController.start();
                    }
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
    public void onClick(View v) {
        if (!operable) {
            return;
        }
        if (v.getId() == R.id.video_subject) {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_video_practice_question_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, answerView.getTitle());
            // Opening the question closes the example popup, so the two never show at the same
            // time.
            answerView.toggle();
            if (answerView.isExpanded()) {
                exampleShown = false;
                exampleIcon.setImageResource(R.drawable.interactive_second_analysis);
                popupWindow.dismiss();
                answerView.onShown();
                subjectArrow.setImageResource(R.drawable.blue_arrow_up);
            } else {
                subjectArrow.setImageResource(R.drawable.video_subject_right);
            }
        } else if (v.getId() == R.id.video_example) {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_video_practice_example_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, answerView.getTitle(), "收起");
            // The flag is copied before updateSubjectArrow runs, and the copy decides whether the
            // popup is opened or closed.
            boolean wasExampleShown = exampleShown;
            updateSubjectArrow();
            if (wasExampleShown) {
                popupWindow.dismiss();
                exampleIcon.setImageResource(R.drawable.interactive_second_analysis);
                exampleShown = false;
            } else {
                popupWindow.getPopupWindow().showAtAnchorView(exampleIcon, SmartPopupWindow.VERTICAL_ABOVE, SmartPopupWindow.HORIZONTAL_CENTER, -10, 0);
                exampleIcon.setImageResource(R.drawable.blue_arrow_up);
                exampleShown = true;
            }
        } else if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Landscape is requested before the base onCreate runs, matching the landscape mode passed
        // on to the result screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removes the same three listeners that initViews added, so this activity no longer
        // receives bus events after it is destroyed.
        EventCenterManager.deleteEventListener(11003, this);
        EventCenterManager.deleteEventListener(11007, this);
        EventCenterManager.deleteEventListener(111008, this);
        AudioPlayManager.getInstance().stopAllAudio();
        videoPlayerController.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the video and stops any recording in progress.
        videoPlayerController.pause();
        if (bottomBar != null) {
            bottomBar.getRecordPanel().stopRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to the record panel.
        if (bottomBar.getRecordPanel() != null) {
            bottomBar.getRecordPanel().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    protected OralPresenter createPresenter() {
        // initViews casts the presenter to PictureBookPresenter, so this type must stay as it is.
        return new PictureBookPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_video_interactive;
    }

    @NonNull
    @Override
    protected OralView createView() {
        // The activity serves as its own view, receiving the presenter callbacks implemented
        // above.
        return this;
    }
}
