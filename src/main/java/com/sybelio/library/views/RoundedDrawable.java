/*
 * Each draw builds a shader from the bitmap and places it with a matrix that copies the chosen
 * scale type. It clips the placed picture to the bounds and fills a rounded or oval path with it,
 * then strokes the border on the same path moved inward. Drawables without a size are rendered
 * again into a new bitmap whenever the bounds change. Setters return this for chaining and call
 * invalidateSelf, so the next draw sees the change.
 */
package com.sybelio.library.views;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * Draws a bitmap placed by an ImageView scale type, clipped to a rectangle with per-corner radii
 * (or an oval), with an optional border. Every setter accepts null for "default".
 */
public class RoundedDrawable extends Drawable {

    private Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Eight values, two per corner; all zeros give square corners.
     */
    private float[] cornerRadii = new float[8];
    private float borderWidth;
    private ColorStateList borderColor;
    private boolean oval;
    private Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
    private Shader.TileMode tileModeY = Shader.TileMode.CLAMP;
    /** A picture without a size (a colour, a shape), drawn again at the size of the bounds. */
    private Drawable sizeless;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The border paint only strokes, while the bitmap paint fills with the shader set in draw.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /** Wraps a drawable's picture; layer drawables stay as they are. */
    public static Drawable fromDrawable(Drawable drawable) {
        // A RoundedDrawable comes back unchanged, so wrapping twice does not nest.
        if (drawable == null || drawable instanceof RoundedDrawable || drawable instanceof LayerDrawable) {
            return drawable;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Colour and shape drawables report -1; they get a 1x1 bitmap now and are rendered again
        // at full size in onBoundsChange.
        if (width <= 0 || height <= 0) {
            RoundedDrawable rounded = new RoundedDrawable(render(drawable, 1, 1));
            rounded.sizeless = drawable;
            return rounded;
        }
        return new RoundedDrawable(render(drawable, width, height));
    }

    /**
     * The drawable is stretched to exactly width by height pixels; its bounds are set to match as
     * part of drawing.
     */
    private static Bitmap render(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Empty bounds are skipped because a bitmap cannot be created with a zero width or height.
        if (sizeless != null && !bounds.isEmpty()) {
            bitmap = render(sizeless, bounds.width(), bounds.height());
        }
    }

    public RoundedDrawable setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_CENTER : scaleType;
        invalidateSelf();
        return this;
    }

    /** Radii in the order left-top, right-top, right-bottom, left-bottom, two values each. */
    public RoundedDrawable setCornerRadii(float[] cornerRadii) {
        // A copy is kept, so later changes to the caller's array have no effect, and null resets
        // every corner to square. The array needs at least eight values, because outline reads
        // eight.
        this.cornerRadii = cornerRadii == null ? new float[8] : cornerRadii.clone();
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(float borderWidth) {
        // Negative widths are clamped to zero, which turns the border off.
        this.borderWidth = Math.max(0, borderWidth);
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderColor(ColorStateList borderColor) {
        this.borderColor = borderColor;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setTileModeX(Shader.TileMode tileModeX) {
        this.tileModeX = tileModeX == null ? Shader.TileMode.CLAMP : tileModeX;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setTileModeY(Shader.TileMode tileModeY) {
        this.tileModeY = tileModeY == null ? Shader.TileMode.CLAMP : tileModeY;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(bounds);
        Matrix matrix = new Matrix();
        // When either axis repeats, no placement is done: the identity matrix draws the bitmap at
        // its pixel size, and the whole bounds are filled with the pattern.
        boolean tiled = tileModeX != Shader.TileMode.CLAMP || tileModeY != Shader.TileMode.CLAMP;
        if (!tiled) {
            placeBitmap(matrix, src, dst);
        }
        RectF drawRect = new RectF();
        matrix.mapRect(drawRect, src);
        // The shape follows the visible picture. With FIT_CENTER, a 100x50 bitmap in 200x200
        // bounds is scaled by 2 to (0,50)-(200,150), so the corners are rounded there; a cropped
        // picture is cut back to the bounds, and a picture that misses the bounds entirely falls
        // back to the bounds.
        if (tiled || !drawRect.intersect(dst)) {
            drawRect.set(dst);
        }
        BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        canvas.drawPath(outline(drawRect, 0), bitmapPaint);
        if (borderWidth > 0 && borderColor != null) {
            borderPaint.setStrokeWidth(borderWidth);
            // The colour follows the drawable's current state and falls back to the list's default
            // colour.
            borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
            // Insetting by half the width keeps the centred stroke inside the shape: a 4-pixel
            // border on 10-pixel corners is drawn on a path inset by 2 with 8-pixel radii, so its
            // outer edge meets the picture's edge.
            canvas.drawPath(outline(drawRect, borderWidth / 2), borderPaint);
        }
    }

    private void placeBitmap(Matrix matrix, RectF src, RectF dst) {
        float scaleX = dst.width() / src.width();
        float scaleY = dst.height() / src.height();
        float scale;
        // A sizeless picture was rendered at the size of the bounds, so it is always stretched to
        // fill them, whatever the scale type.
        switch (sizeless != null ? ImageView.ScaleType.FIT_XY : scaleType) {
            case CENTER:
                scale = 1;
                break;
            // Example for CENTER_CROP: a 100x50 bitmap in 200x200 bounds gives scales of 2 and 4,
            // so 4 is used; the picture becomes 400x200 and is shifted left by 100 to centre it.
            case CENTER_CROP:
                scale = Math.max(scaleX, scaleY);
                break;
            case CENTER_INSIDE:
                // CENTER_INSIDE never enlarges, because a scale above 1 is capped at 1.
                scale = Math.min(1, Math.min(scaleX, scaleY));
                break;
            case FIT_START:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                return;
            case FIT_END:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                return;
            case FIT_CENTER:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                return;
            // FIT_XY and MATRIX both end up here and stretch the bitmap to fill the bounds.
            default:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                return;
        }
        // The three scale-only types scale about the origin and then shift so the scaled picture
        // sits centred in the bounds.
        matrix.setScale(scale, scale);
        matrix.postTranslate(dst.left + (dst.width() - src.width() * scale) / 2,
                dst.top + (dst.height() - src.height() * scale) / 2);
    }

    private Path outline(RectF rect, float inset) {
        RectF r = new RectF(rect);
        r.inset(inset, inset);
        Path path = new Path();
        // An oval ignores the corner radii.
        if (oval) {
            path.addOval(r, Path.Direction.CW);
        } else {
            float[] radii = new float[8];
            for (int i = 0; i < 8; i++) {
                // Radii shrink by the inset and never go below zero, so the border path runs
                // parallel to the picture's outline.
                radii[i] = Math.max(0, cornerRadii[i] - inset);
            }
            path.addRoundRect(r, radii, Path.Direction.CW);
        }
        return path;
    }

    @Override
    public boolean isStateful() {
        // Only a border colour list that varies with state makes the drawable react to state
        // changes.
        return borderColor != null && borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return isStateful();
    }

    @Override
    public int getIntrinsicWidth() {
        // A value of -1 tells the view that a sizeless picture has no size of its own, so it is
        // sized to the view.
        return sizeless != null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sizeless != null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter change only the picture, not the border.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the pixels outside the rounded corners are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
