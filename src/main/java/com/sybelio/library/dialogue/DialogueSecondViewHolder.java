/*
 * Renders one turn of a two-sided spoken-dialogue chat list: the left layout shows a role's
 * sentence with audio, tappable keywords and a press-to-translate control, and the right layout
 * shows the student's recording, a star rating and a foldable example sentence. initViews inflates
 * one of two layouts by isLeft and creates only that side's span lists and animations, so the
 * other side's private fields stay null. bind stores the LocalSecondDialogBean.DialogsBean in the
 * dialog field and fills the views from it; the click and touch handlers read that field later.
 * updateSentenceSpans and updateExSentenceSpans fill parallel lists of highlight ranges and
 * keyword beans, and the clickable spans index into both by position. onClick folds or unfolds
 * each side's panel and, when unfolding, scrolls the shared RecyclerView, while bind clears
 * one-shot bean flags so an animation or autoplay runs on just one bind.
 */
package com.sybelio.library.dialogue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybelio.library.ui.transform.CircleBorderTransform;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.utils.Utils;
import com.sybelio.library.imageloader.ImageLoader;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.customview.AudioImgView;
import com.sybelio.library.oralcommunication.customview.DefineTextLineView;
import com.sybelio.library.oralcommunication.customview.PlayAudioButton;
import com.sybelio.library.oralcommunication.customview.RatingBar;
import com.sybelio.library.oralcommunication.customview.TextHighlight;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.manager.ScrollableLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话第二版holder。
 */

public class DialogueSecondViewHolder extends ChatViewHolder implements View.OnClickListener {
    //右边有个评分
    private RatingBar ratingBar;
    /**
     * Character ranges of keywords found in the left sentence. Index i lines up with keyWords
     * index i, except for the zero-width placeholder added when nothing matches. Null on a
     * right-side holder.
     */
    private List<TextHighlight> wordSpans;
    /**
     * Scratch value holding the last indexOf result in the span updaters. A value of -1 means the
     * keyword text was not found in the sentence.
     */
    private int keyIndex;
    /**
     * Text with clickable keyword spans built by the latest bind, for the sentence on the left or
     * the example on the right. The touch handlers put it back on release after a translation
     * replaced it.
     */
    private SpannableStringBuilder spannableText;
    /**
     * Right-side counterpart of wordSpans for the example sentence, aligned by index with
     * exKeyWords. Null on a left-side holder.
     */
    private List<TextHighlight> exWordSpans;
    /**
     * Example keywords that matched ex_sentence, kept in the same order as exWordSpans, so a
     * span's index selects its translation and audio.
     */
    private List<InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.TopicsBean.ContentsBean.DialogsBean.ExKeyWordsBean> exKeyWords;
    /**
     * List scrolled after a panel is unfolded, so the opened content comes into view.
     */
    private RecyclerView recyclerView;
    /**
     * Animates dialogContainer's layout change when the left panel opens. It may be null, and
     * onClick checks for that before using it.
     */
    private AutoTransition transition;
    /**
     * Bean from the latest bind. Click and touch handlers read it, and bind clears its one-shot
     * flags.
     */
    private LocalSecondDialogBean.DialogsBean dialog;
    /**
     * Left-side grow animation for the panel, from zero to full size, pivoting at 10% of its own
     * width and height.
     */
    private ScaleAnimation scaleInAnimation;

    /**
     * Right-side animation that slides the rating bar in from one own-width to the right.
     * Fill-after keeps the bar at its end position.
     */
    private TranslateAnimation slideInAnimation;
    /**
     * Message hint bound to the play button; bind shows it only for unfinished turns flagged to
     * show messages.
     */
    private View messagesView;
    /**
     * Fold icon present on both layouts. Its clicks go to onClick, which swaps its image to match
     * the panel state.
     */
    private View unfoldView;

    private LinearLayout leftLayout;
    /**
     * Container that the transition animates when the left panel opens.
     */
    private LinearLayout dialogContainer;
    /**
     * Fade of 300 ms used when the example panel unfolds.
     */
    private AlphaAnimation fadeInAnimation;
    /**
     * When null, folding the example panel hides it without animation.
     */
    private AlphaAnimation fadeOutAnimation;
    /**
     * When null, folding the left panel hides it without animation.
     */
    private ScaleAnimation scaleOutAnimation;
    /**
     * Keyword beans that matched the left sentence, in the same order as wordSpans.
     */
    private List<InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.TopicsBean.ContentsBean.DialogsBean.KeyWordsBeanX> keyWords;

    /**
     * Shows the spannable sentence, or its translation while translateView is pressed.
     */
    private DefineTextLineView sentenceView;
    private TextView translateView;
    /**
     * Plays the role's audio on the left and the student's recording on the right.
     */
    private PlayAudioButton playButton;

    /**
     * Expandable left-side panel, folded again on every bind.
     */
    private RelativeLayout showLayout;
    // The example (right side): its sentence, audio, panel and the area held for its translation.
    private DefineTextLineView exSentenceView;
    private AudioImgView exAudioView;
    private View exContentLayout;
    private View exTouchArea;

    /**
     * Keeps the RecyclerView for scrolling panels into view.
     */
    public DialogueSecondViewHolder(Context context, ViewGroup root, boolean isLeft, ScrollableLinearLayoutManager linearLayoutManager, RecyclerView recyclerView) {
        super(context, root, isLeft);
        this.recyclerView = recyclerView;
        // The transition is built only on API 19 or later and only if leftLayout is already set
        // when the constructor runs. Otherwise transition stays null and onClick opens the left
        // panel without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && leftLayout != null) {
            //初始化为自动模式的动画。
            transition = new AutoTransition();
            transition.setDuration(240);
        }

    }

    /**
     * Inflates the side's layout into contentContainer and looks up its child views. It must run
     * before bind, since bind and the handlers use these views without null checks.
     */
    @Override
    public void initViews() {
        super.initViews();
        if (isLeft) {
            contentContainer.addView(View.inflate(getContext(),
                    R.layout.layout_view_interactivesecond_voice_left,
                    null));

            playButton = itemView.findViewById(R.id.play_btn);
            dialogContainer = this.itemView.findViewById(R.id.ly_vg);

            leftLayout = this.itemView.findViewById(R.id.left_ly);

            unfoldView = this.itemView.findViewById(R.id.unfold);

            showLayout = this.itemView.findViewById(R.id.show_rl);
            sentenceView = itemView.findViewById(R.id.chat_left_rl);
            translateView = itemView.findViewById(R.id.translate_tv_left);
            messagesView = itemView.findViewById(R.id.messages);

            // Only the left side gets these lists. The touch handlers null-check them because a
            // right-side holder leaves them null.
            wordSpans = new ArrayList<>();
            keyWords = new ArrayList<>();
            //展开时的缩放动画
            scaleInAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
            scaleInAnimation.setDuration(240);
        } else {
            contentContainer.addView(View.inflate(getContext(),
                    R.layout.layout_view_interactivesecond_voice_right,
                    null));
            playButton = itemView.findViewById(R.id.play_btn);
            unfoldView = this.itemView.findViewById(R.id.unfold);
            ratingBar = itemView.findViewById(R.id.ratingbar);
            exSentenceView = itemView.findViewById(R.id.ex_sentence);
            exAudioView = itemView.findViewById(R.id.ex_audio);
            exContentLayout = itemView.findViewById(R.id.ex_content_layout);
            exTouchArea = itemView.findViewById(R.id.ex_touch_area);
            // Only the right side gets these lists. wordSpans and keyWords stay null here, which
            // the touch handlers check for.
            exWordSpans = new ArrayList<>();
            exKeyWords = new ArrayList<>();
            fadeInAnimation = new AlphaAnimation(0f, 1f);
            fadeInAnimation.setDuration(300);

            // Moves the view from an x offset of one own width to zero, with no vertical motion.
            // It is played on the rating bar when it first appears.
            slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            slideInAnimation.setDuration(200);
            slideInAnimation.setFillAfter(true);
        }
        // Both sides send the fold icon's clicks to onClick, which tells them apart by isLeft.
        unfoldView.setOnClickListener(this);
    }


    /**
     * data must be a DialogsBean or the cast throws ClassCastException. Because holders are
     * reused, each branch resets visibility, icons and highlights before applying the bean's
     * state.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bind(Object data) {
        this.dialog = (LocalSecondDialogBean.DialogsBean) data;

        if (isLeft) {
            // Drops highlights from the previous binding before updateSentenceSpans adds new ones.
            sentenceView.clearHighlights();
            ((ImageView) unfoldView).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.character_wen));
            // The panel starts folded, matching the character_wen icon that onClick also uses for
            // the folded state.
            showLayout.setVisibility(View.GONE);

            if (this.dialog.role_pic != null) {
                ImageLoader.with(getContext()).url(this.dialog.role_pic)//角色头像地址
                        .asCircle().asBorder(3, Color.parseColor("#eeedee")).placeHolder(R.drawable.load_head)//等待时图片
                        .error(R.drawable.error_head).into(avatarView);
            }

            playButton.setAudioUrl(this.dialog.audio_url);
            playButton.bindMessages(messagesView, this.dialog);
            // The duration is shown as stored; for example, 4 becomes "4s". It is not converted
            // from milliseconds as on the right side.
            playButton.setText("" + this.dialog.audio_duration + "s");
            //未播放完且需要显示时才显示消息提示
            if (!this.dialog.isFinished && this.dialog.isMessagesShow) {
                messagesView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space the hint takes, so the layout does
                // not shift when it toggles.
                messagesView.setVisibility(View.INVISIBLE);
            }

            // Spans are recomputed before the loop below, which builds one clickable span for each
            // entry in wordSpans.
            updateSentenceSpans();
            //防止发生空指针异常
            if (this.dialog.sentence != null) {

                playButton.setSourceInfo("InteractiveDialogueSecondLeft", this.dialog.sentence);
                // Kept in a field because the translate touch handler restores it on release.
                spannableText = new SpannableStringBuilder(this.dialog.sentence);
                //设置关键字的点击事件
                for (int i = 0; i < wordSpans.size(); i++) {
                    TextHighlight currentSpan = wordSpans.get(i);
                    int start = currentSpan.getStart();
                    int end = currentSpan.getEnd();
                    final int spanIndex = i;

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The size check guards the index, since keyWords is rebuilt by
                            // updateSentenceSpans and cleared when a translate press starts.
                            if (keyWords != null && keyWords.size() > spanIndex) {
                                //在关键字中点位置显示翻译
                                int[] startLocation = locateWord(sentenceView, start);
                                int[] endLocation = locateWord(sentenceView, end);
                                // Middle of the first values locateWord returns for the keyword's
                                // start and end offsets. For example, 100 and 180 give 100 + 80 /
                                // 2 = 140. The start's second value is passed along as the other
                                // coordinate.
                                int middle = startLocation[0] + (endLocation[0] - startLocation[0]) / 2;

                                // The tap is logged only when the keyword has text. The event name
                                // depends on whether the current stone_type is
                                // SITUATIONAL_INTERACTION.
                                if (keyWords.get(spanIndex).text != null) {
                                    if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                                        OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_newwords_click", OralQuestionManager.getInstance().getLessonId(),
                                                OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence, keyWords.get(spanIndex).text);
                                    } else {
                                        OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_newwords_click", OralQuestionManager.getInstance().getLessonId(),
                                                OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence, keyWords.get(spanIndex).text);
                                    }
                                }
                                // The translation is shown even when the keyword text is null,
                                // since only the logging depends on it.
                                showTranslation(sentenceView, keyWords.get(spanIndex).trans, middle, startLocation[1]);
                                // A transparent highlight color hides the tint the TextView draws
                                // over a link while it is pressed.
                                sentenceView.setHighlightColor(itemView.getContext().getResources().getColor(android.R.color.transparent));
                                if (keyWords.get(spanIndex).audio_url != null) {
                                    // Keyword audio starts only if AudioPlayManager reports no
                                    // active player and isAudioPlaying is false. This way a tap
                                    // does not interrupt audio that is already playing.
                                    if (AudioPlayManager.getInstance().isPlaying().size() == 0 && !isAudioPlaying()) {
                                        AudioPlayManager.getInstance().playAndStopPre(keyWords.get(spanIndex).audio_url);
                                    }
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Overrides the link style set by super with a fixed text color and no
                            // underline, so keywords are not drawn as links.
                            ds.setColor(Color.parseColor("#FF4B4B4B"));
                            ds.setUnderlineText(false);

                        }
                    };

                    // The span covers exactly the TextHighlight range. With EXCLUSIVE_EXCLUSIVE,
                    // text inserted at either edge stays outside it.
                    spannableText.setSpan(clickableSpan, currentSpan.getStart(), currentSpan.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                sentenceView.setText(spannableText);

            } else {
                // A null sentence shows empty text, and no spans are attached.
                sentenceView.setText("");
            }
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it their
            // onClick never fires.
            sentenceView.setMovementMethod(LinkMovementMethod.getInstance());
            //大小是自适应的
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // With both specs UNSPECIFIED, the measured width is the width the view asks for with
            // no limit.
            sentenceView.measure(widthSpec, heightSpec);
            int sentenceMeasuredWidth = sentenceView.getMeasuredWidth();
            // The cast assumes the sentence view sits in a RelativeLayout. The width is pinned to
            // the measured value, and the height wraps the content.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sentenceView.getLayoutParams();
            lp.width = sentenceMeasuredWidth;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            sentenceView.setLayoutParams(lp);

            //按下时显示翻译，松开或取消时恢复原文
            translateView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press, every span list on this holder is cleared before the sentence is
                    // swapped for its translation, so keyword taps find no entries meanwhile. The
                    // lists this side never created are null, hence the null checks.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        if (exWordSpans != null) exWordSpans.clear();
                        if (wordSpans != null) {
                            wordSpans.clear();
                            keyWords.clear();
                        }
                        if (isLeft) {

                            if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_translation_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence);
                            } else {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_translation_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence);
                            }
                            // Highlights are removed because their ranges refer to the original
                            // sentence, not the translation text.
                            sentenceView.clearHighlights();
                            sentenceView.setText(dialog.sentence_trans);
                            // Bold text marks the control as pressed until it is released.
                            translateView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        } else {
                            if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_exampletrans_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.ex_sentence);
                            } else {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_exampletrans_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.ex_sentence);
                            }
                            exSentenceView.clearHighlights();
                            exSentenceView.setText(dialog.ex_sentence_trans);

                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (isLeft) {
                            // Release or cancel puts back the spannable sentence and rebuilds the
                            // spans and highlights that the press cleared.
                            sentenceView.setText(spannableText);
                            translateView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            updateSentenceSpans();
                        } else {
                            exSentenceView.setText(spannableText);
                            updateExSentenceSpans();
                        }
                    }

                    // Returning true consumes the DOWN event. That is what makes this view receive
                    // the matching UP or CANCEL that restores the sentence.
                    return true;
                }
            });
            //确定动画状态
            if (!this.dialog.isFinished) {

                // For unfinished turns, the button's play state follows the bean's isPlay flag.
                playButton.setPlayState(this.dialog.isPlay);
            }

        } else {
            // Drops example highlights left from the previous binding.
            exSentenceView.clearHighlights();
            // A null or empty avatar URL falls back to the bundled default head. Otherwise the
            // key is passed as the image url.
            if (OralQuestionManager.getInstance().getAvatarUrl() == null || Utils.isStringEquals(OralQuestionManager.getInstance().getAvatarUrl(), "")) {
                // For the bundled image, the RESOURCE strategy caches the decoded and transformed
                // result on disk.
                ImageLoader.with(getContext()).res(R.drawable.default_head)//默认头像
                        .asCircle().transform(new CircleBorderTransform(3, Color.parseColor("#eeedee")))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(avatarView);
            } else {
                ImageLoader.with(getContext()).url(OralQuestionManager.getInstance().getAvatarUrl())
                        .asCircle().asBorder(3, Color.parseColor("#eeedee")).placeHolder(R.drawable.load_head)//等待时图片
                        .error(R.drawable.default_head).into(avatarView);
            }

            //-1时不显示时长
            if (this.dialog.student_duration != -1) {
                //时长单位为毫秒
                playButton.setText((int) Math.ceil(this.dialog.student_duration / 1e3) + "s");
            } else {
                // A duration of -1 shows a blank label of two spaces. The other branch rounds
                // milliseconds up: 2300 ms gives ceil(2.3) = 3, shown as "3s", and 2000 ms gives
                // "2s".
                playButton.setText("  ");
            }
            //默认评分不显示出来,隐藏掉
            ratingBar.setVisibility(View.GONE);
            // The rating is set while the bar is hidden, so the value is already in place when the
            // bar appears.
            ratingBar.setRating(this.dialog.star);

            // isShowRatingBar is a one-shot flag. Clearing it on the bean means later rebinds show
            // the bar at once, without replaying the 700 ms delayed slide-in.
            if (this.dialog.isShowRatingBar) {
                this.dialog.isShowRatingBar = false;
                // The Handler uses the looper of the thread running bind, and the posted task runs
                // there after 700 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.startAnimation(slideInAnimation);
                    }
                }, 700);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
            }

            // The example view plays the model sentence, while playButton plays the student's
            // recording.
            exAudioView.setAudioUrl(this.dialog.ex_sentence_audio);
            playButton.setAudioUrl(this.dialog.student_audio);
            // Spans are recomputed before the loop below, which makes one clickable span for each
            // entry in exWordSpans.
            updateExSentenceSpans();
            //高亮关键字部分
            if (this.dialog.ex_sentence != null) {
                playButton.setSourceInfo("InteractiveDialogueSecondRight", this.dialog.ex_sentence);
                // The log source depends on whether the current stone_type is
                // SITUATIONAL_INTERACTION.
                exAudioView.setLogInfo(Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION") ?
                                "from_situational_interaction" : "InteractiveDialogueSecond",
                        "", this.dialog.ex_sentence);

                spannableText = new SpannableStringBuilder(this.dialog.ex_sentence);
                //设置关键字的点击事件
                for (int i = 0; i < exWordSpans.size(); i++) {
                    TextHighlight currentSpan = exWordSpans.get(i);
                    int start = currentSpan.getStart();
                    int end = currentSpan.getEnd();
                    final int spanIndex = i;

                    // Behaves like the left span: it positions the translation at the keyword's
                    // middle and plays keyword audio only when nothing else is playing. Unlike the
                    // left span, it logs no event.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (exKeyWords != null && exKeyWords.size() > spanIndex) {
                                //在关键字中点位置显示翻译
                                int[] startLocation = locateWord(exSentenceView, start);
                                int[] endLocation = locateWord(exSentenceView, end);
                                int middle = startLocation[0] + (endLocation[0] - startLocation[0]) / 2;

                                showTranslation(exSentenceView, exKeyWords.get(spanIndex).trans, middle, startLocation[1]);
                                exSentenceView.setHighlightColor(itemView.getContext().getResources().getColor(android.R.color.transparent));
                                if (exKeyWords.get(spanIndex).audio_url != null) {
                                    if (AudioPlayManager.getInstance().isPlaying().size() == 0 && !isAudioPlaying()) {
                                        AudioPlayManager.getInstance().playAndStopPre(exKeyWords.get(spanIndex).audio_url);
                                    }
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#FF4B4B4B"));
                            ds.setUnderlineText(false);

                        }
                    };

                    spannableText.setSpan(clickableSpan, currentSpan.getStart(), currentSpan.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                exSentenceView.setText(spannableText);

            } else {
                exSentenceView.setText("");
            }
            exSentenceView.setMovementMethod(LinkMovementMethod.getInstance());

            // isShowSentence is also one-shot. The first bind after it is set opens the panel and
            // plays the example audio 1 s later. Later binds, unless the flag is set again, show
            // the panel folded and stop the example audio.
            if (this.dialog.isShowSentence) {
                this.dialog.isShowSentence = false;
                exContentLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exAudioView.play();
                    }
                }, 1000);
                ((ImageView) unfoldView).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.interactive_second_up));
            } else {
                ((ImageView) unfoldView).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.interactive_second_analysis));
                exContentLayout.setVisibility(View.GONE);
                exAudioView.stop();

            }
            //按下时显示例句翻译，松开或取消时恢复原文
            exTouchArea.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same press-and-release swap as the left translate listener, here driven by
                    // the example's touch area.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        if (exWordSpans != null) exWordSpans.clear();
                        if (wordSpans != null) {
                            wordSpans.clear();
                            keyWords.clear();
                        }
                        if (isLeft) {
                            if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_translation_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence);
                            } else {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_translation_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence);
                            }
                            sentenceView.clearHighlights();
                            sentenceView.setText(dialog.sentence_trans);
                            translateView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        } else {
                            if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_exampletrans_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.ex_sentence);
                            } else {
                                OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_exampletrans_click", OralQuestionManager.getInstance().getLessonId(),
                                        OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.ex_sentence);
                            }
                            exSentenceView.clearHighlights();
                            exSentenceView.setText(dialog.ex_sentence_trans);

                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (isLeft) {
                            sentenceView.setText(spannableText);
                            translateView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            updateSentenceSpans();
                        } else {
                            // Restores the example spannable from the latest bind and rebuilds its
                            // spans and highlights.
                            exSentenceView.setText(spannableText);
                            updateExSentenceSpans();
                        }
                    }

                    // Returning false leaves the event to the view's own touch handling as well.
                    // The listener then sees UP or CANCEL only if that handling takes the DOWN,
                    // for example when the area is clickable.
                    return false;
                }
            });
        }
    }

    //更新左边句子的关键词高亮
    public void updateSentenceSpans() {
        // Rebuilds wordSpans and keyWords from the bean, then passes the ranges to sentenceView.
        // It is called from bind, onClick and the touch release. Starting from cleared lists keeps
        // both lists the same length and order.
        wordSpans.clear();
        keyWords.clear();
        // A null sentence or an empty or missing keyword list leaves only the placeholder below.
        if (this.dialog.sentence != null && this.dialog.key_words != null && this.dialog.key_words.size() > 0) {
            for (int i = 0; i < this.dialog.key_words.size(); i++) {
                //转为大写进行比较
                keyIndex = this.dialog.sentence.toUpperCase().
                        indexOf(this.dialog.key_words.get(i).text.toUpperCase());

                if (keyIndex != -1) {
                    wordSpans.add(new TextHighlight(keyIndex, keyIndex + this.dialog.key_words.get(i).text.length()));
                    keyWords.add(this.dialog.key_words.get(i));
                }
            }
        }
        //没有关键字时放一个空的高亮
        if (wordSpans.size() <= 0) {
            // The zero-width placeholder keeps the highlight list non-empty. bind still builds
            // a clickable span for it at 0..0, but keyWords is empty then, so clicking it does
            // nothing.
            wordSpans.add(new TextHighlight(0, 0));
        }

        // The ranges, including any placeholder, go to the view to be drawn.
        sentenceView.addHighlights(wordSpans);
    }

    //针对右边
    public void updateExSentenceSpans() {
        // Right-side twin of updateSentenceSpans: it uses ex_sentence and ex_key_words and feeds
        // exWordSpans, exKeyWords and exSentenceView. It is called from bind, onClick and the
        // touch release.
        exWordSpans.clear();
        exKeyWords.clear();
        if (this.dialog.ex_sentence != null && this.dialog.ex_key_words != null && this.dialog.ex_key_words.size() > 0) {
            for (int i = 0; i < this.dialog.ex_key_words.size(); i++) {
                //转为大写进行比较
                keyIndex = this.dialog.ex_sentence.toUpperCase().indexOf(this.dialog.ex_key_words.get(i).text.toUpperCase());
                // For example, "park" in "Let's go to the PARK" is found at index 16 and gives the
                // range 16..20. Unmatched keywords add nothing to either list.
                if (keyIndex != -1) {
                    exWordSpans.add(new TextHighlight(keyIndex, keyIndex + this.dialog.ex_key_words.get(i).text.length()));
                    exKeyWords.add(this.dialog.ex_key_words.get(i));
                }
            }
        }
        //没有关键字时放一个空的高亮
        if (exWordSpans.size() <= 0) {
            exWordSpans.clear();
            // Only the zero-width range remains, paired with an empty exKeyWords, so its span does
            // nothing when clicked.
            exWordSpans.add(new TextHighlight(0, 0));
        }
        exSentenceView.addHighlights(exWordSpans);
    }

    /**
     * Handles only the fold icon. On each side it logs the tap, then folds the panel if it is on
     * screen, or else unfolds it, rebuilds its spans and scrolls it into view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unfold) {
            if (isLeft) {
                if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_text_click", OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence);
                } else {
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_text_click", OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.sentence);
                }
                // isShown also requires every ancestor to be visible, so a panel inside a hidden
                // parent counts as folded and is unfolded.
                if (showLayout.isShown()) {
                    ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.character_wen));
                    if (scaleOutAnimation != null) {
                        showLayout.startAnimation(scaleOutAnimation);
                    } else {
                        showLayout.setVisibility(View.GONE);
                    }
                } else {
                    ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.interactive_up_white));
                    showLayout.setVisibility(View.VISIBLE);
                    // Spans are rebuilt on unfolding so that the keyword lists match the current
                    // bean.
                    updateSentenceSpans();
                    if (scaleInAnimation != null) {
                        // The transition is used only on API 19 or later and only when it was
                        // created. It animates the next layout change inside dialogContainer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && leftLayout != null && transition != null) {
                            TransitionManager.beginDelayedTransition(dialogContainer, transition);
                        }
                        showLayout.startAnimation(scaleInAnimation);
                    }

                    // The 50 ms delay lets layout run first, so getHeight reads the opened panel.
                    // For example, a 200 px panel scrolls the list by 205 px.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollBy(0, showLayout.getHeight() + 5);
                        }
                    }, 50);
                }

            } else {
                if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                    // The last argument logs whether the example panel was open before this tap,
                    // as "true" or "false".
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_practice_example_click", OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.ex_sentence, exContentLayout.isShown() + "");
                } else {
                    OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_practice_example_click", OralQuestionManager.getInstance().getLessonId(),
                            OralQuestionManager.getInstance().getCurrentStone().stone_id, dialog.ex_sentence, exContentLayout.isShown() + "");

                }
                if (exContentLayout.isShown()) {
                    ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.interactive_second_analysis));
                    // Folding stops the example audio so it does not keep playing while the panel
                    // is hidden.
                    exAudioView.stop();
                    if (fadeOutAnimation != null) {
                        exContentLayout.startAnimation(fadeOutAnimation);
                    } else {
                        exContentLayout.setVisibility(View.GONE);
                    }

                } else {
                    ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.interactive_second_up));
                    exContentLayout.setVisibility(View.VISIBLE);
                    if (fadeInAnimation != null) {
                        exContentLayout.startAnimation(fadeInAnimation);
                    }
                    // Spans are rebuilt on unfolding so the example keyword lists match the
                    // current bean.
                    updateExSentenceSpans();
                    // The same 50 ms delayed scroll as on the left. It brings the opened example
                    // panel plus 5 px into view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollBy(0, exContentLayout.getHeight() + 5);
                        }
                    }, 50);
                }
            }
        }
    }

}
