/*
 * Plays an interactive dialogue video and reveals each dialogue line in a list when playback
 * reaches that line's start second, then lets the learner move on to the exercise. The presenter
 * fills dialogBean through showFirstDialogs (a partial dialogue, from the cache or the intent) or
 * showAllDialogs, and initViews then picks a mode from hadFinished, firstDialogMode and
 * dialogBean.isEnd. Progress arrives as event 11003 in onHandleEvent, which appends lines and
 * saves the partial dialogue as the stone's answer JSON so a later visit resumes at end_time; it
 * also drives the speaker icon of a tapped sentence. When the video ends, every line is shown,
 * scrolling and seeking unlock and the exercise button appears; tapping that button sends events,
 * logs timing and opens the next screen before finishing.
 */
package com.sybelio.library.oralcommunication.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.sybelio.exoplayer.AnswerDataStore;
import com.sybelio.exoplayer.ExoPlayerManager;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.library.dialogue.adapter.DialogueAdapter;
import com.sybelio.library.dialogue.contract.IVideoFirstPresenter;
import com.sybelio.library.dialogue.contract.IVideoFirstView;
import com.sybelio.library.dialogue.ChatTextViewHolder;
import com.sybelio.library.dialogue.InteractiveViewHolder;
import com.sybelio.library.dialogue.presenter.VideoFirstPresenter;
import com.sybelio.library.oral.timer.ConsumeTimer;
import com.sybelio.utils.Utils;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.animation.DialogueItemAnimator;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo;
import com.sybelio.library.oralcommunication.bean.LocalFirstDialogBean;
import com.sybelio.library.oralcommunication.bean.VideoPlayBean;
import com.sybelio.library.oralcommunication.bean.VideoPlayState;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.customview.ControlRecyclerView;
import com.sybelio.library.oralcommunication.customview.video.OralSimpleVideoPlayerView;
import com.sybelio.library.oralcommunication.customview.video.VideoPlayerController;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.manager.ScrollableLinearLayoutManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.service.IService;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives sentence taps from DialogueAdapter and playback events from EventCenterManager between
 * initViews and onDestroy.
 */
public class InteractiveVideoFirstActivity extends OralMVPActivity<IVideoFirstPresenter, IVideoFirstView>
        implements IVideoFirstView, View.OnClickListener, EventCenterManager.OnHandleEventListener,
        DialogueAdapter.OnItemActionListener {

    private Gson gson;
    private ControlRecyclerView recyclerView;
    private LottieAnimationView exerciseView;
    private ImageView backView;
    private OralSimpleVideoPlayerView videoView;
    private VideoPlayerController videoController;
    private Dialog exitDialog;
    private DialogueAdapter dialogAdapter;
    /**
     * Set by the presenter callbacks. It holds video_url, the growing first_dialog list,
     * all_dialog, end_time and isEnd, and the whole object is serialized with Gson as the saved
     * answer.
     */
    private LocalFirstDialogBean dialogBean;
    /**
     * Review mode, read from the intent. In this mode there is no timer and no cache, all lines
     * are shown with tags, seeking is allowed and no progress is saved.
     */
    private boolean hadFinished;
    /**
     * When true, the adapter shows a key sentences header, so adapter positions run one ahead of
     * all_dialog indices.
     */
    private boolean hasKeySentences;
    private TranslateAnimation slideAnimation;
    /**
     * Last progress second handled. It starts at -1 so the first event always differs. Comparing
     * each event against it keeps a repeated second from adding a line or toggling the icon twice.
     */
    private long lastCurrentTime = -1;
    /**
     * Resume request that starts playback at the saved end_time second. It is built only for a
     * partial session outside review.
     */
    private VideoPlayBean videoPlayBean;
    private ChatTextViewHolder currentItem;
    /**
     * Index into all_dialog of the tapped sentence, or -1 before any tap. Progress events use it
     * to find that sentence's start_at and end_at.
     */
    private int currentDialogIndex=-1;
    /**
     * Speaker icon of the last tapped row. Its AnimationDrawable is stopped and reset to frame 0
     * before another row is tapped, on pause and at video end.
     */
    private ImageView soundIcon;
    /**
     * Outside review, the icon is animated only while this is true. It is cleared at the
     * sentence's end second or when the video ends.
     */
    private boolean sentencePlaying=false;
    private ScrollableLinearLayoutManager layoutManager;
    /**
     * True after showFirstDialogs supplied a partial dialogue, false after showAllDialogs.
     */
    private boolean firstDialogMode;
    /**
     * Shared by the 10 second timer and the video end event, so whichever comes first shows the
     * exercise button and the other does not.
     */
    private boolean delayedStartDone=false;
    /**
     * Wall-clock millis set at the end of a successful initViews. The exercise click logs the time
     * elapsed since then.
     */
    private long videoStartTime=0;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_video_first;
    }

    @NonNull
    @Override
    protected IVideoFirstPresenter createPresenter() {
        return new VideoFirstPresenter(this);
    }

    @NonNull
    @Override
    protected IVideoFirstView createView() {
        return this;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected void initViews() {
        // Progress for the video arrives as event 11003 and is handled in onHandleEvent. onDestroy
        // removes this listener.
        EventCenterManager.addEventListener(11003, this);
        statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();

        hasKeySentences = getIntent().getBooleanExtra("have_key_sentences", false);
        recyclerView = findView(R.id.interactive_recycler_video);
        exerciseView = findView(R.id.exercise_iv);
        // Picks the Lottie asset for the exercise button. Stage "other" takes precedence over key
        // sentences; otherwise the layout's own animation stays.
        if (Utils.isStringEquals(OralQuestionManager.getInstance().getStage(), "other")) {
            exerciseView.setAnimation("interactive_dialogue_complete.json");
            exerciseView.setImageAssetsFolder("complete/");
        } else if (hasKeySentences) {
            exerciseView.setAnimation("communication_situational.json");
            exerciseView.setImageAssetsFolder("communication_situational/");
        }
        backView = findView(R.id.back);
        videoView = findView(R.id.video_view);
        videoController = new VideoPlayerController(this, videoView);
        // Seeking stays disabled until the video has ended or the activity is in review; onResume
        // and the end event enable it.
        videoView.setControllerVisibility(View.VISIBLE);
        videoView.setSeekEnabled(false);
        // 500 ms add and remove animations let lines revealed during playback animate into the
        // list.
        SimpleItemAnimator animator = new DialogueItemAnimator();
        animator.setAddDuration(500L);
        animator.setRemoveDuration(500L);
        layoutManager = new ScrollableLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        dialogAdapter = new DialogueAdapter(recyclerView);

        recyclerView.setAdapter(dialogAdapter);
        recyclerView.setItemAnimator(animator);
        dialogAdapter.setOnItemActionListener(this);

        hadFinished = getIntent().getBooleanExtra("had_finished", false);
        if (!hadFinished) {
            // Paired with ConsumeTimer.stop(2) on the exercise click and clear(2) on confirmed
            // exit; review sessions are not timed.
            ConsumeTimer.start(2);
        }
        gson = new Gson();
        if (!hadFinished) {
            // Only a live session tries the cache. If nothing is restored, dialogBean is still
            // null and the intent is parsed next.
            if (OralQuestionManager.getInstance().isRestoreEnabled()) {
                ((VideoFirstPresenter) presenter).loadCache();
            }
        }

        if (dialogBean==null) {
            ((VideoFirstPresenter) presenter).handleIntent(getIntent());
        }
        // Only a bean with a video_url reaches the return below; every other case falls through to
        // the error toast.
        if (dialogBean != null) {
            String videoUrl = dialogBean.video_url;
            if (videoUrl != null) {
                videoController.setUrl(videoUrl);

                // The stone type decides which play event name is logged, and the video URL is
                // sent along with it.
                if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type,"SITUATIONAL_INTERACTION")){
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_watch_video_play", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, dialogBean.video_url);
                }else {
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_target_video_play", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, dialogBean.video_url);

                }
                // Resumes a partial session at its saved second. For example, a saved end_time of
                // 13 makes playFrom start at second 13; endTime 0 and volume 10 are passed
                // unchanged in the JSON.
                if (firstDialogMode&&!hadFinished) {
                    videoPlayBean = new VideoPlayBean();
                    videoPlayBean.startTime = dialogBean.end_time;
                    videoPlayBean.endTime = 0;
                    videoPlayBean.volume = 10;
                }
                backView.setOnClickListener(this);
                exerciseView.setOnClickListener(this);
                initSlideAnimation();
                // A partial session that has not reached the end resumes playback and shows the
                // exercise button at once.
                if (firstDialogMode&&!dialogBean.isEnd){
                    videoController.playFrom(gson.toJson(videoPlayBean));
                    showExerciseView();
                }
                // Review sends event 11001 with the stone id, leaves the list scrollable and shows
                // the button immediately.
                if (hadFinished) {
                    EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11001,dialogBean.packageInfoBean.stone_id));
                    recyclerView.setTouchLocked(false);
                    showExerciseView();
                } else {
                    // A fresh start, or a partial session that has not ended, locks list scrolling
                    // until the end event unlocks it. A partial session that already ended skips
                    // both the lock and the timer.
                    if (!firstDialogMode || !dialogBean.isEnd) {
                        recyclerView.setTouchLocked(true);
                        // show the exercise button after 10 seconds even if the video has not ended
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may be closing by the time the 10 seconds pass; the
                                // check skips touching its views then.
                                if (isFinishing()) {
                                    return;
                                }
                                if (!delayedStartDone) {
                                    delayedStartDone = true;
                                    showExerciseView();
                                }
                            }
                        }, 10 * 1000);
                    } else {
                        recyclerView.setTouchLocked(false);
                        showExerciseView();
                    }
                }
                // Set only on this success path, so a failed path leaves videoStartTime at 0.
                videoStartTime = System.currentTimeMillis();
                return;
            }
        }
        OralCommonManager.showToast("视频路径错误啦。。。");
    }
    /**
     * Slides the button in when initSlideAnimation has run, and the Lottie animation plays when
     * the slide ends. If slideAnimation is still null, the button is only made visible.
     */
    private void showExerciseView() {

        if (slideAnimation!=null){
            exerciseView.setAnimation(slideAnimation);
        }
        exerciseView.setVisibility(View.VISIBLE);
    }

    public void showExitDialog() {
        // The first callback keeps practising. The second clears timer 2 rather than stopping it
        // and then finishes. Cancelling re-applies the hidden bars before dismissing.
        exitDialog = OralCommonManager.createConfirmDialog(this, "口语交际还未完成，你确定要退出么？", new ActionCallback() {
            @Override
            public void onAction() {
                exitDialog.dismiss();
            }
        }, new ActionCallback() {
            @Override
            public void onAction() {
                exitDialog.dismiss();
                ConsumeTimer.clear(2);
                if (isFinishing()) {
                    return;
                } else {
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
    public void initSlideAnimation() {
        // Moves the view up from 1.5 times its own height below its place to its place over 500
        // ms; fillAfter keeps it at the end position.
        slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        slideAnimation.setDuration(500);
        slideAnimation.setFillAfter(true);
        slideAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exerciseView.playAnimation();
            }
        });
    }

    @Override
    public void onSoundItemClick(View view, InteractiveViewHolder viewHolder) {
        // The cast assumes every sound-clickable holder is a ChatTextViewHolder.
        currentItem = (ChatTextViewHolder) viewHolder;
        sentencePlaying=true;
        // Stops the previous row's icon and shows its first frame, so only one row appears to be
        // speaking.
        if (soundIcon != null) {
            ((AnimationDrawable) soundIcon.getDrawable()).stop();
            ((AnimationDrawable) soundIcon.getDrawable()).selectDrawable(0);
        }
        if (currentItem.isLeft()){
            // The sentence side decides which of the two icon views in the row is animated.
            soundIcon = currentItem.itemView.findViewById(R.id.img_sound_left);
        }else {
            soundIcon = currentItem.itemView.findViewById(R.id.img_sound_right);

        }
        // Worked example with the header present: adapter position 3 gives all_dialog index 2.
        // Position 0 is left unchanged.
        currentDialogIndex = currentItem.getAdapterPosition();
        // the key sentences header takes the first adapter position
        if (hasKeySentences&&currentDialogIndex>0){
            currentDialogIndex=currentDialogIndex-1;
        }
        String videoJson=currentItem.getVideoPlayJson();
        // With no player yet, the controller is started first and the segment is requested 50 ms
        // later. A closing activity skips the segment request.
        if (ExoPlayerManager.getInstance().player == null) {
            videoController.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()){
                        return;
                    }
                    videoController.playSegment(videoJson);
                }
            },50);

        } else {
            videoController.playSegment(videoJson);
        }
        String sentence=currentItem.getSentence();
        // The sentence text is logged under an event name chosen by stone type, and only when the
        // holder returns one.
        if (sentence!=null){
            if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type,"SITUATIONAL_INTERACTION")){
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_watch_sentence_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id,sentence);
            }else {
                OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_target_sentence_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id,sentence);
            }
        }



    }

    @Override
    public void onItemLongClick(View view) {

    }

    @Override
    public void showAllDialogs(LocalFirstDialogBean dialogBean) {
        this.dialogBean = dialogBean;

        if (dialogBean != null) {
            firstDialogMode = false;
            if (hasKeySentences){
                dialogAdapter.setKeySentences(dialogBean.packageInfoBean.key_sentences);
            }
            if (hadFinished) {
                for (InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean questionBean : dialogBean.all_dialog) {
                    questionBean.tagShow = true;
                }
                dialogAdapter.setDialogs(dialogBean.all_dialog);
            }
        }
    }

    @Override
    public void showFirstDialogs(LocalFirstDialogBean dialogBean) {
        this.dialogBean = dialogBean;

        if (dialogBean != null) {
            if (hasKeySentences){
                dialogAdapter.setKeySentences(dialogBean.packageInfoBean.key_sentences);
            }
            firstDialogMode = true;
            dialogAdapter.setDialogs(dialogBean.first_dialog);
        }
    }

    @Override
    public void onBackPressed() {
        // Review exits directly; a live session asks for confirmation first.
        if (hadFinished) {
            if (isFinishing()) {
                return;
            } else {
                finish();
            }
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // The back view behaves exactly like onBackPressed.
        if (v.getId() == R.id.back) {
            if (hadFinished) {
                if (isFinishing()) {
                    return;
                } else {
                    finish();
                }
            } else {
                showExitDialog();
            }
        } else if (v.getId() == R.id.exercise_iv) {
            // Event 11001 is sent synchronously before the stone-specific events below.
            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11001,dialogBean.packageInfoBean.stone_id));
            // Key sentences send only 111028. Otherwise 111027 is sent, synchronously and followed
            // by 11005 in review, or asynchronously in a live session.
            if (hasKeySentences){
                EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(111028, OralQuestionManager.getInstance().getCurrentStone().stone_id));
            }else {
                if (hadFinished){
                    EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(111027,OralQuestionManager.getInstance().getCurrentStone().stone_id));
                    EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                }else {
                    EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(111027, OralQuestionManager.getInstance().getCurrentStone().stone_id));
                }
            }
            // Clears the saved partial progress, so the next entry to this stone does not resume
            // mid-video.
            if (!hadFinished){
                OralQuestionManager.getInstance().removeAnswer(OralQuestionManager.getInstance().getCurrentStone().stone_id + "");
            }
            // Worked example: a start at 1,000,000 ms and a click at 1,045,000 ms log "45000".
            long consumeTime=System.currentTimeMillis()-videoStartTime;
            OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_target_video_time",OralQuestionManager.getInstance().getLessonId(),OralQuestionManager.getInstance().getCurrentStone().stone_id,consumeTime+"");
            if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type,"SITUATIONAL_INTERACTION")){
                OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_watch_practice_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id);
            }else {
                OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_target_practice_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id);
            }
            // Stops the timer started in initViews; review never started it.
            if (!hadFinished) {
                ConsumeTimer.stop(2);
            }
            // Stage "other" goes to the web page through the "webview" service; any other stage
            // opens LoadingActivity.
            if (Utils.isStringEquals(OralQuestionManager.getInstance().getStage(), "other")) {
                IService iService = ServiceCenterManager.getService("webview");
                // The web page opens only when the service exists, both the last URL and the extra
                // tag are non-empty and the extra tag is valid JSON; the activity finishes either
                // way.
                if (iService != null && !Utils.isStringEmpty(OralQuestionManager.getInstance().getLastUrl()) && !Utils.isStringEmpty(OralQuestionManager.getInstance().getExtraTag())) {
                    Bundle bundle = new Bundle();
                    try {
                        // The extra tag is parsed once and then used both for the stored result
                        // data and as the page's load_params string.
                        JSONObject jsonObject = new JSONObject(OralQuestionManager.getInstance().getExtraTag());
                        AnswerDataStore.put("homework_result_data", "{}", jsonObject);
                        bundle.putString("load_url", OralQuestionManager.getInstance().getLastUrl());
                        bundle.putString("load_params", jsonObject.toString());
                        iService.openActivity(InteractiveVideoFirstActivity.this, new PostMan("oralComm", bundle));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (isFinishing()) {
                    return;
                }
            } else {
                Intent intent = new Intent(this, LoadingActivity.class);
                startActivity(intent);
                if (isFinishing()) {
                    return;
                }
            }
            // Both branches finish here unless the activity is already finishing.
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Resets any speaker icon so it does not keep animating while playback is paused.
        if (soundIcon != null) {
            ((AnimationDrawable) soundIcon.getDrawable()).stop();
            ((AnimationDrawable) soundIcon.getDrawable()).selectDrawable(0);
        }
        videoController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeking is allowed only once the full video has been watched or in review.
        // Without dialogue data initViews only showed the path-error toast, so nothing plays.
        if (hadFinished || dialogBean != null && dialogBean.isEnd) {
            videoView.setSeekEnabled(true);
        }
        // Only an unfinished live session restarts the video automatically. Review and
        // already-ended sessions play again only when a sentence is tapped.
        if (!hadFinished && dialogBean != null && !dialogBean.isEnd) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left within the 900 ms: the next onResume posts the start again.
                    if (isFinishing() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        return;
                    }
                    videoController.start();
                }
            }, 900);
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the listener before releasing the player, so no more progress events reach this
        // activity.
        EventCenterManager.deleteEventListener(11003, this);
        videoController.release();
        super.onDestroy();
    }

    @Override
    public void onHandleEvent(EventCenterManager.EventMessage event) {
        if (event == null) {
            return;
        }
        // Only event 11003 is handled; other event ids are ignored.
        switch (event.mEvent) {
            // video playback progress
            case 11003:
                 // The payload is cast directly to VideoPlayState, and a null payload is skipped.
                 VideoPlayState videoPlayState = (VideoPlayState) event.mObject;
                if (videoPlayState != null) {
                    // Only "playing" updates for this activity's video URL are handled here;
                    // updates for other URLs are ignored.
                    if (videoPlayState.url.equals(dialogBean.video_url)&&videoPlayState.state.equals("playing")) {


                        if (hadFinished) {
                            // Review animates the tapped sentence's icon from its start second to
                            // its end second, without checking sentencePlaying.
                            if (videoPlayState.currentTime != lastCurrentTime) {
                                if (currentItem != null&&currentDialogIndex!=-1){
                                    if (dialogBean.all_dialog.size()-1 >= currentDialogIndex){
                                        // start_at is divided by 1000 before the comparison. For
                                        // example, start_at 12000 matches the progress value 12
                                        // and starts the icon.
                                        if (videoPlayState.currentTime==dialogBean.all_dialog.get(currentDialogIndex).start_at / 1000){
                                            ((AnimationDrawable) soundIcon.getDrawable()).start();
                                        }
                                    }
                                    if (dialogBean.all_dialog.size()-1 >= currentDialogIndex) {
                                        if (videoPlayState.currentTime==dialogBean.all_dialog.get(currentDialogIndex).end_at / 1000){
                                            sentencePlaying=false;
                                            ((AnimationDrawable) soundIcon.getDrawable()).stop();
                                            ((AnimationDrawable) soundIcon.getDrawable()).selectDrawable(0);
                                        }
                                    }
                                }
                            }
                            lastCurrentTime=videoPlayState.currentTime;
                        }else {
                            // Before the end, each line whose start second equals the current
                            // second is revealed. Every matching line is revealed, even when
                            // several share one second.
                            if (!dialogBean.isEnd) {
                                if (videoPlayState.currentTime != lastCurrentTime) {
                                    for (InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean dialog : dialogBean.all_dialog) {
                                        if (videoPlayState.currentTime == dialog.start_at / 1000) {
                                            dialogBean.first_dialog.add(dialog);
                                            // Worked example: a current second of 12 stores
                                            // end_time 13, so a resumed visit starts after the
                                            // second that revealed this line.
                                            dialogBean.end_time=Double.valueOf(videoPlayState.currentTime+1).intValue();
                                            String json = gson.toJson(dialogBean);
                                            // Saves the whole bean after each reveal; a later
                                            // visit can restore it through the presenter's cache
                                            // load.
                                            OralQuestionManager.getInstance().putAnswer(OralQuestionManager.getInstance().getCurrentStone().stone_id + "", json);
                                            dialogAdapter.addDialog(dialog);
                                        }
                                    }
                                }
                                // Updated even when nothing matched, so the same second is not
                                // scanned again.
                                lastCurrentTime=videoPlayState.currentTime;
                            }else if (dialogBean.isEnd&&sentencePlaying){
                                if (videoPlayState.currentTime != lastCurrentTime) {
                                    if (currentItem != null&&currentDialogIndex!=-1){
                                        if (dialogBean.all_dialog.size()-1 >= currentDialogIndex){
                                            if (videoPlayState.currentTime==dialogBean.all_dialog.get(currentDialogIndex).start_at / 1000){
                                                ((AnimationDrawable) soundIcon.getDrawable()).start();
                                            }
                                        }
                                        if (dialogBean.all_dialog.size()-1 >= currentDialogIndex){
                                            if (videoPlayState.currentTime==dialogBean.all_dialog.get(currentDialogIndex).end_at / 1000){
                                                sentencePlaying=false;
                                                ((AnimationDrawable) soundIcon.getDrawable()).stop();
                                                ((AnimationDrawable) soundIcon.getDrawable()).selectDrawable(0);
                                            }
                                        }
                                    }
                                }
                                lastCurrentTime=videoPlayState.currentTime;
                            }

                        }
                    }
                    // End of this activity's video: it resets the icon, marks every line as shown,
                    // and unlocks scrolling and seeking.
                    if (videoPlayState.url.equals(dialogBean.video_url)&&videoPlayState.state.equals("ended")) {
                        if (soundIcon != null) {
                            sentencePlaying=false;
                            ((AnimationDrawable) soundIcon.getDrawable()).stop();
                            ((AnimationDrawable) soundIcon.getDrawable()).selectDrawable(0);
                        }
                        // first_dialog is rebuilt from all_dialog with tags, so a saved bean holds
                        // every line in order.
                        dialogBean.first_dialog.clear();
                        for (InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean dialog : dialogBean.all_dialog) {
                                dialog.tagShow = true;
                                dialogBean.first_dialog.add(dialog);

                            }
                        // The button is shown here only on the first end, and only if the 10
                        // second timer has not already shown it.
                        if (!dialogBean.isEnd) {
                            if (!delayedStartDone){
                                delayedStartDone=true;
                                showExerciseView();
                            }
                        }
                        dialogBean.isEnd = true;
                        recyclerView.setTouchLocked(false);
                        videoView.setSeekEnabled(true);
                        // A live session saves the finished bean and replaces the list with all
                        // lines; review leaves its list as it is.
                        if (!hadFinished) {
                            String json = gson.toJson(dialogBean);
                            OralQuestionManager.getInstance().putAnswer(OralQuestionManager.getInstance().getCurrentStone().stone_id + "", json);
                            dialogAdapter.setDialogs(dialogBean.all_dialog);
                        }
                    }
                }
                break;
        }
    }
}
