/*
 * Runs a picture-book reading practice screen: a pager of book pages, where a page may ask a
 * multiple-choice question or give a sentence to read aloud that a remote evaluator scores. The
 * presenter (cast to PictureBookPresenter throughout) loads the data and drives the screen through
 * loadPictureBook, showChoiceLayout and setupRecordState. The record panel reports back through
 * onRecordStart and onRecordEnded, and the score arrives in onEvaluateResult, which stores the
 * answer, shows stars and rebuilds the bottom bar through configureBottomBar. setupRecordState
 * sets isAnswering, audioUrl, questionId and useKeyScore for each record question, and
 * onEvaluateResult reads them when the score comes back. The orientation is chosen in onCreate and
 * read by getLayoutId, initViews and showChoiceLayout. Finishing turns the saved per-page answers
 * into a ProcessResultBean and then either hands it to a webview service or opens
 * OralResultActivity.
 */
package com.sybelio.library.oralcommunication.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.sybelio.exoplayer.AnswerDataStore;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.library.oralbase.adapter.PictureBookPagerAdapter;
import com.sybelio.library.oralbase.contract.OralPresenter;
import com.sybelio.library.oralbase.contract.PictureBookView;
import com.sybelio.library.picturebook.PictureBookPresenter;
import com.sybelio.library.oral.timer.ConsumeTimer;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueVoiceBean;
import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.bean.PictureBookPageProgressBean;
import com.sybelio.library.oralcommunication.bean.PictureBookRecordResultBean;
import com.sybelio.library.oralcommunication.bean.PictureBookShowChoiceLayoutBean;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.customview.ChoiceQuestionTextViewLandscape;
import com.sybelio.library.oralcommunication.customview.ChoiceQuestionTextViewPortrait;
import com.sybelio.library.oralcommunication.customview.ChoiceQuestionViewLandscape;
import com.sybelio.library.oralcommunication.customview.ChoiceQuestionViewPortrait;
import com.sybelio.library.oralcommunication.customview.ControlScrollViewPager;
import com.sybelio.library.oralcommunication.customview.InteractiveBottomBar;
import com.sybelio.library.oralcommunication.customview.RecordPanelLayout;
import com.sybelio.library.oralcommunication.customview.TopStarView;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.service.IService;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own view (createView returns this) and also the callback for the record
 * panel and the bottom bar, so scoring, recording and page flow all meet here.
 */
public class PictureBookActivity extends OralMVPActivity<OralPresenter, PictureBookView>
        implements PictureBookView, View.OnClickListener, RecordPanelLayout.RecordCallback, InteractiveBottomBar.BottomBarCallback {

    /**
     * A pager whose swiping and point reading can each be switched on and off, through
     * setScrollEnabled and setPointReadEnabled.
     */
    private ControlScrollViewPager viewPager;
    private PictureBookPagerAdapter pagerAdapter;
    private InteractiveBottomBar bottomBar;
    private TextView pageNumberText;
    private ImageView backButton;
    LottieAnimationView finishView;
    private TopStarView topStarView;
    private ChoiceQuestionViewPortrait portraitChoiceView;
    private ChoiceQuestionViewLandscape landscapeChoiceView;
    private Dialog loadingDialog;
    /**
     * Set to true by setupRecordState and cleared after a score is handled or when the page
     * already has a saved answer. It chooses between addAnswer and updateAnswer, and it hides Next
     * after a first attempt scored one star or fewer.
     */
    private boolean isAnswering;
    /**
     * Both come from the latest setupRecordState. They go into the stored answer and into the
     * scoring log.
     */
    private String audioUrl, questionId;
    /**
     * When this is false, the star calculation gets -1 in place of the keyword score.
     */
    private boolean useKeyScore;
    private View shadeView;
    private Dialog exitDialog;
    /**
     * Set in onCreate from the intent data. Because the layout follows it, only one of
     * portraitChoiceView and landscapeChoiceView is ever assigned.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 0：横屏，1：竖屏

    /**
     * Keeps the page label, the shared one-based index and the presenter's progress in step with
     * the pager, and locks the bottom bar on each page change.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Runs for swipes and for goToNextPage alike. For position 2 of 6 the label reads "3/6"
        // and the stored index is 3. Progress is saved for index position - 1, which is the page
        // just left when moving forward one step.
        @Override
        public void onPageSelected(int position) {
            // 页码数字显示
            pageNumberText.setText(position + 1 + "/" + pagerAdapter.getCount());
            // 更新所在页码位置
            OralQuestionManager.getInstance().setCurrentIndex(position + 1);
            ((PictureBookPresenter) presenter).savePageProgress(position - 1);
            ((PictureBookPresenter) presenter).refreshCurrentPage();
            // A new page takes no recording and shows no Next until its record question arrives
            // (setupRecordState).
            bottomBar.getRecordPanel().setRecordEnabled(false);
            bottomBar.setNextButtonVisible(false);
        }

        // While dragging, event 11023 is sent and the back arrow is hidden. Point reading is
        // turned off only while settling and turned back on once idle; dragging leaves it as it
        // was.
        @Override
        public void onPageScrollStateChanged(int state) {

            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11023));
                // 换页时隐藏返回按钮
                backButton.setVisibility(View.INVISIBLE);
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                viewPager.setPointReadEnabled(true);
                // 恢复显示返回按钮
                backButton.setVisibility(View.VISIBLE);
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                viewPager.setPointReadEnabled(false);
            }

        }

        // Not used; it exists only to complete the listener interface.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Sets whether Next shows and what it does, based on a star count (a fresh score or a saved
     * answer state). Three stars on a page that is not the last save the page and turn it at once,
     * without showing Next. Two stars, or one or fewer when not answering, show Next. Next then
     * saves and moves on, or on the last page saves and slides in the finish button. Values above
     * 3 match no branch and leave the bar unchanged. Example: two stars on page 3 of 5 shows Next;
     * tapping it sends 11016, saves page 3's time and opens page 4.
     */
    private void configureBottomBar(int star) {
        if (star == 3) {
            // 满星
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                // 最后一页使能显示完成按钮
                bottomBar.setNextButtonVisible(true);
                // On the last page, Next saves the page's time and resets the bar before the
                // finish button slides in.
                bottomBar.setActionListener(new InteractiveBottomBar.BottomBarActionListener() {
                    @Override
                    public void onNextClick(View view, int type) {
                        // 保存当前页
                        saveCurrentPage();
                        // 显示完成按钮
                        showFinishButton();
                        logNextClick();
                    }
                });
            } else {
                // 不是最后一页时直接保存并跳转到下一页
                sendPageEvent();
                // With three stars, no tap is needed. saveCurrentPage resets the bar before
                // goToNextPage, so onPageSelected finds a cleared bar.
                saveCurrentPage();
                goToNextPage();
            }
        } else if (star == 2) {
            // 两个星
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                // 最后一页使能显示完成按钮
                bottomBar.setNextButtonVisible(true);
                bottomBar.setActionListener(new InteractiveBottomBar.BottomBarActionListener() {
                    @Override
                    public void onNextClick(View view, int type) {
                        // 保存当前页
                        saveCurrentPage();
                        // 显示完成按钮
                        showFinishButton();
                        logNextClick();
                    }
                });
            } else {
                bottomBar.setNextButtonVisible(true);
                // The listener is replaced on each call, so only the most recent configuration
                // reacts to a tap.
                bottomBar.setActionListener(new InteractiveBottomBar.BottomBarActionListener() {
                    @Override
                    public void onNextClick(View view, int type) {
                        sendPageEvent();
                        // 保存当前页并将按钮状态重置
                        saveCurrentPage();
                        // 跳转到下一页
                        goToNextPage();
                        logNextClick();
                    }
                });
            }
        } else if (star <= 1) {
            // isAnswering still holds the value from when the recording was made, because
            // onEvaluateResult clears it only after calling this method. A low first attempt
            // therefore hides Next, while a low retry still lets the learner move on.
            if (isAnswering) {
                // 正在提交答案时隐藏下一页/完成按钮
                bottomBar.setNextButtonVisible(false);
            } else {
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    // 最后一页使能显示完成按钮
                    bottomBar.setNextButtonVisible(true);
                    bottomBar.setActionListener(new InteractiveBottomBar.BottomBarActionListener() {
                        @Override
                        public void onNextClick(View view, int type) {
                            // 保存当前页
                            saveCurrentPage();
                            // 显示完成按钮
                            showFinishButton();
                            logNextClick();
                        }
                    });
                } else {
                    bottomBar.setNextButtonVisible(true);
                    bottomBar.setActionListener(new InteractiveBottomBar.BottomBarActionListener() {
                        @Override
                        public void onNextClick(View view, int type) {
                            sendPageEvent();
                            // 保存当前页并将按钮状态重置
                            saveCurrentPage();
                            // 跳转到下一页
                            goToNextPage();
                            logNextClick();
                        }
                    });
                }
            }
        }

    }

    /**
     * Handles the evaluator's JSON for the last recording. It parses the result, derives stars,
     * logs them, stores the answer through the presenter and plays feedback; 1800 ms later it
     * re-enables the bar and reconfigures it. From the moment a valid result is parsed until then,
     * the buttons and recording stay disabled, so nothing can start during the star display.
     */
    @Override
    public void onEvaluateResult(String result) {
        // 关闭弹窗
        loadingDialog.dismiss();
        // Declared outside the try block so that the parsed bean is still available after the try.
        InteractiveDialogueVoiceBean bean;
        try {
            // getBoolean throws if "success" is missing, and that case ends in the generic toast
            // below.
            JSONObject mainJson = new JSONObject(result);
            // On a server-side failure the message is shown and nothing else changes. The bottom
            // bar keeps the state set in onRecordEnded.
            if (!mainJson.getBoolean("success")) {
                OralCommonManager.showToast(mainJson.getString("errMsg"));
                return;
            }
            bean = GsonUtils.getGsson().fromJson(result, InteractiveDialogueVoiceBean.class);
        } catch (Exception e) {
            // Any parse failure, including a missing "success" or "errMsg" key, ends here with a
            // toast. The bar keeps the state that onRecordEnded gave it.
            OralCommonManager.showToast("Exception: \u6253\u5206\u7ed3\u679cjson\u89e3\u6790\u5931\u8d25");
            e.printStackTrace();
            return;
        }
        if (bean == null) {
            OralCommonManager.showToast("\u6253\u5206\u7ed3\u679cjson == null");
            return;
        }
        // Both stay off until the runnable at 1800 ms turns them back on.
        bottomBar.setButtonsDisabled(true);
        bottomBar.getRecordPanel().setRecordEnabled(false);
        // Only the first scored line is used. A result without lines (e.g. a silent recording)
        // is scored as a line whose scores and times are all 0.
        final InteractiveDialogueVoiceBean.ResultBean.LinesBean linesBean = bean.result.lines.size() > 0 ? bean.result.lines.get(0) : new InteractiveDialogueVoiceBean.ResultBean.LinesBean();
        // When the question has no key words, the star rule works from -1 instead of the keyword
        // score.
        float keyScore = useKeyScore ? linesBean.keysStandardScore : -1;
        // This star count decides the feedback sound (2 or more sounds right) and the bar layout
        // (3 turns the page).
        final int star = OralQuestionManager.getInstance().getStarByScores(keyScore, linesBean.integrity, linesBean.pronunciation);
        // Captured as a final local so the delayed runnable can use it.
        final String voiceUri = bean.result.voiceURI;
        // 打分上传埋点
        JSONObject jsonObject = new JSONObject();
        // This is only the analytics payload. A JSONException here drops the remaining fields but
        // does not stop the scoring flow.
        try {
            jsonObject.put("star", star);
            jsonObject.put("fluency", linesBean.fluency);
            jsonObject.put("integrity", linesBean.integrity);
            jsonObject.put("keyStandardScore", linesBean.keysStandardScore);
            jsonObject.put("pronunciation", linesBean.pronunciation);
            jsonObject.put("duration", linesBean.end - linesBean.begin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_record_click",
                OralQuestionManager.getInstance().getLessonId(),
                OralQuestionManager.getInstance().getCurrentStone().stone_id,
                questionId, voiceUri, jsonObject.toString());
        // 整理出本次答案的具体信息，存入对应页的数据容器中
        PictureBookPageProgressBean.AnswerBean answerBean = new PictureBookPageProgressBean.AnswerBean(isAnswering, audioUrl, (long) ((linesBean.end - linesBean.begin) * 1000), bean.result.voiceURI, bean.result.score, star, linesBean.integrity, linesBean.pronunciation, linesBean.keysStandardScore, useKeyScore);
        // The stored duration is (end - begin) * 1000 cast to long; begin 0.5 and end 2.0 give
        // 1500. A first attempt goes through addAnswer and a retry through updateAnswer, both
        // keyed by the zero-based pager item.
        if (isAnswering) {
            ((PictureBookPresenter) presenter).addAnswer(answerBean, viewPager.getCurrentItem());
        } else {
            ((PictureBookPresenter) presenter).updateAnswer(answerBean, viewPager.getCurrentItem());
        }
        ((PictureBookPresenter) presenter).refreshCurrentPage();
        // 根据星级播放反馈音效
        if (star >= 2) {
            // Two or three stars play the right-answer asset, while zero or one plays the
            // wrong-answer asset.
            playFeedbackAudio("right_answer.mp3");
        } else {
            playFeedbackAudio("wrong_answer.mp3");
        }
        // The stars stay on screen for 1300 ms and are hidden 500 ms before the bar is
        // reconfigured at 1800 ms.
        topStarView.setStar(star);
        topStarView.show();
        topStarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                topStarView.hide();
            }
        }, 1300);
        topStarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The star count and voice URI go out with event 11014 once the star display has
                // ended.
                PictureBookRecordResultBean record = new PictureBookRecordResultBean(star, voiceUri);
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11014, record));
                // Recording comes back before the bar is configured: three stars turn the page,
                // and the new page takes no recording until its record question.
                bottomBar.getRecordPanel().setRecordEnabled(true);
                // 重新配置底部按钮
                configureBottomBar(star);
                // Cleared only after configureBottomBar, so that call still sees the value from
                // the recording. From here on, re-recordings on this page go through updateAnswer.
                isAnswering = false;
                // Keeps the record panel's first-record flag equal to isAnswering, the same way
                // setupRecordState does.
                bottomBar.getRecordPanel().setFirstRecord(isAnswering);
                bottomBar.setButtonsDisabled(false);
            }
        }, 1800);
    }

    /**
     * Reads the book info from the "question_info" extra only to choose the orientation. The
     * orientation is set here, ahead of the base class's onCreate, and getLayoutId, initViews and
     * showChoiceLayout all read it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 竖屏：1，横屏：0
        String questionInfoData = getIntent().getStringExtra("question_info");
        PictureBookInfo pictureBookInfo = GsonUtils.getGsson().fromJson(questionInfoData, PictureBookInfo.class);
        String screenMode = "";
        if(pictureBookInfo != null
                && pictureBookInfo.questionContent != null
                && pictureBookInfo.questionContent.pictureBooks != null) {
            screenMode = pictureBookInfo.questionContent.pictureBooks.screenMode;
        }
        // "landscape" gives LANDSCAPE. Any other value, including the empty default left when the
        // info or its nested fields are null, gives PORTRAIT.
        orientation = "landscape".equals(screenMode) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(orientation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean showHeader() {
        // This screen uses no header.
        return false;
    }

    /**
     * Binds the views and starts the bar with recording and Next off. It then wires the callbacks
     * and the pager, starts timer 2, and only last asks the presenter to load data; the
     * presenter's callbacks use these views.
     */
    @Override
    protected void initViews() {
        // 动态设置隐藏状态栏
        statusBarUtil.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        viewPager = findViewById(R.id.custom_viewpager);
        backButton = findViewById(R.id.iv_back);
        finishView = findViewById(R.id.iv_finish);
        // The same id, R.id.choice_question, resolves to a portrait or landscape view type,
        // depending on the layout chosen in getLayoutId.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            portraitChoiceView = findViewById(R.id.choice_question);
        }else {
            landscapeChoiceView = findViewById(R.id.choice_question);
        }
        topStarView = findViewById(R.id.top_rating);
        pageNumberText = findViewById(R.id.tv_page);
        bottomBar = findViewById(R.id.record_bottom_layout);
        bottomBar.resetState();
        // No recording and no Next before a record question arrives (setupRecordState).
        bottomBar.getRecordPanel().setRecordEnabled(false);
        bottomBar.setNextButtonVisible(false);
        // Routes the record start, record end and voice-info requests to this activity. The next
        // line routes bar touches here.
        bottomBar.getRecordPanel().setRecordCallback(this);
        bottomBar.setCallback(this);
        shadeView = findViewById(R.id.shade_view);

        pagerAdapter = new PictureBookPagerAdapter(getSupportFragmentManager());
        // Keeps two pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        backButton.setOnClickListener(this);
        finishView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // 数据加载的菊花
        loadingDialog = OralCommonManager.createLoadingDialog(this, "");
        // Dismissing the loading dialog hides the status bar again; the exit dialog does the same.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 动态设置隐藏状态栏
                statusBarUtil.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
            }
        });
        // Timer 2 is stopped and read when the finish button is clicked, and cleared when exit is
        // confirmed in onBackPressed.
        ConsumeTimer.start(2);
        ((PictureBookPresenter) presenter).initData(getIntent());
        // Announces the current stone id asynchronously with event 11005.
        EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11005, OralQuestionManager.getInstance().getCurrentStone().stone_id));
    }

    /**
     * Fills the adapter, then jumps to the first page that is not done. Only the unbroken run of
     * done pages at the start is counted: flags [true, true, false, true] give index 2, the third
     * page.
     */
    @Override
    public void loadPictureBook(PictureBookInfo info, boolean updateContainer) {
        pagerAdapter.setData(info, updateContainer);
        // The label starts at "1/" and onPageSelected corrects it if the jump lands on another
        // page.
        pageNumberText.setText("1/" + pagerAdapter.getCount());
        OralQuestionManager.getInstance().setCurrentIndex(1);
        // 获取第一道没有做过的页码数
        int index = 0;
        for (PictureBookPageProgressBean item : info.progressBean.pictureBookProgressList) {
            if (item.isPageDone) {
                index++;
            } else {
                break;
            }
        }
        // If every page is done, index equals the page count, and ViewPager clamps that to the
        // last page.
        viewPager.setCurrentItem(index);
    }

    /**
     * Hides the page number, then installs callbacks on the choice view for the current
     * orientation before passing in the options. A right choice hides the view after 200 ms, shows
     * the number and logs; with bean.isFinish it then shows the finish button on the last page or
     * moves on, and otherwise sends 11017. A wrong choice only logs, so the question stays open.
     * These paths turn pages without calling saveCurrentPage.
     */
    @Override
    public void showChoiceLayout(PictureBookShowChoiceLayoutBean bean) {
        // 选择题时将页码隐藏
        pageNumberText.setVisibility(View.GONE);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            portraitChoiceView.setChoiceCallback(new ChoiceQuestionTextViewPortrait.PortraitChoiceCallback() {
                @Override
                public void onRightChoice() {
                    // 隐藏选择题弹窗
                    portraitChoiceView.hideDelayed(200);
                    // 并将页码显示出来
                    pageNumberText.setVisibility(View.VISIBLE);
                    // 选择正确, 打印选择埋点,是否正确，当前页数
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_select_click",
                            OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id,
                            "true", "" + OralQuestionManager.getInstance().getCurrentIndex());
                    // 并继续下一步操作
                    if (bean.isFinish) {
                        // 最后一页显示完成按钮，否则翻到下一页
                        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                            // On the last page, the finish button slides in instead of a page
                            // turn.
                            showFinishButton();
                        } else {
                            goToNextPage();
                        }
                    } else {
                        // When the choice does not end the page, 11017 is sent and the pager stays
                        // where it is.
                        sendChoiceEvent();
                    }
                }

                // Logged with "false" and the one-based current index. The choice view stays open
                // for another try.
                @Override
                public void onWrongChoice() {
                    // 选择错误, 打印选择埋点,是否正确，当前页数
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_select_click",
                            OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id,
                            "false", "" + OralQuestionManager.getInstance().getCurrentIndex());
                }
            });
            // The callback is set before the options, so that choices on the new options reach it.
            portraitChoiceView.setOptions(bean.optionsBeanList);
        }else {
            // Same flow as the portrait branch, but using the landscape view types.
            landscapeChoiceView.setChoiceCallback(new ChoiceQuestionTextViewLandscape.LandscapeChoiceCallback() {
                @Override
                public void onRightChoice() {
                    // 隐藏选择题弹窗
                    landscapeChoiceView.hideDelayed(200);
                    // 并将页码显示出来
                    pageNumberText.setVisibility(View.VISIBLE);
                    // 选择正确, 打印选择埋点,是否正确，当前页数
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_select_click",
                            OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id,
                            "true", "" + OralQuestionManager.getInstance().getCurrentIndex());
                    // 并继续下一步操作
                    if (bean.isFinish) {
                        // 最后一页显示完成按钮，否则翻到下一页
                        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                            showFinishButton();
                        } else {
                            goToNextPage();
                        }
                    } else {
                        sendChoiceEvent();
                    }
                }

                @Override
                public void onWrongChoice() {
                    // 选择错误, 打印选择埋点,是否正确，当前页数
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_select_click",
                            OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id,
                            "false", "" + OralQuestionManager.getInstance().getCurrentIndex());
                }
            });
            landscapeChoiceView.setOptions(bean.optionsBeanList);
        }

    }

    /**
     * Prepares the bar for a read-aloud question on the current page and stores the values that
     * onEvaluateResult reads later. Any answerState other than -1 clears isAnswering, so the next
     * score goes through updateAnswer. When isFinish is true, answerState is fed to
     * configureBottomBar as a star count: -1 falls into the one-or-fewer branch with isAnswering
     * still true, which hides Next, while a saved 2 shows it.
     */
    @Override
    public void setupRecordState(final String dialogId, final String title, final boolean hasKeyWords, final String audioUrl, final int answerState, final boolean isFinish, final String questionId) {
        isAnswering = true;
        pageNumberText.setVisibility(View.GONE);
        this.audioUrl = audioUrl;
        this.questionId = questionId;
        this.useKeyScore = hasKeyWords;
        bottomBar.setDialogId(dialogId);
        bottomBar.setOriginalText(title); // 设置原文本
        // 是否显示录音/完成按钮（true代表显示）
        bottomBar.setNextButtonVisible(isFinish);
        bottomBar.setButtonsDisabled(false);
        bottomBar.getRecordPanel().setRecordEnabled(true);
        if (answerState != -1) {
            // 已有答案进度时不再处于答题状态
            isAnswering = false;
        }
        bottomBar.getRecordPanel().setFirstRecord(isAnswering);
        if (isFinish) {
            // 重新配置底部按钮
            configureBottomBar(answerState);
        }
        // Called after every bar setting above has been applied.
        bottomBar.updateLayout();
        if (!((PictureBookPresenter) presenter).isReviewMode()) {
            // In review mode the reference audio is not loaded into the bar.
            bottomBar.loadAudio(audioUrl);
        }
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        viewPager.setScrollEnabled(enabled);
    }

    // 滑到下一页，换页时会回调onPageSelected
    @Override
    public void goToNextPage() {
        // Event 11022 is sent before the pager moves, and onPageSelected then does the per-page
        // reset.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11022));
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    private void sendChoiceEvent() {
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11017));
    }

    private void sendPageEvent() {
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11016));
    }

    /**
     * The Next and finish actions set in configureBottomBar call this first, so the bar's time is
     * saved under the pager item that is still current. In review mode no time is saved, but the
     * bar is still reset.
     */
    private void saveCurrentPage() {
        if (!((PictureBookPresenter) presenter).isReviewMode()) {
            long pageDuration = bottomBar.getSpendTime();
            ((PictureBookPresenter) presenter).savePageDuration(viewPager.getCurrentItem(), pageDuration);
        }
        bottomBar.resetState();
        // Shows the page number again after a record or choice question hid it.
        pageNumberText.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishActivity() {
        // The isFinishing check prevents finish from running twice when callbacks overlap.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Hides the page number for 2 s. A second call within that time does not cancel the first
     * runnable, so the label returns 2 s after the first call.
     */
    @Override
    public void hidePageNumberBriefly() {
        pageNumberText.setVisibility(View.GONE);
        // 2秒后恢复显示页码
        pageNumberText.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumberText.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    /**
     * Logs a Next or finish tap with the lesson id and the current stone id.
     */
    private void logNextClick() {
        // 点击下一页或完成时打印日志
        OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_next_click",
                OralQuestionManager.getInstance().getLessonId(),
                OralQuestionManager.getInstance().getCurrentStone().stone_id, "Next");
    }

    private void playFeedbackAudio(String audioFileName) {
        String url = "file:///android_asset/" + audioFileName;
        AudioPlayManager.getInstance().playAndStopPre(url);
    }

    /**
     * Removes the screen mask and re-enables the buttons. It then opens the loading dialog unless
     * the JSON reports "recordHadError"; onEvaluateResult dismisses that dialog.
     */
    @Override
    public void onRecordEnded(String recordJsonData) {
        shadeView.setVisibility(View.GONE); // 关闭全屏遮罩
        bottomBar.setButtonsDisabled(false);
        boolean recordHadError = false;
        try {
            // optBoolean gives false for a missing key, and unparseable JSON also leaves the value
            // false, so in both cases the dialog opens.
            recordHadError = new JSONObject(recordJsonData).optBoolean("recordHadError");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 录音出错时不打开进度dialog
        if (!recordHadError) {
            // 打开进度dialog
            loadingDialog.show();
        }
    }

    /**
     * Masks the screen, disables the buttons and stops playing audio so that none of them
     * interfere with recording. It also sends event 11021, the same event onBarTouched sends.
     */
    @Override
    public void onRecordStart() {
        // 显示全屏遮罩
        shadeView.setVisibility(View.VISIBLE);
        // 按钮为禁用状态
        bottomBar.setButtonsDisabled(true);
        // 停止所有正在播放的音频
        AudioPlayManager.getInstance().stopAllAudio();
        EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11021));
    }

    @Override
    public String getVoiceInfoJson() {
        // The record panel asks for this info through the callback, and the presenter supplies it.
        return ((PictureBookPresenter) presenter).getRecordInfo();
    }

    @Override
    protected void onPause() {
        // Stops any recording when the activity leaves the foreground.
        super.onPause();
        if (bottomBar.getRecordPanel() != null) {
            bottomBar.getRecordPanel().stopRecord();
        }
    }

    @Override
    public void onBackPressed() {
        // In review mode there is nothing to lose, so the screen closes without asking.
        if (((PictureBookPresenter) presenter).isReviewMode()) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        // A new confirm dialog is built on each back press, and its callbacks reach it through the
        // exitDialog field. The first action and cancelling only dismiss the dialog; the second
        // clears timer 2 and finishes.
        exitDialog = OralCommonManager.createConfirmDialog(this, "\u53e3\u8bed\u4ea4\u9645\u8fd8\u672a\u5b8c\u6210\uff0c\u4f60\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f", new ActionCallback() {
            @Override
            public void onAction() {
                // 关闭弹框，继续练习
                exitDialog.dismiss();
            }
        }, new ActionCallback() {
            @Override
            public void onAction() {
                exitDialog.dismiss();
                ConsumeTimer.clear(2);
                if (!isFinishing()) {
                    PictureBookActivity.this.finish();
                }
            }
        }, true, "\u7ee7\u7eed\u7ec3\u4e60", "\u9000\u51fa", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitDialog.dismiss();
            }
        });
        // Any dismissal of the exit dialog hides the status bar again.
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 动态设置隐藏状态栏
                statusBarUtil.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
            }
        });
        exitDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are forwarded to the record panel, which asked for them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 在底部栏录音控件中进行权限回复
        if (bottomBar.getRecordPanel() != null) {
            bottomBar.getRecordPanel().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBarTouched() {
        EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11021));
    }

    /**
     * Runs only while the finish view is GONE, so a repeated call does not restart the animation
     * or save the progress again. It re-enables swiping, saves progress for the current page and
     * refreshes it, then slides the button into place over 500 ms.
     */
    @Override
    public void showFinishButton() {
        if (finishView.getVisibility() == View.GONE) {
            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11022));
            // 恢复viewpager滑动使能
            viewPager.setScrollEnabled(true);
            ((PictureBookPresenter) presenter).savePageProgress(viewPager.getCurrentItem());
            ((PictureBookPresenter) presenter).refreshCurrentPage();
            // 按钮往上滑动102dp显示出来
            int dis = Utils.dip2px(this, 102f);
            // translationY goes from dis to 0, so the button rises from below its resting place;
            // at density 2, 102 dp is about 204 px.
            ObjectAnimator animator = ObjectAnimator.ofFloat(finishView, "translationY", dis, 0f);
            animator.setDuration(500);
            animator.addListener(new PlayAnimatorListener(this));
            animator.start();
        }
    }

    /**
     * The back arrow acts like the back key. The finish button submits results, except in review
     * mode, where it also acts like back.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_finish) {
            if (!((PictureBookPresenter) presenter).isReviewMode()) {
                final String userId = OralQuestionManager.getInstance().getUserId();
                final String lessonId = OralQuestionManager.getInstance().getLessonId();
                String stoneId = OralQuestionManager.getInstance().getCurrentStone().stone_id;
                final ProcessResultBean processResultBean = new ProcessResultBean();
                processResultBean.homework_id = lessonId;
                processResultBean.objective_config_type = OralQuestionManager.getInstance().getStage();
                processResultBean.learning_type = OralQuestionManager.getInstance().getUnitId();
                // Timer 2 is stopped before its consumed time is read into the result.
                ConsumeTimer.stop(2);
                processResultBean.consume_time = ConsumeTimer.getConsumeTime(2);
                processResultBean.stone_id = stoneId;
                processResultBean.stone_type = OralQuestionManager.getInstance().getCurrentStone().stone_type;
                processResultBean.voice_engine_type = "Vox17";
                processResultBean.sentence_type = 0;
                processResultBean.student_homework_answers = new ArrayList<>();
                // Only pages with at least one stored answer add an entry, so choice-only pages
                // are left out and the list can be shorter than the page count.
                List<PictureBookPageProgressBean> pictureBookProgressList = ((PictureBookPresenter) presenter).getProgress().pictureBookProgressList;
                for (PictureBookPageProgressBean item :
                        pictureBookProgressList) {
                    if (item.answerBeanList != null && item.answerBeanList.size() != 0) {
                        ProcessResultBean.StudentHomeworkAnswersBean answersBean = new ProcessResultBean.StudentHomeworkAnswersBean();
                        answersBean.oral_score_details = new ArrayList<>();
                        List<ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean> oralScoreDetailsBeans = new ArrayList<>();
                        ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean oralScoreDetailsBean = new ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean();
                        // 这里只用第一个答案
                        PictureBookPageProgressBean.AnswerBean answerBean = item.answerBeanList.get(0);
                        answersBean.dialog_id = answerBean.dialogId;
                        answersBean.duration_milliseconds = answerBean.recordDurationMilliseconds;
                        oralScoreDetailsBean.audio = answerBean.myAudioUrl;
                        // The cast truncates the score, so 87.9 becomes 87. key_standard_score
                        // goes through a string and parseDouble instead, which keeps the fraction:
                        // 0.75 stays 0.75.
                        oralScoreDetailsBean.mac_score = (int) answerBean.macScore;
                        oralScoreDetailsBean.star = answerBean.starNumber;
                        oralScoreDetailsBean.integrity = (int) answerBean.integrity;
                        oralScoreDetailsBean.pronunciation = (int) answerBean.pronunciation;
                        oralScoreDetailsBean.key_standard_score = Double.parseDouble(answerBean.keyStandardScore + "");
                        oralScoreDetailsBean.is_has_key_words = answerBean.isHasKeyWords;
                        oralScoreDetailsBeans.add(oralScoreDetailsBean);
                        // Each page's details are wrapped as a one-element list inside
                        // oral_score_details.
                        answersBean.oral_score_details.add(oralScoreDetailsBeans);
                        processResultBean.student_homework_answers.add(answersBean);
                    }
                }
                String answerJson = GsonUtils.getGsson().toJson(processResultBean);
                // In the "other" role, the answer JSON is stored with the extra-tag parameters and
                // the webview opens the last URL. This happens only when the service exists and
                // both strings are non-empty. Invalid extra-tag JSON opens nothing, and the
                // activity finishes either way.
                if (Utils.isStringEquals(OralQuestionManager.getInstance().getRole(), "other")) {
                    IService webViewService = ServiceCenterManager.getService("webview");
                    if (webViewService != null && !Utils.isStringEmpty(OralQuestionManager.getInstance().getLastUrl()) && !Utils.isStringEmpty(OralQuestionManager.getInstance().getExtraTag())) {
                        Bundle bundle = new Bundle();
                        String params = OralQuestionManager.getInstance().getExtraTag();
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            AnswerDataStore.put("homework_result_data", answerJson, jsonObject);
                            bundle.putString("load_url", OralQuestionManager.getInstance().getLastUrl());
                            bundle.putString("load_params", jsonObject.toString());
                            webViewService.openActivity(this, new PostMan("oralComm", bundle));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    // The cache key joins the ids as user + "_" + lesson + " " + stone, so "u1",
                    // "L2" and "s3" give "u1_L2 s3". This activity is not finished after the
                    // result screen opens.
                    final String cacheKey = userId + "_" + lessonId + " " + stoneId;
                    Intent intent = new Intent(this, OralResultActivity.class);
                    intent.putExtra("student_answer", answerJson);
                    intent.putExtra("key_screen_mode", orientation);
                    intent.putExtra("question_cache_key", cacheKey);
                    startActivity(intent);
                }
                // The finish tap is logged in both roles.
                OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_finish_click",
                        OralQuestionManager.getInstance().getLessonId(),
                        OralQuestionManager.getInstance().getCurrentStone().stone_id);
            } else {
                onBackPressed();
            }
        }
    }

    @NonNull
    @Override
    protected OralPresenter createPresenter() {
        // This is why the presenter is cast to PictureBookPresenter elsewhere in the class.
        return new PictureBookPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        // The layout follows the orientation chosen in onCreate.
        if (orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return R.layout.layout_activity_interactive_picturebook_portrait;
        }else {
            return R.layout.layout_activity_interactive_picturebook_landscape;
        }
    }


    @NonNull
    @Override
    protected PictureBookView createView() {
        return this;
    }
}
