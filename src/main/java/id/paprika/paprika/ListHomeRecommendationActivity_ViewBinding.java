/*
 * Binds the activity's RecyclerView and SwipeRefreshLayout fields to the views with the matching
 * ids inside the given root view. Each lookup throws if the view is missing or has the wrong type.
 * unbind nulls both fields and can be used only once.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.SwipeRefreshLayout;

public class ListHomeRecommendationActivity_ViewBinding implements Unbinder {
  private ListHomeRecommendationActivity target;

  public ListHomeRecommendationActivity_ViewBinding(ListHomeRecommendationActivity target,
      View source) {
    this.target = target;

    target.outletsList = Utils.findRequiredViewAsType(source, R.id.objects_list, "field 'outletsList'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ListHomeRecommendationActivity target = this.target;
    // The target reference is cleared before the fields, so a second unbind call fails here
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.outletsList = null;
    target.swipeLayout = null;
  }
}
