/*
 * Measures a RecyclerView by measuring every adapter item, so the list can size itself to its
 * content rather than to its parent. onMeasure walks all positions and asks measureChild to fetch,
 * measure and recycle each item's view into the shared measuredSize array. It sums sizes along the
 * orientation and takes the cross-axis size from the first item. An EXACTLY spec from the parent
 * then overrides the summed size.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = CustomLinearLayoutManager.class.getSimpleName();
    /**
     * Scratch output of measureChild, reused for every position: index 0 is width and index 1 is
     * height, both including margins.
     */
    private int[] measuredSize = new int[2];

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Every item is bound and measured on each pass, so the cost grows with the item count.
        // Example: a vertical list of three items 40, 50 and 60 px tall, the first 300 px wide,
        // gives height 150 and width 300.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

            if (getOrientation() == HORIZONTAL) {
                width = width + measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                height = height + measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }

        // EXACTLY replaces the content width with the parent's size; AT_MOST and UNSPECIFIED keep
        // the summed value as is.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        // The same rule for height: only an EXACTLY spec replaces the summed content height.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);

            if (view != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(),
                        lp.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(),
                        lp.height);
                view.measure(childWidthSpec, childHeightSpec);
                // Margins are added so the sums cover the whole space each item takes.
                measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                // Returns the view to the recycler so the real layout pass can reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // Failures are only logged; measuredDimension is left as it was for this position.
            e.printStackTrace();
        }
    }
}
