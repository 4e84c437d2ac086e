/*
 * Builds a new OralCard for a stone each time the pager makes its page, and removes the card when
 * the page is destroyed. Nothing is cached, so a rebuilt page receives the Stone object as it
 * stands at that moment.
 */
package com.sybelio.library.oralmvp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.customview.OralCard;

import java.util.List;

/** One {@link OralCard} per stone of the lesson. */
public class CardAdapter extends PagerAdapter {

    private final Context context;
    /**
     * The list is kept, not copied; OralMainPresenterImpl passes the manager's own stone_list, and
     * getCount follows its size.
     */
    private final List<Stone> stones;

    public CardAdapter(Context context, List<Stone> stones) {
        this.context = context;
        this.stones = stones;
    }

    @Override
    public int getCount() {
        return stones.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        OralCard card = new OralCard(context, stones.get(position));
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
