/*
 * Draws a thin horizontal line under RecyclerView children, inset by the margin from both padded
 * edges. The line under the last visible child is always omitted, and the line under the first can
 * be omitted too. The constructor resolves the margin to pixels and the color id to a color int.
 * setSkipFirst can change the first-row rule later, and onDraw reads it on each pass.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int margin;
    private int color;
    private boolean skipFirst;

    public DividerDecoration(Context context, int marginDp, int colorId) {
        this(context, marginDp, colorId, false);
    }

    public DividerDecoration(Context context, int marginDp, int colorId, boolean skipFirst) {
        super();
        this.context = context;
        this.margin = (int) DisplayUtils.dpToPx(marginDp, context);
        this.color = ContextCompat.getColor(context, colorId);
        this.skipFirst = skipFirst;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        int childCount = parent.getChildCount();
        // Indexes count attached children, not adapter positions. So the skipped last line belongs
        // to the last child on screen, which need not be the last item.
        for (int i = (skipFirst ? 1 : 0); i < childCount; i++) {
            if (i == childCount - 1) {
                continue; // Skip last
            }

            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + 1;

            Paint paint = new Paint();
            paint.setStrokeWidth((int) DisplayUtils.dpToPx(0.5f, context));
            paint.setColor(color);
            canvas.drawLine(left, top, right, top, paint);
        }
    }

    public void setSkipFirst(boolean skipFirst) {
        this.skipFirst = skipFirst;
    }
}
