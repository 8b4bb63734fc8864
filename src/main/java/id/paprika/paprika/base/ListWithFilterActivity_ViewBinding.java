/*
 * Connects the toolbar, the swipe refresh layout, the location request view and the items list of
 * a ListWithFilterActivity to its fields by view id, and clears those fields in unbind.
 */
package id.paprika.paprika.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.SwipeRefreshLayout;

public class ListWithFilterActivity_ViewBinding implements Unbinder {
  private ListWithFilterActivity target;

  public ListWithFilterActivity_ViewBinding(ListWithFilterActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.requestLocationView = Utils.findRequiredViewAsType(source, R.id.request_location_view, "field 'requestLocationView'", EmptyView.class);
    target.itemsList = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'itemsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListWithFilterActivity target = this.target;
    // A second unbind throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.requestLocationView = null;
    target.itemsList = null;
  }
}
