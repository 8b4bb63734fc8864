/*
 * Spreads grid spacing across the columns of a RecyclerView so that every item loses the same
 * width. The first offset adapter positions, such as headers, get zero insets and are not counted
 * in the column math. Integer division truncates when spacing is not a multiple of spanCount.
 */
package id.paprika.paprika.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Recycler view item decoration for grid spacing.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private int spanCount;
  private int spacing;
  private boolean includeEdge;
  private int offset;

  public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int offset) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
    this.offset = offset;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view); // item position
    // Shifts positions so that the first grid item is 0 and headers become negative.
    position -= offset;
    if (position >= 0) {
      int column = position % spanCount;

      if (includeEdge) {
        // Worked example with spanCount 3 and spacing 30: the columns get left/right insets of
        // 30/10, 20/20 and 10/30. Each item loses 40, and each gap is 10+20 = 30.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;

        // Only the first row gets top spacing, and every row gets bottom spacing.
        if (position < spanCount) {
          outRect.top = spacing;
        }
        outRect.bottom = spacing;
      } else {
        // Same example without edges: 0/20, 10/10 and 20/0, so each inner gap is 20+10 = 30 and
        // the outer edges stay flush.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;

        // Every row except the first gets top spacing, which separates the rows without a border
        // at the top.
        if (position >= spanCount) {
          outRect.top = spacing;
        }
      }
    } else {
      outRect.left = 0;
      outRect.right = 0;
      outRect.top = 0;
      outRect.bottom = 0;
    }
  }
}
