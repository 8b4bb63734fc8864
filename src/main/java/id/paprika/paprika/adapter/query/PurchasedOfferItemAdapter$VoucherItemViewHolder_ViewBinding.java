/*
 * Finds the four TextViews of a voucher item row by resource id and stores them on the holder,
 * then nulls them again in unbind. The constructor does all lookups at once, so every id must
 * exist in the row layout. Only one unbind is allowed: the first clears target, and a second call
 * throws IllegalStateException.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class PurchasedOfferItemAdapter$VoucherItemViewHolder_ViewBinding implements Unbinder {
  private PurchasedOfferItemAdapter.VoucherItemViewHolder target;

  public PurchasedOfferItemAdapter$VoucherItemViewHolder_ViewBinding(
      PurchasedOfferItemAdapter.VoucherItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in its message, when the id is missing from
    // source or the view found is not a TextView.
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.offer_item_description, "field 'descriptionView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.offer_item_name, "field 'nameView'", TextView.class);
    target.quantityView = Utils.findRequiredViewAsType(source, R.id.offer_item_quantity, "field 'quantityView'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.offer_item_price, "field 'priceView'", TextView.class);
  }

  @Override
  public void unbind() {
    PurchasedOfferItemAdapter.VoucherItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.descriptionView = null;
    target.nameView = null;
    target.quantityView = null;
    target.priceView = null;
  }
}
