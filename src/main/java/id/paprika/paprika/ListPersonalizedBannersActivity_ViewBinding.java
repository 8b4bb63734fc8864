/*
 * Connects a ListPersonalizedBannersActivity to its list and to the app's own SwipeRefreshLayout
 * inside a given root view, failing with an exception on a missing id. unbind clears both fields
 * again.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.SwipeRefreshLayout;

public class ListPersonalizedBannersActivity_ViewBinding implements Unbinder {
  private ListPersonalizedBannersActivity target;

  public ListPersonalizedBannersActivity_ViewBinding(ListPersonalizedBannersActivity target,
      View source) {
    this.target = target;

    target.itemsList = Utils.findRequiredViewAsType(source, R.id.objects_list, "field 'itemsList'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ListPersonalizedBannersActivity target = this.target;
    // Unbinding twice throws because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemsList = null;
    target.swipeRefreshLayout = null;
  }
}
