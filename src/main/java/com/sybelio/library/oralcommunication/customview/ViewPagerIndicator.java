/*
 * Draws one circle per adapter item in a centred row, highlighting the selected one. It redraws
 * whenever the pager reports a new selected page through the listener this view registers as.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** One dot per page of a pager, the selected one highlighted. */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int selected;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing before adding keeps the view registered only once when setViewPager is called
        // again with the same pager.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter there are zero dots. The count is read on each draw.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // The radius is a quarter of the height and dots sit four radii apart, so the gap between
        // dots equals their diameter. For example, height 20, width 200 and 3 pages give radius 5
        // and step 20. The first centre is (200 - 40) / 2 = 80, so the dots are at 80, 100 and
        // 120.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? 0xFF2EAAF7 : 0xFFD1D1D1);
            canvas.drawCircle(start + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
