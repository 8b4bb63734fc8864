/*
 * A TextView that, after normal measuring, narrows its width to its widest laid-out line plus
 * compound padding and keeps the measured height, so wrapped text does not keep the full offered
 * width.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class WrapWidthTextView extends TextView {
    public WrapWidthTextView(Context context) {
        super(context);
    }

    public WrapWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapWidthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        // Before a layout exists, the default measurement stands.
        if(layout != null) {
            // E.g. lines of 120.4 and 98 px with 8 px padding on each side give ceil(120.4) + 16 =
            // 137.
            setMeasuredDimension(
                    (int) Math.ceil(maxLineWidth(layout))
                            + getCompoundPaddingLeft()
                            + getCompoundPaddingRight(),
                    getMeasuredHeight()
            );
        }
    }

    /**
     * Returns 0 for a layout with no lines.
     */
    private float maxLineWidth(Layout layout) {
        float max = 0;
        for (int i = 0, n = layout.getLineCount(); i < n; i++) {
            if (layout.getLineWidth(i) > max) {
                max = layout.getLineWidth(i);
            }
        }

        return max;
    }
}
