/*
 * Draws one lesson card for a Stone. The card is a frame with a centre-cropped thumbnail filling
 * it and a white, shadowed title centred on top. The Stone is kept, so refresh() can redraw the
 * card from its current fields.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybelio.library.imageloader.ImageLoader;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.Stone;

/** One card of the lesson home: the stone's thumbnail and title. */
public class OralCard extends FrameLayout {

    private final Stone stone;
    private final ImageView thumbView;
    private final TextView titleView;

    public OralCard(Context context, Stone stone) {
        super(context);
        this.stone = stone;
        // The same drawable is the card background and the image loader's placeholder, so a card
        // without a thumbnail still looks filled.
        setBackgroundResource(R.drawable.oral_rect_2384ff_bg);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setShadowLayer(4, 0, 0, Color.BLACK);
        // The title is added after the thumbnail, so it is drawn over the image; the text shadow
        // keeps it readable on light pictures.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refresh();
    }

    /**
     * Re-reads the Stone fields each time; after changing the Stone, call this to update the card.
     */
    public void refresh() {
        titleView.setText(stone.stone_type_name);
        // A null or empty thumb_url starts no load, so the image view keeps whatever it showed
        // before and the background shows through.
        if (stone.thumb_url != null && stone.thumb_url.length() > 0) {
            ImageLoader.with(getContext()).url(stone.thumb_url).placeHolder(R.drawable.oral_rect_2384ff_bg).into(thumbView);
        }
    }
}
