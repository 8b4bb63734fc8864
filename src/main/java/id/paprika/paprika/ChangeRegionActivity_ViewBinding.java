/*
 * Finds the loading indicator and the region RecyclerView in a ChangeRegionActivity layout and
 * stores them in its fields, then nulls those fields again on unbind. Each lookup is required, so
 * a missing id or wrong view type fails when binding.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class ChangeRegionActivity_ViewBinding implements Unbinder {
  private ChangeRegionActivity target;

  public ChangeRegionActivity_ViewBinding(ChangeRegionActivity target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.regionList = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'regionList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChangeRegionActivity target = this.target;
    // A second unbind throws, because the first one already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.regionList = null;
  }
}
