/*
 * Renders one dialogue sentence as a chat bubble on the left or right side, with its key words
 * made tappable. initViews inflates the layout for that side and caps the text width. bind takes a
 * FirstDialogBean, loads the avatar, picks bold or normal type and, for tagged sentences, builds
 * highlight ranges plus clickable spans that show a word's translation and play its audio. The
 * highlights, keyWords and spannedText fields are shared between bind and the translate button's
 * touch listener, which shows the sentence translation while pressed and rebuilds the highlights
 * on release. getVideoPlayJson and getSentence read the last bound bean, so bind must run before
 * them.
 */
package com.sybelio.library.dialogue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.utils.Utils;
import com.sybelio.library.imageloader.ImageLoader;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo;
import com.sybelio.library.oralcommunication.bean.VideoPlayBean;
import com.sybelio.library.oralcommunication.customview.DefineTextLineView;
import com.sybelio.library.oralcommunication.customview.TextHighlight;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatTextViewHolder extends ChatViewHolder {


    /**
     * Display width in pixels, set in initViews; a value that is not positive skips the width cap.
     */
    private int screenWidth = -1;
    protected DefineTextLineView textView;
    protected TextView translateView;
    public ImageView soundView;
    /**
     * Used only by getVideoPlayJson to serialize the video bean.
     */
    private Gson gson = GsonUtils.getGsson();
    /**
     * Holds the result of the case-insensitive indexOf for the key word being matched; -1 means
     * the word is not in the sentence.
     */
    private int keyIndex;
    /**
     * Character ranges [start, end) of matched key words, in key_words order; when nothing
     * matches, it holds a single empty range (0, 0).
     */
    private List<TextHighlight> highlights = new ArrayList<>();
    /**
     * Matched key words kept parallel to highlights, so the span at index j finds its word at
     * index j; with only the (0, 0) range present this list is empty, one shorter than highlights.
     */
    private List<InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean.KeyWordsBean> keyWords = new ArrayList<>();
    /**
     * Bean from the last bind, read later by the click and touch handlers and by both getters.
     */
    private InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean dialogBean;
    /**
     * Sentence with clickable spans from the last tagged bind; the touch listener puts it back on
     * release, and an untagged bind does not rebuild it.
     */
    private SpannableStringBuilder spannedText;
    private VideoPlayBean videoBean;
    private boolean highlightKeySentence;

    /**
     * highlightKeySentence makes sentences with is_key_sentence == 1 bold.
     */
    public ChatTextViewHolder(Context context, ViewGroup parent, boolean isLeft,boolean highlightKeySentence) {
        super(context, parent,  isLeft);
        this.highlightKeySentence = highlightKeySentence;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initViews() {
        super.initViews();
        if (isLeft) {
            contentContainer.addView(View.inflate(getContext(), R.layout.layout_view_left_text, null));
            textView = itemView.findViewById(R.id.chat_left_text_tv_content);
            translateView = itemView.findViewById(R.id.translate_tv_left);
            soundView = itemView.findViewById(R.id.img_sound_left);
        } else {
            contentContainer.addView(View.inflate(getContext(), R.layout.layout_view_right_text, null));
            textView = itemView.findViewById(R.id.chat_right_text_tv_content);
            translateView = itemView.findViewById(R.id.translate_tv_right);
            soundView = itemView.findViewById(R.id.img_sound_right);
        }
        // The Context is cast to Activity, so this holder must be created with an Activity context
        // or the cast throws.
        screenWidth = ((Activity) getContext()).getResources()
                .getDisplayMetrics().widthPixels;
        if (screenWidth > 0) {
            // Converts 180 dp to pixels, rounded by the +0.5; at density 2.0 this is 360 px, so on
            // a 1080 px wide screen the text is capped at 720 px.
            int pad = (int) (180.0f * getContext().getResources()
                    .getDisplayMetrics().density + 0.5f);
            if (pad > 0) {
                textView.setMaxWidth(screenWidth - pad);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bind(Object object) {

        // The bound object must be a FirstDialogBean or the cast throws.
        dialogBean =(InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean)object;
        // The avatar is loaded only when role_pic is set; otherwise nothing here touches
        // avatarView.
        if(dialogBean.role_pic != null){
            ImageLoader.with(getContext())
                    .url(dialogBean.role_pic)
                    .asCircle()
                    .asBorder(3,Color.parseColor("#eeedee"))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeHolder(R.drawable.load_head)
                    .error(R.drawable.error_head)
                    .into(avatarView);
        }
        // Bold needs both the constructor flag and is_key_sentence == 1; the else branch sets
        // NORMAL so a reused view does not stay bold.
        if(highlightKeySentence&&dialogBean.is_key_sentence==1){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else{
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        if (dialogBean.tagShow) {
            soundView.setVisibility(View.VISIBLE);
            translateView.setVisibility(View.VISIBLE);
            // Stops the speaker animation and shows its first frame; the drawable must be an
            // AnimationDrawable or the cast throws.
            if (soundView != null) {
                ((AnimationDrawable) soundView.getDrawable()).stop();
                ((AnimationDrawable) soundView.getDrawable()).selectDrawable(0);
            }
            // Drops the ranges and words from any earlier bind before the lists are rebuilt.
            highlights.clear();
            keyWords.clear();
            textView.clearHighlights();

            for (int i = 0; i < dialogBean.key_words.size(); i++) {
                // Matching ignores case and finds only the first occurrence: sentence "Nice to
                // meet you" with key word "MEET" gives keyIndex 8 and the range (8, 12). Words
                // that are not found go into neither list.
                keyIndex = dialogBean.sentence.toUpperCase().indexOf(dialogBean.key_words.get(i).text.toUpperCase());
                if(keyIndex!=-1){
                    highlights.add(new TextHighlight(keyIndex, keyIndex + dialogBean.key_words.get(i).text.length()));
                    keyWords.add(dialogBean.key_words.get(i));
                }
            }
            // With no match a single (0, 0) range is added, so addHighlights and the span loop
            // each get one entry; its span covers no characters.
            if (highlights.size() == 0) {
                highlights.add(new TextHighlight(0, 0));
            }
            textView.addHighlights(highlights);

            if (dialogBean.sentence != null) {
                spannedText = new SpannableStringBuilder(dialogBean.sentence);
                // One ClickableSpan per range; j is captured so a tap reads the keyWords entry at
                // the same index.
                for (int i = 0; i < highlights.size(); i++) {
                    final TextHighlight textHighlight = highlights.get(i);
                    final int j = i;
                    final int start = textHighlight.getStart();
                    final int end = textHighlight.getEnd();
                    spannedText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The code uses [0] of each result as x and [1] as y. The popup x is
                            // the midpoint of the two ends: start x 100 and end x 180 give 140.
                            int[] startPosition = locateWord(textView, start);
                            int[] endPosition = locateWord(textView, end);
                            int showTranslateX = startPosition[0];
                            showTranslateX += (endPosition[0] - startPosition[0]) / 2;
                            // The size checks cover the (0, 0) range, which has no key word at its
                            // index.
                            if (dialogBean != null && keyWords != null && keyWords.size() > 0 && keyWords.size() > j && keyWords.get(j).trans != null) {
                                showTranslation(textView, keyWords.get(j).trans, showTranslateX, startPosition[1]);
                                if(dialogBean.sentence != null&&keyWords.get(j).text != null) {
                                    // stone_type decides which of the two event names is logged.
                                    if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                                        OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_watch_newwords_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id,dialogBean.sentence,keyWords.get(j).text);
                                    } else {
                                        OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_target_newwords_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id,dialogBean.sentence,keyWords.get(j).text);
                                    }
                                }
                            }
                            // A transparent highlight colour keeps the tapped span from showing a
                            // press background.
                            textView.setHighlightColor(itemView.getContext().getResources().getColor(android.R.color.transparent));
                            // Audio plays only when AudioPlayManager lists no playing audio and
                            // isAudioPlaying is false, so a tap does not start over other audio.
                            if (keyWords != null && keyWords.size() > j&&keyWords.get(j).audio_url != null &&
                                        AudioPlayManager.getInstance().isPlaying().size()==0 && !isAudioPlaying()) {
                                AudioPlayManager.getInstance().playAndStopPre(keyWords.get(j).audio_url);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Spans are drawn in a fixed colour with no underline instead of the
                            // default link style.
                            ds.setColor(Color.parseColor("#FF4B4B4B"));
                            ds.setUnderlineText(false);
                        }
                    }, textHighlight.getStart(), textHighlight.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(spannedText);
            } else {
                textView.setText("");
            }
            // Setting this movement method is what lets the ClickableSpans receive taps.
            textView.setMovementMethod(DefineTextLineView.ClickableLinkMovementMethod.getInstance());
        } else {
            // A reused holder hides what a tagged sentence showed.
            soundView.setVisibility(View.GONE);
            translateView.setVisibility(View.GONE);
            // Untagged sentences get plain text with no spans or highlights.
            textView.setText(dialogBean.sentence);
        }

        // UNSPECIFIED gives the text's natural width, capped by the max width from initViews.
        // Fixing that as the layout width makes the bubble fit the text.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
        int width = textView.getMeasuredWidth();

        // The cast assumes the parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(params);
        // Holding the translate button shows the sentence translation; releasing restores the highlighted sentence
        translateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, both lists and the view's highlights are cleared. sentence_trans is
                // shown only when it is set; otherwise the sentence stays on screen without
                // highlights.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (highlights != null) {
                        highlights.clear();
                    }
                    if (keyWords != null) {
                        keyWords.clear();
                    }
                    textView.clearHighlights();
                    if(dialogBean != null &&dialogBean.sentence_trans !=null){
                        textView.setText(dialogBean.sentence_trans);
                    }
                    // The button label stays bold while pressed.
                    translateView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if(dialogBean != null &&dialogBean.sentence !=null) {
                        if (Utils.isStringEquals(OralQuestionManager.getInstance().getCurrentStone().stone_type, "SITUATIONAL_INTERACTION")) {
                            OralCommonManager.logEvent("m_cm7nIMez", "OC_situational_watch_translation_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, dialogBean.sentence);
                        } else {
                            OralCommonManager.logEvent("m_cm7nIMez", "OC_conversation_target_translation_click", OralQuestionManager.getInstance().getLessonId(), OralQuestionManager.getInstance().getCurrentStone().stone_id, dialogBean.sentence);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release or cancel rebuilds the lists with the same matching that bind uses
                    // and then restores spannedText. The existing spans read keyWords by index, so
                    // the list has to be refilled in the same order.
                    if (highlights != null) {
                        for (int i = 0; i < dialogBean.key_words.size(); i++) {
                            keyIndex = dialogBean.sentence.toUpperCase().indexOf(dialogBean.key_words.get(i).text.toUpperCase());
                            if(keyIndex!=-1) {
                                highlights.add(new TextHighlight(keyIndex, keyIndex + dialogBean.key_words.get(i).text.length()));
                                keyWords.add(dialogBean.key_words.get(i));
                            }
                        }
                        if (highlights.size() == 0) {
                            highlights.add(new TextHighlight(0, 0));
                        }
                        textView.addHighlights(highlights);
                    }
                    textView.setText(spannedText);
                    translateView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // Returning true consumes the gesture, so this listener also receives the later UP
                // and CANCEL events.
                return true;
            }
        });

    }
    /**
     * Needs a prior bind, since it reads dialogBean.
     */
    public String getVideoPlayJson(){
        videoBean = new VideoPlayBean();
        // Divides by 1000 and adds 2 to the end; with integer fields, start_at 12500 and end_at
        // 15200 give startTime 12 and endTime 17.
        videoBean.startTime = dialogBean.start_at/1000;
        videoBean.endTime = dialogBean.end_at/1000+2;
        videoBean.volume = 10;
        return gson.toJson(videoBean);
    }
    public String getSentence(){
        return dialogBean.sentence;
    }
}
