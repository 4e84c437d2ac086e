/*
 * Wraps a PopupWindow with wrap-content size and a transparent background; it can only be created
 * through PopupBuilder. showAtAnchorView measures the content and turns the two gravity codes into
 * offsets for showAsDropDown. The builder sets how the popup is dismissed and hands out the
 * window, which the caller then shows.
 */
package com.sybelio.library.oralcommunication.customview.popwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup placed beside an anchor view. */
public class SmartPopupWindow extends PopupWindow {

    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_BELOW = 1;
    public static final int VERTICAL_ABOVE = 2;
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;

    private SmartPopupWindow(Context context, View content) {
        super(context);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the popup above, below or level with the anchor (vertGravity) and centred on it or
     * to its left or right (horizGravity), moved by x and y pixels.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        View content = getContentView();
        // Measured unconstrained so the offsets can be worked out before the popup is shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // showAsDropDown starts from the anchor's bottom left. ABOVE moves up by the popup's
        // height plus the anchor's height, and CENTER moves up by half of that sum. BELOW, or any
        // unknown code, keeps y as given.
        switch (vertGravity) {
            case VERTICAL_ABOVE:
                y -= height + anchor.getHeight();
                break;
            case VERTICAL_CENTER:
                y -= (height + anchor.getHeight()) / 2;
                break;
            default:
                break;
        }
        // LEFT puts the popup's right edge on the anchor's left edge, RIGHT puts its left edge on
        // the anchor's right edge, and any other code centres it. For example, a 100 px anchor and
        // a 60 px popup give x += 20 when centred.
        switch (horizGravity) {
            case HORIZONTAL_LEFT:
                x -= width;
                break;
            case HORIZONTAL_RIGHT:
                x += anchor.getWidth();
                break;
            default:
                x += (anchor.getWidth() - width) / 2;
                break;
        }
        showAsDropDown(anchor, x, y);
    }

    public static class PopupBuilder {

        private final SmartPopupWindow popupWindow;

        private PopupBuilder(Context context, View content) {
            popupWindow = new SmartPopupWindow(context, content);
        }

        public static PopupBuilder create(Context context, View content) {
            return new PopupBuilder(context, content);
        }

        /** Whether a touch outside the popup closes it. */
        public PopupBuilder setOutsideTouchDismiss(boolean dismiss) {
            popupWindow.setOutsideTouchable(dismiss);
            // Focusable is switched together with outside-touchable, so a touch outside closes the
            // popup only when both are on.
            popupWindow.setFocusable(dismiss);
            return this;
        }

        public PopupBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            popupWindow.setOnDismissListener(listener);
            return this;
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public SmartPopupWindow getPopupWindow() {
            return popupWindow;
        }
    }
}
