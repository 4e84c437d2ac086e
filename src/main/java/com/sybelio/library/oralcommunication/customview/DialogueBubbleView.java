/*
 * A FrameLayout that shows one dialogue line in one of three states: plain text, a numbered
 * bubble, or an open dialogue with keyword underlines, an audio button and a press-and-hold
 * translation. showJustText, showBubble and showDialogue switch which of the three inflated
 * layouts is visible, and hideDialogue falls back to the bubble. setContent stores the text and
 * keywords and calls buildHighlights. That method finds each keyword in the text, makes it a
 * ClickableSpan that shows a popup and may play the keyword's audio, and passes the ranges to the
 * DefineTextLineView for underlining. playAudio registers the view with the shared audio manager.
 * When that audio ends or fails while the bubble is not clickable, onPlayState returns to the
 * bubble and tells the callback.
 */
package com.sybelio.library.oralcommunication.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybelio.library.picturebook.contract.PagePresenterView;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.audioplayer1.AudioPlayStatus;
import com.sybelio.library.audioplayer1.OnAudioPlayListener;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.PictureBookFragment;
import com.sybelio.library.picturebook.PictureBookPagePresenter;
import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合了多个对话中的对话气泡
 */

public class DialogueBubbleView extends FrameLayout implements OnAudioPlayListener, View.OnClickListener {
    /**
     * onClick casts this to PictureBookFragment to call focusBubble.
     */
    OnBubbleClickListener clickListener;
    /**
     * onPlayState casts this to PictureBookPagePresenter to report that playback has finished.
     */
    PagePresenterView callback;


    /**
     * Declares no methods; it only types the listener passed to setClickListener.
     */
    public interface OnBubbleClickListener {
    }

    private View justTextLayout; // 仅展示文字
    private TextView justText;

    private View bubbleLayout; // 对话气泡布局
    private TextView numberView;

    private View dialogueLayout; // 对话播放布局
    private View dialogueRect; // 对话气泡框
    private DefineTextLineView dialogueText;
    private AudioImgView audioButton;
    private ImageView translateButton;

    /**
     * Passed to focusBubble and to the click log when the bubble is tapped.
     */
    String number; // 气泡数字
    String text; // 英文文字
    String translation; // 文字翻译
    String audioPath; // 播放路径

    /**
     * Keywords given to setContent; buildHighlights treats null as an empty list.
     */
    List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.ParagraphBean.KeyWordsBean> keyWords;
    /**
     * Kept in the same order as highlights: the keyword at index i owns the range at index i, and
     * the spans rely on that.
     */
    List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.ParagraphBean.KeyWordsBean> matchedKeyWords; // 实际在文本中出现的关键词（不区分大小写）

    /**
     * Built once. Later buildHighlights calls reuse it and the spans without searching the text
     * again.
     */
    private List<TextHighlight> highlights; // 关键词所在区间
    private SpannableStringBuilder spannableText; // 关键词可点击的文本，点击由ClickableSpan的onClick处理

    public DialogueBubbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the three state layouts into this view and wires the bubble tap and the button
     * touches. Views are looked up by id, so the layout file must contain each of them.
     */
    @SuppressLint("ClickableViewAccessibility")
    public DialogueBubbleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_view_dialogue_bubble, this);
        justTextLayout = findViewById(R.id.just_text_layout);
        justText = findViewById(R.id.tv_just_text);
        bubbleLayout = findViewById(R.id.bubble_layout);
        numberView = findViewById(R.id.tv_bubble_number);
        dialogueLayout = findViewById(R.id.dialogue_layout);
        dialogueRect = findViewById(R.id.dialoue_rect);
        dialogueText = findViewById(R.id.tv_dialogue_text);
        audioButton = findViewById(R.id.iv_play_dialogue_audio);
        translateButton = findViewById(R.id.iv_dialogue_translate);

        bubbleLayout.setOnClickListener(this);
        // Starts not clickable, so taps are ignored and audio completion returns to the bubble
        // until setBubbleClickable(true) is called.
        bubbleLayout.setClickable(false);

        // Logs a press and returns false, so the audio button still receives the touch and handles
        // it itself.
        audioButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_content_audio_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, text);
                }
                return false;
            }
        });

        translateButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the button swaps in the translation without underlines; release or
                // cancel rebuilds the keyword text. Returning true consumes every event of the
                // gesture.
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    translateButton.setImageResource(R.drawable.character_down);
                    dialogueText.clearHighlights();
                    dialogueText.setText(translation);

                    // 翻译按钮点击统计
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_content_translation_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, text);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    translateButton.setImageResource(R.drawable.character_up);
                    buildHighlights();
                }
                return true;
            }
        });
    }

    // Builds: matchedKeyWords(List<KeyWordsBean>), highlights(List<TextHighlight>)
    private void buildHighlights() {
        if (keyWords == null) keyWords = new ArrayList<>();

        if (highlights == null) {
            highlights = new ArrayList<>();
            matchedKeyWords = new ArrayList<>();
            for (int i = 0; i < keyWords.size(); i++) {
                int start = text.toUpperCase().indexOf(keyWords.get(i).text.toUpperCase());
                if (start != -1) {
                    highlights.add(new TextHighlight(start, start + keyWords.get(i).text.length()));
                    matchedKeyWords.add(keyWords.get(i));
                }
            }
        }

        // Spans are built once, over the highlights as they stood on the first call.
        if (spannableText == null) {
            spannableText = new SpannableStringBuilder(text);
            for (int i = 0; i < highlights.size(); i++) {
                final TextHighlight highlight = highlights.get(i);
                final int start = highlight.getStart();
                final int end = highlight.getEnd();
                // Captured so the span reads the keyword at the same index in matchedKeyWords.
                final int index = i;
                spannableText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // 弹出气泡
                        int[] startLocation = getCharLocation(dialogueText, start);
                        int[] endLocation = getCharLocation(dialogueText, end);
                        // Horizontal middle of the keyword. For example, startLocation[0]=40 and
                        // endLocation[0]=100 give 70, where the popup is centred.
                        int middle = startLocation[0] + (endLocation[0] - startLocation[0]) / 2;
                        // The popup shows the keyword's translation, centred on the keyword and
                        // just above its line.
                        showPopup(dialogueText, matchedKeyWords.get(index).trans, middle, startLocation[1]);
                        // Hides the selection that LinkMovementMethod paints over the tapped span.
                        dialogueText.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));

                        // 播放音频
                        if (matchedKeyWords.get(index).audioUrl != null) {
                            // Keyword audio plays only when nothing else is playing.
                            if (AudioPlayManager.getInstance().isPlaying().size() == 0)
                                AudioPlayManager.getInstance().playAndStopPre(matchedKeyWords.get(index).audioUrl);
                        }

                        // 讲解词点击统计
                        OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_content_newwords_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, text, matchedKeyWords.get(index).text);
                    }

                    // Keeps keywords in a fixed text colour with no span underline, leaving the
                    // underline to DefineTextLineView.
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xFF4B4B4B);
                        ds.setUnderlineText(false);
                    }
                }, highlight.getStart(), highlight.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Replaces whatever text was shown before, such as the translation.
        dialogueText.setText(spannableText);
        // Needed for the ClickableSpans to receive taps.
        dialogueText.setMovementMethod(LinkMovementMethod.getInstance());

        // The view's list is cleared first, so that calling this again (setContent, showDialogue,
        // the translate button) does not double the underlines.
        dialogueText.clearHighlights();
        dialogueText.addHighlights(highlights);
    }

    /**
     * The number's colour follows clickability; it is refreshed from setBubbleClickable and
     * showBubble.
     */
    private void updateNumberColor() {
        if (bubbleLayout.isClickable()) {
            numberView.setTextColor(Color.parseColor("#2EAAF7"));
        } else {
            numberView.setTextColor(Color.parseColor("#838383"));
        }
    }

    /**
     * 隐藏对话（而不是隐藏气泡）
     * 若隐藏一个只展示文字的对话bubble，不会有任何效果
     */
    public void hideDialogue() {
        // Acts only when the dialogue is open; a view showing just text stays as it is.
        if (dialogueLayout.getVisibility() == VISIBLE) showBubble();
    }

    public boolean isExpanded() {
        return dialogueLayout.getVisibility() == VISIBLE;
    }

    /**
     * 限制当前宽度大小，使之不超出给定的布局宽度
     */
    public void limitWidth(int layoutWidth) {
        ViewGroup.LayoutParams params = dialogueRect.getLayoutParams();
        // The box width plus 38 dp is compared with layoutWidth, and the box shrinks by the
        // overflow. For example, a 300 px box, 38 dp as 114 px and a layoutWidth of 380 give 414,
        // so the box becomes 266 px. Otherwise it keeps its current width.
        int line = dialogueRect.getWidth() + Utils.dip2px(getContext(), 38);
        if (line > layoutWidth) {
            params.width = dialogueRect.getWidth() - (line - layoutWidth);
        } else {
            params.width = dialogueRect.getWidth();
        }
        dialogueRect.setLayoutParams(params);
    }

    public void showPopup(View rootView, String popText, int xOff, int yOff) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View popView = layoutInflater.inflate(R.layout.layout_view_pop, null);
        TextView popContent = popView.findViewById(R.id.popup_content);
        popContent.setText(popText);
        final PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measured with unspecified sizes so the popup's own size is known before it is shown,
        // which the centring needs.
        popView.measure(0, 0);

        int width = popContent.getMeasuredWidth();
        int height = popContent.getMeasuredHeight();

        int[] location = new int[2];

        // The background, outside touch and focus settings let a tap outside the popup close it
        // before the timer does.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        rootView.getLocationOnScreen(location);
        // x centres the popup on xOff relative to rootView's screen position, and y places its
        // bottom at yOff, the top of the keyword's line. For example, rootView at screen x 0, an
        // xOff of 70 and a width of 100 give x 20.
        pop.showAtLocation(rootView, Gravity.NO_GRAVITY, location[0] +
                xOff - width / 2, location[1] - height + yOff);

        // 1.5秒后消失
        Handler popHandler = new Handler();
        // The popup closes itself after 1500 ms, through a Handler bound to the calling thread's
        // looper.
        popHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pop.dismiss();
            }
        }, 1500);
    }

    public void setCallback(PagePresenterView callback) {
        this.callback = callback;
    }

    public void setClickListener(OnBubbleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAudioPath(String path) {
        this.audioPath = path;
        // The audio button gets the same path; onPlayState compares against audioPath to ignore
        // other audio.
        audioButton.setAudioUrl(path);
    }

    public void setContent(String text, List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.ParagraphBean.KeyWordsBean> keyWords, int width) {
        this.text = text;
        this.keyWords = keyWords;
        // The plain text is set first; buildHighlights then replaces dialogueText's text with the
        // clickable version.
        dialogueText.setText(text);
        justText.setText(text);
        dialogueText.setWidth(width);
        justText.setWidth(width);
        buildHighlights();
    }

    public void setBubbleClickable(boolean clickable) {
        bubbleLayout.setClickable(clickable);
        updateNumberColor();
    }

    @Override
    public void onBufferProgress(String path, int progress) {

    }

    @Override
    public void onPlayProgress(String path, int currentMillis, int totalMillis) {

    }

    @Override
    public void onPlayState(String path, AudioPlayStatus status) {
        // Reacts only to this view's audio. When the bubble is not clickable, completion collapses
        // the view back to the bubble and tells the presenter.
        if (status == AudioPlayStatus.Complete && path.equals(audioPath)) {
            // 气泡不可点击时
            if (!bubbleLayout.isClickable()) {
                showBubble();
                if (callback != null) {
                    ((PictureBookPagePresenter) callback).onPlayFinished();
                }
            }
        }
        // 音频播放失败统计
        if (isErrorStatus(status) && path.equals(audioPath)) {
            // A failure of this audio is logged with its status and shown in a toast, then handled
            // like a completion.
            if (!bubbleLayout.isClickable()) {
                OralCommonManager.logEvent("m_cm7nIMez", "OC_audioplay_failed", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, OralQuestionManager.getInstance().getCurrentStone().stone_type, "交际练习",
                        "" + status);
                OralCommonManager.showToast("数据加载失败");
                showBubble();
                if (callback != null) {
                    ((PictureBookPagePresenter) callback).onPlayFinished();
                }
            }
        }
    }

    /**
     * Statuses counted as failed playback; any other status, including Complete, returns false.
     */
    public boolean isErrorStatus(AudioPlayStatus status) {

        return status == AudioPlayStatus.Null || status == AudioPlayStatus.BufferErrorSpaceNoEnough ||
                status == AudioPlayStatus.BufferErrorFileNoFind || status == AudioPlayStatus.BufferErrorInStream ||
                status == AudioPlayStatus.BufferError || status == AudioPlayStatus.BufferErrorSaveError ||
                status == AudioPlayStatus.BufferErrorLockFile || status == AudioPlayStatus.PlayError ||
                status == AudioPlayStatus.PlayErrorNoFile;

    }

    @Override
    public void onClick(View view) {
        // Only taps made while the bubble is clickable reach the listener and are logged.
        if (view.getId() == R.id.bubble_layout) { // 图片气泡所在布局
            if (bubbleLayout.isClickable()) {
                if (clickListener != null) {
                    ((PictureBookFragment) clickListener).focusBubble(number);
                }
                // 气泡点击统计
                OralCommonManager.logEvent("m_cm7nIMez", "OC_reading_practice_content_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, text, number);
            }
        }
    }

    /**
     * 获得某个字符所在位置的左上角坐标
     */
    public int[] getCharLocation(TextView textView, int index) {
        // Returns the left x of the character and the top of its line, in layout coordinates
        // without padding. The text view must already have a layout.
        int[] location = new int[2];// 左上角坐标1,2
        int a, b, c;// 某个字符的左边、上边、次方向水平位置
        Layout layout = textView.getLayout();
        Rect rect = new Rect();
        int line = layout.getLineForOffset(index);
        layout.getLineBounds(line, rect);
        b = rect.top;
        a = (int) layout.getPrimaryHorizontal(index);
        c = (int) layout.getSecondaryHorizontal(index);
        location[0] = a;
        location[1] = b;
        return location;
    }

    public String getNumber() {
        return number;
    }

    public void setTextSizeFor(int fontSize) {
        // Size in dp is fontSize / 3, with 16 used when that comes to 0. For example, 45 gives 15
        // and 2 gives 16.
        int size = fontSize / 3;
        if (size == 0) size = 16;
        dialogueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        justText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setNumber(String number) {
        this.number = number;
        numberView.setText(number);
    }

    public boolean isBubbleClickable() {
        return bubbleLayout.isClickable();
    }

    /**
     * Registers before playing so onPlayState receives this path's events; onDetachedFromWindow
     * removes the registration.
     */
    public void playAudio() {
        AudioPlayManager.getInstance().registerListener(this);
        AudioPlayManager.getInstance().playAndStopPre(audioPath);
    }

    /**
     * 还原为气泡
     */
    public void showBubble() {
        // The number's colour is refreshed each time the bubble comes back.
        updateNumberColor();
        justTextLayout.setVisibility(INVISIBLE);
        bubbleLayout.setVisibility(VISIBLE);
        dialogueLayout.setVisibility(INVISIBLE);
    }

    /**
     * 显示对话
     */
    public void showDialogue() {
        justTextLayout.setVisibility(INVISIBLE);
        bubbleLayout.setVisibility(INVISIBLE);
        dialogueLayout.setVisibility(VISIBLE);
        // Rebuilds so that dialogueText shows the clickable text and underlines, for example after
        // a translation was shown.
        buildHighlights();
    }

    /**
     * 只显示文字
     */
    public void showJustText() {
        justTextLayout.setVisibility(VISIBLE);
        bubbleLayout.setVisibility(INVISIBLE);
        dialogueLayout.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AudioPlayManager.getInstance().unregisterListener(this);
    }
}
