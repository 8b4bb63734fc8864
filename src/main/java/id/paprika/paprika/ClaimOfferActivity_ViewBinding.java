/*
 * Binds the PIN indicator container, the delete key, the voucher name text, the outlet logo and
 * the close button into ClaimOfferActivity, and nulls them again on unbind. The delete and close
 * views are fetched without a type check, while the other three are checked against their declared
 * classes. A missing id throws during binding.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LogoImageView;

public class ClaimOfferActivity_ViewBinding implements Unbinder {
  private ClaimOfferActivity target;

  public ClaimOfferActivity_ViewBinding(ClaimOfferActivity target, View source) {
    this.target = target;

    // The indicator container must be a LinearLayout, because showPinIndicators adds LinearLayout
    // children with LinearLayout layout params to it.
    target.indicatorLayout = Utils.findRequiredViewAsType(source, R.id.claim_offer_indicator, "field 'indicatorLayout'", LinearLayout.class);
    target.deleteView = Utils.findRequiredView(source, R.id.button_delete, "field 'deleteView'");
    target.voucherNameView = Utils.findRequiredViewAsType(source, R.id.claim_offer_banner_name, "field 'voucherNameView'", TextView.class);
    target.outletLogoView = Utils.findRequiredViewAsType(source, R.id.claim_offer_outlet_logo, "field 'outletLogoView'", LogoImageView.class);
    target.closeView = Utils.findRequiredView(source, R.id.claim_offer_close, "field 'closeView'");
  }

  @Override
  public void unbind() {
    ClaimOfferActivity target = this.target;
    // A second unbind throws, because the target was already cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicatorLayout = null;
    target.deleteView = null;
    target.voucherNameView = null;
    target.outletLogoView = null;
    target.closeView = null;
  }
}
