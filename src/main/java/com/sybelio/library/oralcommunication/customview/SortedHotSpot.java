/*
 * Draws a circle sized from maxWidth that a single tap turns from an outline into a translucent
 * filled disc, and reports that tap once through the callback's onPlayFinished. The state lives
 * only in the tapped flag, which nothing in the class clears, so later taps do nothing.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sybelio.library.picturebook.contract.PagePresenterView;

/**
 * A ring on the picture that the reader taps, one after another: a tap fills it and lets the page
 * go on.
 */
public class SortedHotSpot extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxWidth;
    private boolean tapped;
    private PagePresenterView callback;

    public SortedHotSpot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp in pixels. onDraw subtracts it from the radius so the outline stays
        // inside the view.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        setOnClickListener(v -> {
            // This guard makes the redraw and the callback happen at most once per view.
            if (tapped) {
                return;
            }
            tapped = true;
            invalidate();
            if (callback != null) {
                callback.onPlayFinished();
            }
        });
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setCallback(PagePresenterView callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxWidth is the wanted size for both sides, so the view is square unless a parent spec
        // limits one side. maxWidth is 0 until setMaxWidth is called.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxWidth, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side less the stroke width: a 60 px view with a 3 px
        // stroke gives 27.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        paint.setStyle(tapped ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(tapped ? 0x662EAAF7 : 0xFF2EAAF7);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
