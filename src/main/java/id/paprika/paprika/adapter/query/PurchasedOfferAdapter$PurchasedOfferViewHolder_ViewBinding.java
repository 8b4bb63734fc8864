/*
 * Connects the thirteen widget fields of PurchasedOfferAdapter.PurchasedOfferViewHolder to views
 * in the purchased-offer item layout and releases them again, implementing ButterKnife's Unbinder.
 * The constructor resolves every id under the source view before the holder uses its fields.
 * unbind clears them all and refuses to run twice.
 */
package id.paprika.paprika.adapter.query;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class PurchasedOfferAdapter$PurchasedOfferViewHolder_ViewBinding implements Unbinder {
  private PurchasedOfferAdapter.PurchasedOfferViewHolder target;

  /**
   * findRequiredViewAsType throws when an id is missing under source or the view found is not of
   * the requested class. The quoted text names the field in that message, so the layout must
   * provide every id with the matching widget type.
   */
  public PurchasedOfferAdapter$PurchasedOfferViewHolder_ViewBinding(
      PurchasedOfferAdapter.PurchasedOfferViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_image, "field 'imageView'", ImageView.class);
    target.viewDetailView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_view_item, "field 'viewDetailView'", TextView.class);
    target.viewDetailDropdownView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_view_detail_icon, "field 'viewDetailDropdownView'", ImageView.class);
    // viewOfferContainerView and purchasedOfferContainer are plain View fields, so they use the
    // untyped lookup, which checks only that the id exists.
    target.viewOfferContainerView = Utils.findRequiredView(source, R.id.purchased_offer_view_detail_container, "field 'viewOfferContainerView'");
    target.nameView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_name, "field 'nameView'", TextView.class);
    target.outletView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_outlet, "field 'outletView'", TextView.class);
    target.purchasedOfferContainer = Utils.findRequiredView(source, R.id.purchased_offer_container, "field 'purchasedOfferContainer'");
    target.claimView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_claim_action, "field 'claimView'", Button.class);
    target.periodView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_period, "field 'periodView'", TextView.class);
    target.receiptContainerView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_receipt_container, "field 'receiptContainerView'", LinearLayout.class);
    // itemListView must be a RecyclerView because the holder later gives it its own item adapter
    // and layout manager.
    target.itemListView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_list_item, "field 'itemListView'", RecyclerView.class);
    target.priceTotalView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_item_price_total, "field 'priceTotalView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.purchased_offer_item_price_text, "field 'priceTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is copied locally and the field is cleared before the holder's fields are nulled. A
    // repeated call therefore sees null and throws instead of clearing twice.
    PurchasedOfferAdapter.PurchasedOfferViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.viewDetailView = null;
    target.viewDetailDropdownView = null;
    target.viewOfferContainerView = null;
    target.nameView = null;
    target.outletView = null;
    target.purchasedOfferContainer = null;
    target.claimView = null;
    target.periodView = null;
    target.receiptContainerView = null;
    target.itemListView = null;
    target.priceTotalView = null;
    target.priceTextView = null;
  }
}
