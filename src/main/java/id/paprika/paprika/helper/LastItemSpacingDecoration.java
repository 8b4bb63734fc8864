package id.paprika.paprika.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Recycler view item decoration for last item margin.
 */
public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int spacing;

  public LastItemSpacingDecoration(int spacing, Context context) {
    // Spacing is given in dp and converted to pixels once, here.
    this.spacing = (int) DisplayUtils.dpToPx(spacing, context);
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {

    int position = parent.getChildLayoutPosition(view); // item position

    // Every item gets right spacing except the one at position state.getItemCount() minus one.
    if (position == state.getItemCount() - 1) {
      outRect.right = 0;
    } else {
      outRect.right = spacing;
    }
  }
}
