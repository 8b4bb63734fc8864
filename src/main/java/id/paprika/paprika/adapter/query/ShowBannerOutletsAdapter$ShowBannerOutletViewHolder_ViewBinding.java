/*
 * Connects a banner outlet row to its ShowBannerOutletsAdapter.ShowBannerOutletViewHolder. The
 * constructor finds the logo, name and address views by id, casting each to its declared type, and
 * stores them in the holder. Calling unbind nulls them once, and a second call throws.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class ShowBannerOutletsAdapter$ShowBannerOutletViewHolder_ViewBinding implements Unbinder {

  private ShowBannerOutletsAdapter.ShowBannerOutletViewHolder target;

  public ShowBannerOutletsAdapter$ShowBannerOutletViewHolder_ViewBinding(
      final ShowBannerOutletsAdapter.ShowBannerOutletViewHolder target, View source) {
    this.target = target;

    // The logo must be a LogoImageView, because the holder passes it to Outlet.loadLogo.
    target.outletLogoView = Utils
        .findRequiredViewAsType(source, R.id.show_banner_outlet_logo, "field 'outletLogoView'",
            LogoImageView.class);
    target.outletNameView = Utils
        .findRequiredViewAsType(source, R.id.show_banner_outlet_name, "field 'outletNameView'",
            TextView.class);
    target.outletAddressView = Utils
        .findRequiredViewAsType(source, R.id.show_banner_outlet_address,
            "field 'outletAddressView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowBannerOutletsAdapter.ShowBannerOutletViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.outletLogoView = null;
    target.outletNameView = null;
    target.outletAddressView = null;
  }
}
