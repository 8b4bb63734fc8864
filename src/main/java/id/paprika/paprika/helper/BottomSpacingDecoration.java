/*
 * Adds a fixed gap below each RecyclerView item except the last, so items are spaced apart with no
 * extra space after the end of the list.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int spacing;

    /**
     * Converts the dp argument to whole pixels once, through DisplayUtils.dpToPx with the fraction
     * cast away, so each offset call reuses it.
     */
    public BottomSpacingDecoration(int spacingDp, Context context) {
        spacing = (int) DisplayUtils.dpToPx(spacingDp, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // The bottom offset is zero when parent.getChildLayoutPosition(view) equals state.getItemCount() - 1, and the spacing
        // otherwise.
        if (parent.getChildLayoutPosition(view) == state.getItemCount() - 1)
            outRect.bottom = 0;
        else
            outRect.bottom = spacing;
    }
}
