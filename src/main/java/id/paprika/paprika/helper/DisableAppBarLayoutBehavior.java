/*
 * App-bar behavior that refuses to start nested scrolls unless scrollEnabled is true, so a
 * scrolling sibling cannot collapse or expand the AppBarLayout.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class DisableAppBarLayoutBehavior extends AppBarLayout.Behavior {
  /**
   * Private and false by default, and nothing in this class assigns it, so handleStartNestedScroll
   * always returns false.
   */
  private boolean scrollEnabled;

  @Override
  public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
      final View directTargetChild, final View target, final int nestedScrollAxes) {
    return handleStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
  }

  public DisableAppBarLayoutBehavior() {
  }

  /**
   * Lets the behavior be created from layout XML attributes.
   */
  public DisableAppBarLayoutBehavior(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean handleStartNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
      final View directTargetChild, final View target, final int nestedScrollAxes) {
    return scrollEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
  }
}
