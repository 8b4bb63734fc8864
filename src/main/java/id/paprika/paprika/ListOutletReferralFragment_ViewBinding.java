/*
 * Connects a ListOutletReferralFragment to its swipe-refresh layout and list inside a given root
 * view, failing with an exception if either id is missing. unbind clears both fields again.
 */
package id.paprika.paprika;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListOutletReferralFragment_ViewBinding implements Unbinder {
  private ListOutletReferralFragment target;

  public ListOutletReferralFragment_ViewBinding(ListOutletReferralFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListOutletReferralFragment target = this.target;
    // The binding can be cleared only once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
