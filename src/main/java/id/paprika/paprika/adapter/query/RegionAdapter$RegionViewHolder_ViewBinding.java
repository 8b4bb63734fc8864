/*
 * Finds the region row's name TextView and its current-region ImageView by id and stores both on
 * the holder. unbind nulls both fields and the target, so a second unbind throws
 * IllegalStateException.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class RegionAdapter$RegionViewHolder_ViewBinding implements Unbinder {
  private RegionAdapter.RegionViewHolder target;

  public RegionAdapter$RegionViewHolder_ViewBinding(RegionAdapter.RegionViewHolder target, View source) {
    this.target = target;

    target.regionView = Utils.findRequiredViewAsType(source, R.id.item_region, "field 'regionView'", TextView.class);
    target.currentView = Utils.findRequiredViewAsType(source, R.id.current_icon, "field 'currentView'", ImageView.class);
  }

  @Override
  public void unbind() {
    RegionAdapter.RegionViewHolder target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.regionView = null;
    target.currentView = null;
  }
}
