/*
 * Draws the image inside a rounded rectangle and then strokes a border on the same outline.
 * setRoundStyle sets radius, width and colour in one call and redraws. Until then the radius is 0
 * and the stroke width stays at the Paint default, so the image draws with square corners and no
 * border.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image clipped to rounded corners, with a border of the given width and colour (px). */
public class RoundCornerImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
    }

    public void setRoundStyle(int radius, int borderWidth, int borderColor) {
        this.radius = radius;
        border.setStrokeWidth(borderWidth);
        border.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is inset by half the stroke, so a border centred on it stays inside the
        // view; a 4 px border gives a 2 px inset.
        float inset = border.getStrokeWidth() / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the border drawn afterwards isn't cut
        // by it.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // A zero width skips the border entirely, so no hairline is drawn before a style is set.
        if (border.getStrokeWidth() > 0) {
            canvas.drawRoundRect(rect, radius, radius, border);
        }
    }
}
