/*
 * A text view that draws coloured solid or dashed underlines under character ranges, and lets
 * clickable spans in its text take taps without also firing the view's own click. addHighlights
 * turns each range into pairs of points from the text layout and stores them in the highlights
 * list. onDraw then strokes one segment per pair along the bottom of each line. getCharBounds
 * supplies those points, offset by padding. The nested movement method sets spanClicked when a
 * touch lands on a ClickableSpan, and performClick checks that flag after onTouchEvent has cleared
 * it at the start of each event.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持下划线高亮的 TextView
 */

public class DefineTextLineView extends AppCompatTextView {
    /**
     * Ranges added so far, each holding the points computed by addHighlights; onDraw draws only
     * entries whose points are set.
     */
    private List<TextHighlight> highlights = new ArrayList<TextHighlight>();
    /**
     * Used for entries whose line type is 1; every other type draws a solid line.
     */
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    /**
     * Shared stroke paint whose colour and path effect are reset from each highlight before it is
     * drawn.
     */
    private Paint paint;
    /**
     * Reused for each segment and reset after every draw.
     */
    private Path path;

    public DefineTextLineView(Context context) {
        this(context, null);
    }

    public DefineTextLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefineTextLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#2EAAF7"));
        path = new Path();
    }

    /**
     * Empties the list and redraws, so a later addHighlights call starts from no underlines.
     */
    public void clearHighlights() {
        highlights.clear();
        invalidate();
    }

    // 单行添加高亮
    // 多行高亮：先放第一行，然后遍历中间行，放最后一行。
    public void addHighlights(final List<TextHighlight> newHighlights) {
        // Posted so the work runs after the view has had a chance to lay out its text, since
        // getCharBounds needs getLayout.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (TextHighlight textHighlight : newHighlights) {
                        int start = textHighlight.getStart();
                        int end = textHighlight.getEnd();

                        // A range lying wholly past the text or before 0 ends the loop, so neither
                        // it nor any later entry is added.
                        if (start > getText().toString().length() || end < 0) {
                            break;
                        }

                        // Ranges that are partly outside the text are clamped. For example, with
                        // 10 characters, start -2 and end 14 become 0 and 10.
                        if (start < 0) {
                            start = 0;
                        }

                        if (end > getText().toString().length()) {
                            end = getText().toString().length();
                        }

                        float[] startCharBounds = getCharBounds(start);
                        float[] endCharBounds = getCharBounds(end);
                        // Without a layout, getCharBounds returns all-zero bounds, so nothing is
                        // stored in that case.
                        if (getLayout() == null)
                            return;


                        List<float[]> points = new ArrayList<>();
                        // When both offsets have the same line top, one segment from start to end
                        // covers the range.
                        if (startCharBounds[1] == endCharBounds[1]) {    // 单行高亮（只需加入首尾两个点）
                            points.add(startCharBounds);
                            points.add(endCharBounds);
                        } else {    // 多行高亮
                            int startLineNumber = getLayout().getLineForOffset(start);
                            int endLineNumber = getLayout().getLineForOffset(end);

                            // Each line of the range adds one pair of points, so onDraw draws one
                            // segment per line.
                            for (int i = startLineNumber; i <= endLineNumber; i++) {
                                Rect lineRect = new Rect();
                                getLayout().getLineBounds(i, lineRect);
                                System.out.println(lineRect);
                                System.out.println(getLayout().getLineMax(i));
                                if (i == startLineNumber) {
                                    points.add(startCharBounds);
                                    // The pair ends at the line's start x plus its widest extent,
                                    // which is the right end of the text on that line. onDraw
                                    // reads only index 0 and index 3 of each point.
                                    float[] startTailPoint = {getLayout().getLineMax(i) + getCharBounds(getLayout().getLineStart(i))[0], startCharBounds[0], getLayout().getLineMax(i) + getCharBounds(getLayout().getLineStart(i))[0], startCharBounds[3]};
                                    points.add(startTailPoint);
                                } else if (i == endLineNumber) {
                                    // The last line runs from the x of its first character to the
                                    // end offset.
                                    float[] endStartPoint = {getCharBounds(getLayout().getLineStart(i))[0], endCharBounds[0], getCharBounds(getLayout().getLineStart(i))[0], endCharBounds[3]};
                                    points.add(endStartPoint);

                                    points.add(endCharBounds);
                                } else {
                                    Rect rect = new Rect();
                                    getLayout().getLineBounds(i, rect);

                                    // Middle lines span their full text width. Their y values
                                    // follow getCharBounds: top padding added and 3 px above the
                                    // line bottom.
                                    float[] startPoint = {getCharBounds(getLayout().getLineStart(i))[0], rect.top + getPaddingTop(), getCharBounds(getLayout().getLineStart(i))[0], rect.bottom + getPaddingTop() - 3};
                                    float[] endPoint = {getLayout().getLineMax(i) + getCharBounds(getLayout().getLineStart(i))[0], rect.top + getPaddingTop(), getLayout().getLineMax(i) + getCharBounds(getLayout().getLineStart(i))[0], rect.bottom + getPaddingTop() - 3};

                                    points.add(startPoint);
                                    points.add(endPoint);
                                }
                            }
                        }
                        // The points are stored on the caller's TextHighlight object itself, which
                        // is then kept in this view's list.
                        textHighlight.setPoints(points);
                        highlights.add(textHighlight);
                    }

                    // One redraw after all entries have been processed.
                    invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            for (TextHighlight textHighlight : highlights) {    // 每个高亮段落
                if (textHighlight.getPoints() != null) {
                    paint.setPathEffect(textHighlight.getLineType() == 1 ? dashEffect : null);

                    paint.setColor(textHighlight.getColor());

                    // Points come in pairs: an even index starts a segment and the next odd index
                    // ends it, each using x from index 0 and y from index 3. For example, four
                    // points give two segments, from point 0 to 1 and from point 2 to 3.
                    for (int i = 0; i < textHighlight.getPoints().size(); i++) {    // 对于每段高亮中的每个点
                        if (i % 2 == 0) {
                            path.moveTo(textHighlight.getPoints().get(i)[0], textHighlight.getPoints().get(i)[3]);
                        } else {
                            path.lineTo(textHighlight.getPoints().get(i)[0], textHighlight.getPoints().get(i)[3]);

                            canvas.drawPath(path, paint);
                            // Reset so the next segment does not redraw the earlier ones.
                            path.reset();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 触摸被 ClickableSpan 处理时置为 true
    public boolean spanClicked;

    /**
     * Cleared on every event before the superclass passes it on to the movement method, which sets
     * the flag again if this event hits a span.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        spanClicked = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // skip the view's own click when a span already handled it
        if (spanClicked) {
            return true;
        }
        return super.performClick();
    }

    /**
     * Returns {primary x, line top, secondary x, line bottom minus 3}, in view coordinates because
     * the left and top padding are added. Without a layout all four values are 0. For example, a
     * character at x 50 on a line from 0 to 40, with padding 10, gives x 60, top 10 and bottom 47.
     */
    private float[] getCharBounds(int offset) {
        float[] location = new float[4];

        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(offset);

            Rect lineBounds = new Rect();
            layout.getLineBounds(line, lineBounds);

            location[0] = layout.getPrimaryHorizontal(offset) + getPaddingLeft();
            location[1] = lineBounds.top + getPaddingTop();
            location[2] = layout.getSecondaryHorizontal(offset) + getPaddingLeft();
            location[3] = lineBounds.bottom + getPaddingTop() - 3;
        }

        return location;
    }

    /**
     * Movement method that selects a ClickableSpan on touch down and calls its onClick on touch
     * up, and tells a DefineTextLineView that a span took the touch.
     */
    public static class ClickableLinkMovementMethod extends LinkMovementMethod {
        /**
         * Created on the first getInstance call and shared after that.
         */
        static ClickableLinkMovementMethod instance;

        public static ClickableLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickableLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates become layout coordinates by removing the total padding and
                // adding the scroll. For example, x 120 with left padding 20 and no scroll gives
                // 100.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Spans covering the touched offset; only the first one found is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }

                    if (widget instanceof DefineTextLineView) {
                        ((DefineTextLineView) widget).spanClicked = true;
                    }

                    return true;
                } else {
                    // A touch that misses every span clears the selection, lets the superclass
                    // handle it and reports the event as not consumed.
                    Selection.removeSelection(buffer);
                    super.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }

            // Other actions, such as moves, go to the plain touch handling, which scrolls the
            // text.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
