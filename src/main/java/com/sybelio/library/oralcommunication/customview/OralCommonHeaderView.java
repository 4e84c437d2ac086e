/*
 * Builds a 48 dp header bar in code. A back icon sits on the left, a centred title in the middle
 * and a text close button on the right. A thin shadow strip sits just below the bar, hidden by
 * default. Both buttons report through one listener with an index: 0 for back, 1 for close.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.utils.Utils;

/** Screen header: back button (0), title, close button (1) and an optional bottom shadow. */
public class OralCommonHeaderView extends RelativeLayout {

    public interface OnHeaderClickListener {
        void onHeaderClick(int which);
    }

    private final ImageView backView;
    private final TextView titleView;
    private final View shadowView;
    private OnHeaderClickListener listener;

    public OralCommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels; this is the size of both square buttons, the height of the title and
        // the top offset of the shadow.
        int size = Utils.dip2px(context, 48);
        backView = new ImageView(context);
        backView.setImageResource(R.drawable.back_blue_shadow);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        // Back reports index 0 through click().
        backView.setOnClickListener(click(0));
        addView(backView, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        // Centred on the whole header, not on the space between the buttons, so a long title can
        // run under them.
        titleParams.addRule(CENTER_HORIZONTAL);
        addView(titleView, titleParams);

        TextView closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.BLACK);
        closeView.setGravity(Gravity.CENTER);
        // Close reports index 1.
        closeView.setOnClickListener(click(1));
        LayoutParams closeParams = new LayoutParams(size, size);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(closeView, closeParams);

        shadowView = new View(context);
        shadowView.setBackgroundColor(0x22000000);
        // Hidden until a screen calls setShadowVisibility.
        shadowView.setVisibility(GONE);
        LayoutParams shadowParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 2));
        // The top margin equal to the bar height puts the 2 dp strip directly under the 48 dp row,
        // so the view grows to 50 dp tall.
        shadowParams.topMargin = size;
        addView(shadowView, shadowParams);
    }

    /**
     * The returned click handler reads the listener field at tap time. A listener set after
     * construction therefore still gets clicks, and with no listener a tap is dropped.
     */
    private OnClickListener click(final int which) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(which);
                }
            }
        };
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackIcon(int drawableRes) {
        backView.setImageResource(drawableRes);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the strip as
     * is.
     */
    public void setShadowVisibility(int visibility) {
        shadowView.setVisibility(visibility);
    }
}
