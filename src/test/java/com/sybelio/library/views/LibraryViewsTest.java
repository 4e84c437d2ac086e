/*
 * Robolectric tests, with native graphics, of the example layout base_example_views inflated into
 * a bare activity at 400 px wide. The rounded image view is checked by drawing it into a bitmap
 * and reading pixels. The slide switch is checked by dispatching synthetic touches, idling the
 * looper for its animation and reading its private checked field.
 */
package com.sybelio.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sybelio.library.oralcommunication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 and 16: the example layout's rounded image view and slide switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewsTest {

    private View example() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.base_example_views, null);
        activity.setContentView(root);
        // The width is exactly 400 and the height at most 400, so the root takes its wrapped
        // height. layout must follow measure so that getWidth and getHeight give the sizes the
        // bitmaps use.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 400, root.getMeasuredHeight());
        return root;
    }

    @Test
    public void roundedImageViewClipsCornersOfImageAndBackgroundAndDrawsBorder() {
        RoundedImageView view = example().findViewById(R.id.example_rounded);
        assertTrue(view.getDrawable() instanceof RoundedDrawable);
        assertTrue(view.getBackground() instanceof RoundedDrawable);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // ">>> 24" isolates alpha: a transparent top-left pixel shows the corner was clipped.
        assertEquals(0, bitmap.getPixel(0, 0) >>> 24);
        // The top-centre pixel is the opaque border colour 0xFF2384FF.
        assertEquals(0xFF2384FF, bitmap.getPixel(view.getWidth() / 2, 0));
        // The centre is opaque, so content is drawn inside the border.
        assertEquals(0xFF, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) >>> 24);
    }

    @Test
    public void roundedBackgroundFillsTheViewWhateverTheImagesScaleType() {
        RoundedImageView view = example().findViewById(R.id.example_rounded);
        // With CENTER scaling and no image, only the background is drawn. The 2x2 red bitmap must
        // cover the whole view, so a pixel 6 px from the left edge at mid height is red.
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageDrawable(null);
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setBackground(new BitmapDrawable(view.getResources(), red));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(6, view.getHeight() / 2));
    }

    private static void touch(View view, int action, float x) {
        // Down time is 0 and y is always 5; only the action and x vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
    }

    private static boolean settle(SlideSwitch slide) {
        // One second of looper time lets the switch's motion settle before checked is read by
        // reflection.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return ReflectionHelpers.getField(slide, "checked");
    }

    @Test
    public void slideSwitchTapTogglesAndDragSettlesOnTheNearerSide() {
        SlideSwitch slide = example().findViewById(R.id.example_switch);
        List<Boolean> switched = new ArrayList<>();
        slide.setOnSwitchListener(switched::add);
        // A tap at x 10 with no move toggles the switch from off to on.
        touch(slide, MotionEvent.ACTION_DOWN, 10);
        touch(slide, MotionEvent.ACTION_UP, 10);
        assertTrue(settle(slide));

        // Dragging 10 px left of "on" stays on; 30 px (past the middle) turns it off.
        touch(slide, MotionEvent.ACTION_DOWN, 40);
        touch(slide, MotionEvent.ACTION_MOVE, 30);
        touch(slide, MotionEvent.ACTION_UP, 30);
        // A 10 px drag stays on and fires no listener call.
        assertTrue(settle(slide));
        touch(slide, MotionEvent.ACTION_DOWN, 40);
        touch(slide, MotionEvent.ACTION_MOVE, 10);
        touch(slide, MotionEvent.ACTION_UP, 10);
        assertTrue(!settle(slide));
        // The listener fired once per real change: on from the tap, off from the 30 px drag.
        assertEquals(Arrays.asList(true, false), switched);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void slideSwitchOffStateIsDrawnWholeAtDensityTwo() {
        SlideSwitch slide = example().findViewById(R.id.example_switch);
        Bitmap bitmap = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
        slide.draw(new Canvas(bitmap));
        // Under xhdpi, density is 2. A pixel 10 px inside the right edge at mid height must be
        // opaque, so the off state is drawn across the full width.
        assertEquals(0xFF, bitmap.getPixel(slide.getWidth() - 10, slide.getHeight() / 2) >>> 24);
    }
}
