/*
 * ViewPager adapter for the key-word cards. setKeyWords replaces the list and notifies the pager.
 * instantiateItem inflates a card and records it by position; destroyItem drops that record.
 * showItem, startItem and showStar act only on cards still recorded, so set the review flag before
 * the pager builds its cards.
 */
package com.sybelio.library.oralcore.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.SituationalInteractionBean;
import com.sybelio.library.oralcommunication.customview.AudioImgView;
import com.sybelio.library.oralcommunication.customview.RatingBar;
import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per key word: the word, its audio (tap the speaker) and the stars of the learner's
 * answer. Review mode shows every card's stars.
 */
public class KeyWordsPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Live cards by position; a page the pager has destroyed is absent, so calls made for it
     * change nothing.
     */
    private final SparseArray<View> cards = new SparseArray<>();
    /**
     * Starts empty so getCount is 0 before setKeyWords. Afterwards it is the caller's own list
     * object.
     */
    private List<SituationalInteractionBean.PackageInfoBean.KeyWordsBeanX> keyWords = new ArrayList<>();
    /**
     * Read only when a card is built, so changing it later does not redraw cards that already
     * exist.
     */
    private boolean hadFinished;

    public KeyWordsPagerAdapter(Context context) {
        this.context = context;
    }

    public void setHadFinished(boolean hadFinished) {
        this.hadFinished = hadFinished;
    }

    public void setKeyWords(List<SituationalInteractionBean.PackageInfoBean.KeyWordsBeanX> keyWords) {
        this.keyWords = keyWords;
        // getItemPosition is not overridden, so PagerAdapter's default keeps pages already built;
        // only the page count is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keyWords.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View card = LayoutInflater.from(context).inflate(R.layout.layout_item_key_word, container, false);
        SituationalInteractionBean.PackageInfoBean.KeyWordsBeanX word = keyWords.get(position);
        ((TextView) card.findViewById(R.id.key_word_text)).setText(word.text);
        ((AudioImgView) card.findViewById(R.id.key_word_voice)).setAudioUrl(word.audio_url);
        // Stored before showStar below, which finds the card only through this array.
        cards.put(position, card);
        // In review every card shows stars; otherwise only words with a recorded answer, meaning a
        // non-empty student_audio, show them.
        if (hadFinished || !Utils.isStringEmpty(word.student_audio)) {
            showStar(word.star, position);
        }
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed so later star or start calls for this position skip a view that is no longer
        // attached.
        cards.remove(position);
        container.removeView((View) object);
    }

    /** Shows the card as it stands: the stars of an answered word. */
    public void showItem(int position) {
        // A position past the end of the list is ignored, and unanswered words are left unchanged.
        if (position < keyWords.size() && !Utils.isStringEmpty(keyWords.get(position).student_audio)) {
            showStar(keyWords.get(position).star, position);
        }
    }

    /** Starts (or restarts) a word: its stars are cleared and its audio plays. */
    public void startItem(int position) {
        View card = cards.get(position);
        if (card != null) {
            // INVISIBLE rather than GONE keeps the rating bar's space, so the card layout does not
            // shift when the stars return.
            card.findViewById(R.id.key_word_star).setVisibility(View.INVISIBLE);
        }
        if (position < keyWords.size()) {
            // The audio plays even when the card is not built, as long as the position is within
            // the list.
            AudioPlayManager.getInstance().playAndStopPre(keyWords.get(position).audio_url);
        }
    }

    public void showStar(int star, int position) {
        // Does nothing for a position with no live card. The star value is not kept here; a card
        // built later takes its stars from the word's star field.
        View card = cards.get(position);
        if (card != null) {
            RatingBar ratingBar = card.findViewById(R.id.key_word_star);
            ratingBar.setRating(star);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }
}
