/*
 * App-bar behavior that corrects the direction of a fling and decides whether a list fling counts
 * as consumed. onNestedPreScroll records the latest scroll direction in scrollingDown.
 * onNestedFling reads it to adjust the velocity before handing everything to
 * AppBarLayout.Behavior.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {
  /**
   * Written by each pre-scroll and read by the next fling, so a fling uses the direction of the
   * last pre-scroll.
   */
  private boolean scrollingDown;

  @Override
  public boolean onNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
      final View target, final float velocityX, final float velocityY, final boolean consumed) {
    return handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
  }

  @Override
  public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
      final View target, final int dx, final int dy, final int[] consumed) {
    handleNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
  }

  public FlingBehavior() {
  }

  public FlingBehavior(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean handleNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
      final View target, final float velocityX, final float velocityY, final boolean consumed) {
    // Flips the sign when it disagrees with the last scroll direction. Example: velocityY 1200
    // after an upward scroll (scrollingDown false) becomes -1200; with scrollingDown true it stays
    // 1200.
    final float finalVelocityY = (velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)
        ? -velocityY : velocityY;
    final boolean finalConsumed;
    // A fling toward the top of a RecyclerView counts as consumed only when the first attached
    // child is past adapter position 3. Example: position 10 gives true and position 2 gives
    // false.
    if (target instanceof RecyclerView && finalVelocityY < 0) {
      final RecyclerView recyclerView = (RecyclerView) target;
      finalConsumed = recyclerView.getChildAdapterPosition((recyclerView.getChildAt(0)))
          > 3;
    } else {
      finalConsumed = consumed;
    }
    return super.onNestedFling(coordinatorLayout, child, target, velocityX, finalVelocityY, finalConsumed);
  }

  public void handleNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
      final View target, final int dx, final int dy, final int[] consumed) {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    // Set after super runs; a dy of 0 counts as not scrolling down.
    scrollingDown = dy > 0;
  }
}
