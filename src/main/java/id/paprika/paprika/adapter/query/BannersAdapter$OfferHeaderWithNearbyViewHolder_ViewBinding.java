/*
 * Connects the header holder's nearbyView to the banners_nearby_container view under the given
 * root and clears it again on unbind.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class BannersAdapter$OfferHeaderWithNearbyViewHolder_ViewBinding implements Unbinder {
  private BannersAdapter.OfferHeaderWithNearbyViewHolder target;

  public BannersAdapter$OfferHeaderWithNearbyViewHolder_ViewBinding(BannersAdapter.OfferHeaderWithNearbyViewHolder target,
      View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is missing from the
    // layout.
    target.nearbyView = Utils.findRequiredView(source, R.id.banners_nearby_container, "field 'nearbyView'");
  }

  @Override
  public void unbind() {
    BannersAdapter.OfferHeaderWithNearbyViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nearbyView = null;
  }
}
