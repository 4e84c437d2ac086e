// Stands in for androidx.percentlayout's PercentFrameLayout, which is not served here: a
// FrameLayout whose children may place themselves by left and top margins given as fractions of
// its size.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Unlike the library's class, this stub applies only left and top fractions, never widths,
        // heights, other margins or aspect ratio, and it reads no percent attributes from XML.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                PercentLayoutInfo info = params.getPercentLayoutInfo();
                if (info.leftMarginPercent >= 0) {
                    params.leftMargin = Math.round(width * info.leftMarginPercent);
                }
                if (info.topMarginPercent >= 0) {
                    params.topMargin = Math.round(height * info.topMarginPercent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Fractions of the parent's size; -1 leaves the margin as it is. */
    public static class PercentLayoutInfo {
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        private final PercentLayoutInfo percentLayoutInfo = new PercentLayoutInfo();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutInfo getPercentLayoutInfo() {
            return percentLayoutInfo;
        }
    }
}
