/*
 * Displays one picture-book page: a base image inside a layer sized to a fixed aspect ratio, with
 * dialogue bubbles, hot spots, an example-sentence panel and a question panel placed over it by
 * percentage positions. The orientation argument read in onCreate chooses the layout, the aspect
 * ratio and the loading and error images that initViews and loadPicture use later. Public add, set
 * and show methods fill and update the overlays, and once the image is ready loadCompleteRunnable
 * calls the presenter's onPictureLoaded. Playback starts on the first resume or when the page
 * becomes visible, and stops on pause or when the page is hidden. A pause may also tear down the
 * overlays so that showPage can rebuild them.
 */
package com.sybelio.library.oralcommunication.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;

import com.sybelio.library.picturebook.contract.PagePresenterCallback;
import com.sybelio.library.picturebook.contract.PagePresenterViewType;
import com.sybelio.library.picturebook.PictureBookPagePresenter;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.imageloader.ImageLoader;
import com.sybelio.library.imageloader.LoaderOptions;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.customview.AudioImgView;
import com.sybelio.library.oralcommunication.customview.DialogueBubbleView;
import com.sybelio.library.oralcommunication.customview.ExampleSentenceView;
import com.sybelio.library.oralcommunication.customview.MyAnswerView;
import com.sybelio.library.oralcommunication.customview.QuestionSentenceView;
import com.sybelio.library.oralcommunication.customview.SortedHotSpot;
import com.sybelio.library.oralcommunication.customview.UnsortedHotSpot;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.views.AutoDownloadImgView;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.Utils;
import com.sybelio.view.toast.YQZYToast;

import java.util.ArrayList;
import java.util.List;

/**
 *    描述 : 绘本展示界面
 */

public class PictureBookFragment extends OralBaseFragment<PagePresenterCallback, PagePresenterViewType> implements PagePresenterViewType, View.OnClickListener,
        DialogueBubbleView.OnBubbleClickListener{


    /**
     * Base picture. It stays unclickable until a fallback load fails; after that, a tap reloads it
     * through onClick.
     */
    private AutoDownloadImgView pictureView;
    /**
     * Overlay container sized in initViews to the page aspect ratio. Overlays sit here at
     * percentage margins, so their positions scale with the layer.
     */
    private PercentFrameLayout layerLayout;
    private ImageView nextPageButton;

    private ImageView exampleButton;
    private ImageView exampleArrowUp;
    private ExampleSentenceView exampleSentenceView;
    private View exampleLayout;

    private ImageView questionButton;
    private ImageView questionArrowUp;
    private QuestionSentenceView questionSentenceView;
    private View questionLayout;
    private AudioImgView questionAudioButton;


    private MyAnswerView myAnswerView;

    /**
     * The three lists track the overlays added to layerLayout. This lets them be collapsed,
     * refocused, or removed together in onPause.
     */
    private List<DialogueBubbleView> bubbles = new ArrayList<>();

    private List<SortedHotSpot> sortedHotSpots = new ArrayList<>();

    private List<UnsortedHotSpot> unsortedHotSpots = new ArrayList<>();

    private int orientation = 1; //1为竖屏，0为横屏

    private boolean hasStarted = false; //用来控制fragment页面首次恢复（加载数据及播放音频）

    /**
     * Posted to layerLayout once the image is ready. It calls onPictureLoaded and skips the call
     * when the presenter is null.
     */
    private Runnable loadCompleteRunnable;

    /**
     * Height divided by width of the layer, set in onCreate: 16/9 in portrait and 9/16 in
     * landscape.
     */
    private float aspectRatio;

    /**
     * Drawables shown while the image is loading and after a failed load. onCreate picks them by
     * orientation.
     */
    private int placeholderRes;
    private int errorRes;

    /**
     * Finds the views, wires the click listeners, and sizes layerLayout to the largest box with
     * aspectRatio that fits the screen.
     */
    @Override
    protected void initViews() {
        pictureView = findView(R.id.iv_base_picture);
        layerLayout = findView(R.id.pf_layer);
        nextPageButton = findView(R.id.iv_next_page);

        exampleButton = findView(R.id.iv_example);
        exampleArrowUp = findView(R.id.iv_example_triangle_up);
        exampleSentenceView = findView(R.id.example_sentence);
        exampleLayout = findView(R.id.example_layout);

        questionButton = findView(R.id.iv_question);
        questionArrowUp = findView(R.id.iv_question_triangle_up);
        questionSentenceView = findView(R.id.question_sentence);
        questionLayout = findView(R.id.qusetion_layout);
        questionAudioButton = findView(R.id.iv_play_question_audio);

        myAnswerView = findView(R.id.my_answer);

        exampleButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        layerLayout.setOnClickListener(this);

        nextPageButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);

        // setOnClickListener above makes the view clickable, so this turns it back off. Taps then
        // do nothing until a load fails.
        pictureView.setClickable(false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxScreenWidth = metrics.widthPixels;
        int maxScreenHeight = metrics.heightPixels;
        // When landscape is wanted but the metrics are taller than wide, width and height are
        // swapped without a temporary. For example, 1080x1920 gives height 3000, then width
        // 3000-1080=1920, then height 3000-1920=1080.
        if (orientation == 0 && maxScreenHeight > maxScreenWidth) {
            maxScreenHeight = maxScreenWidth + maxScreenHeight;
            maxScreenWidth = maxScreenHeight - maxScreenWidth;
            maxScreenHeight = maxScreenHeight - maxScreenWidth;
        }
        // A screen taller than the target ratio is limited by width; otherwise it is limited by
        // height. Portrait 1080x2340: 2.17 >= 1.78, so width 1080 and height
        // (int)(1080*16/9)=1920. Landscape 2340x1080: 0.46 < 0.5625, so height 1080 and width
        // (int)(1080/0.5625)=1920.
        float ratio = ((float) maxScreenHeight) / maxScreenWidth;
        ViewGroup.LayoutParams layoutParams = layerLayout.getLayoutParams();
        if (ratio >= aspectRatio) {
            layoutParams.width = maxScreenWidth;
            layoutParams.height = (int) (maxScreenWidth * aspectRatio);
        } else {
            layoutParams.height = maxScreenHeight;
            layoutParams.width = (int) (maxScreenHeight / aspectRatio);
        }
        layerLayout.setLayoutParams(layoutParams);
        loadCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    ((PictureBookPagePresenter)presenter).onPictureLoaded();
                }
            }
        };
    }

    /**
     * Handles taps on the example and question toggles, the overlay layer, the next-page button
     * and the picture when it is reloadable.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_example) {
            // The label is read from visibility before the toggle below. The logged operation
            // therefore names what this tap does.
            String exampleOperation;
            if (exampleSentenceView.getVisibility() == View.GONE) {
                exampleOperation = "展示";
            } else {
                exampleOperation = "收起";
            }
            OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_example_click", OralQuestionManager.getInstance().getLessonId(),
                    OralQuestionManager.getInstance().getCurrentStone().stone_id, exampleSentenceView.getContent(), exampleOperation);
            if (exampleSentenceView.getVisibility() == View.GONE) {
                showExample();
            } else {
                hideExample();
            }
        } else if (id == R.id.iv_question) {
            OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_question_click", OralQuestionManager.getInstance().getLessonId(),
                    OralQuestionManager.getInstance().getCurrentStone().stone_id, questionSentenceView.getContent());
            if (questionSentenceView.getVisibility() == View.GONE) {
                showQuestion();
            } else {
                hideQuestion();
            }
        } else if (id == R.id.pf_layer) {
            // A tap that reaches the layer itself collapses every expanded bubble.
            collapseBubbles();
        } else if (id == R.id.iv_next_page) {
            // The button is hidden before event 11018 is sent asynchronously. A hidden button
            // cannot take a second tap.
            nextPageButton.setVisibility(View.GONE);
            EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11018));
        } else if (id == R.id.iv_base_picture) {
            // Reached after a failed load has made the picture clickable. loadPicture makes it
            // unclickable again while the retry runs.
            loadPicture(presenter.getImageUrl());
        }
    }

    @Override
    protected int getLayoutId() {
        // Gives the portrait layout unless onCreate has set orientation to 0 from the arguments.
        if (orientation == 1) {
            return R.layout.layout_fragment_picturebook_portrait;
        }else {
            return R.layout.layout_fragment_picturebook_landscape;
        }
    }

    /**
     * Builds a PictureBookPagePresenter. Several methods here cast presenter to that type, so they
     * depend on this choice.
     */
    @Override
    protected PagePresenterCallback createPresenter() {
        return new PictureBookPagePresenter(getContext());
    }

    /**
     * Adds a numbered bubble at a percentage position. Dialogue bubbles are tappable. Note bubbles
     * show only the number and text, register a play item with the presenter, and play their own
     * audio.
     */
    public void addDialogueBubble(float leftMarginPercent, float topMarginPercent, int index,
                                  String content, String translation, String audioUrl, List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.ParagraphBean.KeyWordsBean> keyWords, int fontSize, float maxWidthPercent, boolean isDialogue) {

        //初始化气泡
        final DialogueBubbleView bubble = new DialogueBubbleView(getContext(), null);
        bubble.setNumber(index + "");
        bubble.setTextSizeFor(fontSize);
        bubble.setTranslation(translation);
        // layerLayout.getWidth() is 0 until the layer has been laid out. With a width of 1000 and
        // maxWidthPercent 0.4, the text limit is 400 px.
        bubble.setContent(content, keyWords, (int) (maxWidthPercent * layerLayout.getWidth()));
        bubble.setAudioPath(audioUrl);
        bubble.setClickListener(this);
        if (isDialogue) {
            //对话气泡，正常显示
            bubble.setBubbleClickable(true);
            bubble.showBubble();
        } else {
            //注释气泡，只显示数字和文字，延时自动播放气泡的音频
            ((PictureBookPagePresenter) presenter).registerPlayItem();
            // The presenter registers one play item here and receives this bubble's callbacks.
            // addSortedHotSpot does the same.
            bubble.setCallback((PictureBookPagePresenter) presenter);
            // Playback is queued on the bubble and runs 200 ms later, after addView below has
            // attached it.
            bubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubble.playAudio();
                }
            }, 200);
            bubble.showJustText();
        }

        // Margins are fractions of layerLayout's size, so the same data lands on the same relative
        // spot at any layer size.
        PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.getPercentLayoutInfo().leftMarginPercent = leftMarginPercent;
        layoutParams.getPercentLayoutInfo().topMarginPercent = topMarginPercent;
        bubble.setLayoutParams(layoutParams);

        layerLayout.addView(bubble);

        // This is the room from the bubble's left edge to the layer's right edge. A width of 1000
        // with leftMarginPercent 0.3 gives 700 px.
        final int viewMaxWidth = (int) (layerLayout.getWidth() * (1 - leftMarginPercent));
        // Posted so the limit is applied after the current UI-thread work, once the bubble has
        // been added.
        bubble.post(new Runnable() {
            @Override
            public void run() {
                bubble.limitWidth(viewMaxWidth);
            }
        });
        bubbles.add(bubble);
    }

    /**
     * Places a hot spot whose maximum width is widthRatio times the layer width. It is registered
     * with the presenter as a play item and as its callback target.
     */
    public void addSortedHotSpot(float leftMarginP, float topMarginP,float widthRatio){
        SortedHotSpot sortedHotSpot = new SortedHotSpot(getContext(),null);
        PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.getPercentLayoutInfo().leftMarginPercent =leftMarginP;
        layoutParams.getPercentLayoutInfo().topMarginPercent = topMarginP;
        sortedHotSpot.setLayoutParams(layoutParams);
        sortedHotSpot.setMaxWidth((int)(layerLayout.getWidth() * widthRatio));
        ((PictureBookPagePresenter) presenter).registerPlayItem();
        sortedHotSpot.setCallback((PictureBookPagePresenter) presenter);
        layerLayout.addView(sortedHotSpot);
        sortedHotSpots.add(sortedHotSpot);
    }

    /**
     * Places a hot spot carrying an audio URL and a word. Unlike the sorted kind, it is neither
     * registered with the presenter nor given a callback.
     */
    public void addUnsortedHotSpot(float leftMarginP, float topMarginP, String audioUrl, String word){
        UnsortedHotSpot unsortedHotSpot = new UnsortedHotSpot(getContext(),null);
        PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.getPercentLayoutInfo().leftMarginPercent =leftMarginP;
        layoutParams.getPercentLayoutInfo().topMarginPercent = topMarginP;
        unsortedHotSpot.setLayoutParams(layoutParams);
        unsortedHotSpot.initView();
        unsortedHotSpot.setContent(audioUrl);
        unsortedHotSpot.setTranslation(word);
        layerLayout.addView(unsortedHotSpot);
        unsortedHotSpots.add(unsortedHotSpot);

    }



    /**
     * Loads url through ImageLoader with the orientation's placeholder. On success it posts
     * loadCompleteRunnable. On failure it logs, retries with pictureView's own downloader, and if
     * that also yields nothing, shows errorRes and makes the picture tappable.
     */
    public void loadPicture(String url){
        pictureView.setClickable(false);
        ImageLoader.with(getActivity())
                .url(url)
                .placeHolder(placeholderRes)
                .setDownloadListener(new LoaderOptions.ImageDownloadListener() {
                    @Override
                    public void downloadSuccess(Object glideUrl) {
                        if (layerLayout == null) {
                            return;
                        }
                        // Removing any queued copy first leaves at most one pending run of this
                        // runnable. This holds even if success is reported more than once.
                        layerLayout.removeCallbacks(loadCompleteRunnable);
                        layerLayout.post(loadCompleteRunnable);
                    }

                    @Override
                    public void downloadError(Object glideUrl, String errorMsg) {
                        OralCommonManager.logEvent("m_cm7nIMez", "load_pic_error", "glide", errorMsg,
                                glideUrl.toString());
                        // Retries the same url with AutoDownloadImgView's loader. The listener
                        // below treats a null drawable as failure.
                        pictureView.setImageUrl(url);
                        pictureView.setOnImageLoadListener(new AutoDownloadImgView.OnImageLoadListener() {
                            @Override
                            public void onImageLoaded(String imgUrl, Drawable drawable) {
                                if (drawable == null) {
                                    YQZYToast.getCustomToast("加载失败", Toast.LENGTH_SHORT).show();
                                    OralCommonManager.logEvent("m_cm7nIMez", "load_pic_error", "imgDownLoad", imgUrl);
                                    if (pictureView == null) {
                                        return;
                                    }
                                    // Shows the error image and enables the tap that makes onClick
                                    // call loadPicture again.
                                    pictureView.setImageResource(errorRes);
                                    pictureView.setClickable(true);
                                } else {
                                    if (layerLayout == null) {
                                        return;
                                    }
                                    layerLayout.removeCallbacks(loadCompleteRunnable);
                                    layerLayout.post(loadCompleteRunnable);
                                }
                            }
                        });
                    }

                    @Override
                    public void downloadProgress(Object glideUrl, int progress) {

                    }
                }).into(pictureView);
    }

    /**
     * Loads with no placeholder and no listener, so this path never posts loadCompleteRunnable.
     */
    public void showPicture(String url) {
        ImageLoader.with(getActivity())
                .url(url)
                .into(pictureView);
    }


    @SuppressLint("ClickableViewAccessibility")
    public void playQuestion(String audioUrl, String question){
        questionLayout.setVisibility(View.VISIBLE);
        if (Utils.isStringEmpty(question)) {
            questionAudioButton.setVisibility(View.VISIBLE);
            questionButton.setVisibility(View.GONE);
            questionAudioButton.setAudioUrl(audioUrl);
            questionAudioButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    questionAudioButton.play();
                }
            }, 200);
            // Logs on ACTION_DOWN and returns false, so the touch is not consumed and still
            // reaches the button's own handling. Each call replaces the previous listener.
            questionAudioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_leadaudio_click", OralQuestionManager.getInstance().getLessonId(),
                                OralQuestionManager.getInstance().getCurrentStone().stone_id);
                    }
                    return false;
                }
            });
        } else {
            questionAudioButton.setVisibility(View.GONE);
            questionButton.setVisibility(View.VISIBLE);
            questionSentenceView.setQuestion(question);
            questionSentenceView.setAudioAndPlay(audioUrl);
            showQuestion();
            questionSentenceView.getAudioButton().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_quesaudio_click", OralQuestionManager.getInstance().getLessonId(),
                                OralQuestionManager.getInstance().getCurrentStone().stone_id, questionSentenceView.getContent());
                    }
                    return false;
                }
            });
        }
    }

    public void setQuestion(String audioUrl, String question){
        questionLayout.setVisibility(View.VISIBLE);
        if (Utils.isStringEmpty(question)) {
            questionAudioButton.setVisibility(View.VISIBLE);
            questionButton.setVisibility(View.GONE);
            questionAudioButton.setAudioUrl(audioUrl);
            questionAudioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_leadaudio_click", OralQuestionManager.getInstance().getLessonId(),
                                OralQuestionManager.getInstance().getCurrentStone().stone_id);
                    }
                    return false;
                }
            });
        } else {
            questionAudioButton.setVisibility(View.GONE);
            questionButton.setVisibility(View.VISIBLE);
            questionSentenceView.setQuestion(question);
            questionSentenceView.setAudioUrl(audioUrl);
            questionSentenceView.getAudioButton().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_quesaudio_click", OralQuestionManager.getInstance().getLessonId(),
                                OralQuestionManager.getInstance().getCurrentStone().stone_id, questionSentenceView.getContent());
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows the example toggle with the panel collapsed, then loads the sentence, translation and
     * audio. Nothing plays here; showAndPlayExample opens the panel and plays it.
     */
    public void setExampleSentence(String sentence, String translation, String audioUrl, List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.KeyWordsBeanX> keyWords){
        exampleLayout.setVisibility(View.VISIBLE);
        hideExample();
        exampleSentenceView.setSentence(sentence,keyWords);
        exampleSentenceView.setTranslation(translation);
        exampleSentenceView.setAudioUrl(audioUrl);
    }

    public void showMyAnswer(int star, String recordUrl) {
        myAnswerView.showAnswer(star, recordUrl);
    }

    /**
     * Closes the question panel, the example panel and the bubbles, but leaves the toggles in
     * place.
     */
    public void hideAllPopups(){
        hideQuestion();
        hideExample();
        collapseBubbles();
    }

    /**
     * A finished page sends event 11013 with true only when visible. An unfinished page returns
     * early when hidden; otherwise it starts playback and sends 11013 with false. The picture
     * loads after either branch, so only a hidden unfinished page skips loading.
     */
    private void showPage(){
        if(presenter.isPageFinished() || presenter.isHadFinished()){
            if(getUserVisibleHint()){
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11013, true));
            }
        }else {
            if(!getUserVisibleHint()){
                return;
            }
            ((PictureBookPagePresenter) presenter).startPlay();
            EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11013, false));
        }
        loadPicture(presenter.getImageUrl());
    }


    public void setBubblesClickable(boolean clickable){
        for (DialogueBubbleView bubble : bubbles) {
            bubble.setBubbleClickable(clickable);
        }
    }

    /**
     * The bubble whose number equals index is raised, expanded, and closes both panels; every
     * other bubble collapses. A null or unmatched index collapses all bubbles, and duplicate
     * numbers all expand.
     */
    public void focusBubble(String index){
        for (DialogueBubbleView bubble : bubbles) {
            if (index != null && index.equals(bubble.getNumber())) {
                layerLayout.bringChildToFront(bubble);
                bubble.showDialogue();
                hideExample();
                hideQuestion();
            } else {
                bubble.hideDialogue();
            }
        }
    }


    /**
     * Unlike hideQuestion, this also hides the whole question area and the audio-only button.
     */
    public void removeQuestion(){
        hideQuestion();
        questionLayout.setVisibility(View.GONE);//问题的显示区域
        questionAudioButton.setVisibility(View.GONE);
    }

    public void hideNextPageButton(){
        if (nextPageButton.getVisibility() == View.VISIBLE) {
            nextPageButton.setVisibility(View.GONE);
        }
    }

    public void showNextPageHint(){
        // Keyframes 1,0,1,0,1 over 2000 ms blink the button twice, about 500 ms per step, and
        // leave it opaque. It becomes visible when the animation starts.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(nextPageButton, "alpha", 1, 0, 1, 0, 1);
        showAnimator.setDuration(2000);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                nextPageButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnimator.start();
    }

    /**
     * Unlike hideExample, this also hides the example toggle's whole layout.
     */
    public void removeExample(){
        hideExample();
        exampleLayout.setVisibility(View.GONE);
    }

    public void showAndPlayExample(){
        showExample();
        exampleSentenceView.playAudio();
    }

    public boolean isPageVisible(){
        return getUserVisibleHint();
    }


    private void collapseBubbles() {
        for (DialogueBubbleView bubble : bubbles) {
            if (bubble.isExpanded()) {
                bubble.hideDialogue();
            }
        }
    }


    private void hideQuestion() {
        questionSentenceView.setVisibility(View.GONE);
        questionArrowUp.setVisibility(View.INVISIBLE);
        questionButton.setImageResource(R.drawable.question_normal);
    }

    /**
     * Opening the example collapses the bubbles and the question panel. showQuestion mirrors this,
     * so opening either panel closes the other.
     */
    private void showExample() {
        exampleSentenceView.setVisibility(View.VISIBLE);
        exampleArrowUp.setVisibility(View.VISIBLE);
        exampleButton.setImageResource(R.drawable.blue_arrow_up);
        collapseBubbles();
        hideQuestion();
    }

    public void hideExample() {
        exampleSentenceView.setVisibility(View.GONE);
        exampleArrowUp.setVisibility(View.INVISIBLE);
        exampleButton.setImageResource(R.drawable.example_normal);
    }

    private void showQuestion() {
        questionSentenceView.setVisibility(View.VISIBLE);
        questionArrowUp.setVisibility(View.VISIBLE);
        questionButton.setImageResource(R.drawable.blue_arrow_up);
        collapseBubbles();
        hideExample();
    }

    /**
     * Sets orientation, aspectRatio and both drawables before super.onCreate runs. Any value other
     * than "landscape", including a missing one, means portrait. getArguments() must not return
     * null here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if ("landscape".equals(getArguments().getString("bundle_key_orientation"))) {
            orientation = 0;
            aspectRatio = (float) 9 / 16;
            placeholderRes = R.drawable.loading_landscape;
            errorRes = R.drawable.click_refresh_landscape;
        } else {
            orientation = 1;
            aspectRatio = (float) 16 / 9;
            placeholderRes = R.drawable.loading_portrait;
            errorRes = R.drawable.click_refresh_portrait;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The first resume passes the arguments to the presenter and shows the page; hasStarted stops
     * this from repeating. Later resumes act only while the page is visible: playback restarts,
     * and if the presenter asks for a restart, the flag is cleared and the page is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hasStarted) {
            presenter.setBundle(getArguments());
            showPage();
            hasStarted = true;
        } else if (getUserVisibleHint()) {
            ((PictureBookPagePresenter) presenter).startPlay();
            if (presenter.isNeedRestart()) {
                presenter.setNeedRestart(false);
                showPage();
            }
        }
    }

    @Override
    public void onPause() {
        // Audio stops on every pause. A visible page whose presenter does not keep views also
        // loses its overlays: they are removed, the lists emptied and the presenter reset, so a
        // later showPage starts from an empty layer.
        AudioPlayManager.getInstance().stopAllAudio();
        if (getUserVisibleHint() && !((PictureBookPagePresenter) presenter).shouldKeepViews()) {
            for (DialogueBubbleView bubble : bubbles) {
                layerLayout.removeView(bubble);
            }
            bubbles.clear();
            for (SortedHotSpot sortedHotSpot : sortedHotSpots) {
                layerLayout.removeView(sortedHotSpot);
            }
            sortedHotSpots.clear();
            for (UnsortedHotSpot unsortedHotSpot : unsortedHotSpots) {
                layerLayout.removeView(unsortedHotSpot);
            }
            unsortedHotSpots.clear();
            presenter.reset();
        }
        ((PictureBookPagePresenter) presenter).stopPlay();
        super.onPause();
    }

    /**
     * Does nothing until the fragment is resumed, since onResume handles that case. Becoming
     * visible shows an unfinished page. For a finished page, the picture reloads only when
     * needReloadPicture and isPageFinished are both true. Becoming hidden stops playback.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            if (isVisibleToUser) {
                if (presenter.isPageFinished() || presenter.isHadFinished()) {
                    if (((PictureBookPagePresenter) presenter).needReloadPicture() && presenter.isPageFinished()) {
                        loadPicture(presenter.getImageUrl());
                    }
                } else {
                    showPage();
                }
            } else {
                ((PictureBookPagePresenter) presenter).stopPlay();
            }
        }
    }

}
