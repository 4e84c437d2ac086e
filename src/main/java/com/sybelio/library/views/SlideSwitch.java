/*
 * Draws a two-state switch by sliding a bottom bitmap horizontally behind a fixed mask and
 * compositing both into an offscreen buffer. thumbX holds the slide offset, from endX (off) to
 * startX (on). Touch moves drag it, and on release a ValueAnimator carries it to one end, chosen
 * by a tap toggle or by which side of midX it stopped on. SwitchAnimatorListener commits the new
 * checked state when the animation ends and notifies OnSwitchListener only if the state changed.
 * Touches are refused while an animation runs.
 */
package com.sybelio.library.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sybelio.library.R;

public class SlideSwitch extends View {
    /**
     * Summed absolute travel since ACTION_DOWN, compared with the touch slops to tell a tap from a
     * drag.
     */
    private float totalMoveX = 0;
    private float totalMoveY = 0;
    private float lastX;
    private float lastY;
    private float deltaX;
    private float deltaY;
    /**
     * Horizontal offset of the bottom bitmap in the buffer, clamped to [endX, startX] while
     * dragging.
     */
    private float thumbX;
    /** 图片最右端*/
    private final float startX;			//0.0
    /** 图片最左端*/
    private final float endX ;			//-35*density
    /** 开关临界点*/
    private final float midX;
    private boolean animating = false;
    private float touchSlopX;
    private float touchSlopY;
    /** 速度，即每毫秒移动的像素数*/
    private float animationSpeed;
    /**
     * tapCandidate stays true from ACTION_DOWN until movement passes a slop; on release it chooses
     * toggling over snapping to the nearer side.
     */
    private boolean checked, tapCandidate;
    private OnSwitchListener switchListener;
    /**
     * Shared by every animation; each frame writes the animated value into thumbX and schedules a
     * redraw.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            thumbX = (Float)animation.getAnimatedValue();
            postInvalidate();
        }
    };

    private Bitmap bottomBitmap;
    private Bitmap maskBitmap;
    private Paint paint;
    private Canvas bufferCanvas;
    private Bitmap buffer;
    private final int maskWidth;
    private final int maskHeight;

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        startX =  0;
        // With density 2, endX is -70 and midX is -35.
        endX =  getResources().getDisplayMetrics().density*-35;
        /** 临界点，大于此数为startX，小于此数为endX*/
        midX = (startX + endX)/2;
        /** 移动此距离后，不是点击*/
        touchSlopX = 1*getResources().getDisplayMetrics().density;
        touchSlopY = 2*getResources().getDisplayMetrics().density;
        // At density 2 the speed is 0.4 px/ms, so a full 70 px travel takes 175 ms; the time is
        // the same at any density.
        animationSpeed = 0.2f*getResources().getDisplayMetrics().density;
        bottomBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.base_slideswitch_bottom);
        maskBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.base_slideswitch_mask);
        maskWidth = maskBitmap.getWidth();
        maskHeight = maskBitmap.getHeight();
        buffer = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the bottom bitmap already in the buffer only where the mask is opaque,
        // scaled by the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setChecked(false);
    }

    /**
     * Moves the thumb straight to its end, with no animation and no listener call.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        thumbX = checked ? startX : endX;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bottom bitmap first, then the mask through the DST_IN paint, then the result placed
        // inside the padding.
        bufferCanvas.drawBitmap(bottomBitmap, thumbX, 0, null);
        bufferCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        canvas.drawBitmap(buffer, getPaddingLeft(), getPaddingTop(), null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is the mask plus padding, whatever the parent's measure specs.
        int width = maskWidth + getPaddingLeft() + getPaddingRight();
        int height = maskHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    public class SwitchAnimatorListener implements Animator.AnimatorListener {
        final boolean targetChecked, shouldToggle;

        SwitchAnimatorListener(boolean targetChecked) {
            this.targetChecked = targetChecked;
            // Captured when the animator is built, before checked changes, so a drag released on
            // the same side fires no callback.
            this.shouldToggle = (SlideSwitch.this.checked != targetChecked);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled animation commits its target state as if it had ended.
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            SlideSwitch.this.checked = targetChecked;
            SlideSwitch.this.animating = false;
            if (shouldToggle) {
                OnSwitchListener listener = switchListener;
                if (listener != null) {
                    listener.onSwitch(targetChecked);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            SlideSwitch.this.animating = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false drops the whole gesture while an animation is running.
        if (animating) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tapCandidate = true;
                totalMoveX = 0;
                totalMoveY = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Exactly one of these two branches runs. A tap flips the current state; a drag
                // snaps to the side of midX where thumbX stopped, and a tie goes to endX.
                if ((tapCandidate && !checked) || (!tapCandidate && thumbX > midX)) {
                    ValueAnimator animator = ValueAnimator.ofFloat(thumbX, startX);
                    // Duration is remaining distance over speed: at density 2, going from thumbX
                    // -20 to 0 takes 20/0.4 = 50 ms.
                    animator.setDuration((long)((startX-thumbX)/animationSpeed));
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(animatorUpdateListener);
                    animator.addListener(new SwitchAnimatorListener(true));
                    animator.start();
                }
                if ((tapCandidate && checked) || (!tapCandidate && thumbX <= midX)) {
                    ValueAnimator animator = ValueAnimator.ofFloat(thumbX, endX);
                    animator.setDuration((long)((thumbX-endX)/animationSpeed));
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(animatorUpdateListener);
                    animator.addListener(new SwitchAnimatorListener(false));
                    animator.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = event.getX() - lastX;
                lastX = event.getX();
                totalMoveX += Math.abs(deltaX);
                thumbX += deltaX;

                deltaY = event.getY() - lastY;
                lastY = event.getY();
                totalMoveY += Math.abs(deltaY);
                // Cumulative movement beyond 1 density unit horizontally or 2 vertically makes the
                // rest of this touch a drag.
                if (totalMoveX > touchSlopX || totalMoveY > touchSlopY) {
                    tapCandidate = false;
                }
                // Clamping after adding deltaX pins the thumb at either end when dragged past it.
                if (thumbX < endX) thumbX = endX;
                if (thumbX > startX) thumbX = startX;
                postInvalidate();
                return true;
        }
        return true;
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /** 开关状态监听*/
    public interface OnSwitchListener {
        void onSwitch(boolean checked);
    }
}
