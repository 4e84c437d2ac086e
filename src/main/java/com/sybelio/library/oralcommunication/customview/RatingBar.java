/*
 * Draws three five-pointed stars side by side in equal cells, the first rating of them in the
 * filled colour. setRating only stores the value and redraws, and all geometry comes from the
 * current width and height at draw time.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Three stars, the first {@code rating} of them filled. */
public class RatingBar extends View {

    private static final int STARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int rating;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        // Each star gets 90% of half the smaller of cell width and view height. For example, 96×32
        // px gives cells of 32 and radius 14.4.
        float radius = Math.min(cell, getHeight()) / 2f * 0.9f;
        for (int i = 0; i < STARS; i++) {
            // Stars with index below rating are filled, so 0 or a negative value shows none and 3
            // or more shows all.
            paint.setColor(i < rating ? 0xFFFFC107 : 0xFFD1D1D1);
            path.reset();
            float cx = cell * i + cell / 2f;
            float cy = getHeight() / 2f;
            // Ten points alternate between the outer radius and 45% of it, 36° apart. Starting at
            // -90° puts the first tip straight up.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.45f;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
