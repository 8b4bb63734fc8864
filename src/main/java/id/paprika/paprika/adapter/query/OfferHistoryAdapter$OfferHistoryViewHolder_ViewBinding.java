/*
 * Connects the four text views of an offer-history row holder to the matching views in its row
 * layout, and detaches them again. The constructor fills the holder's fields by id and throws if a
 * view is missing or is not a TextView. unbind must run at most once, because it clears its own
 * holder reference before it nulls the fields.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class OfferHistoryAdapter$OfferHistoryViewHolder_ViewBinding implements Unbinder {
   private OfferHistoryAdapter.OfferHistoryViewHolder target;

   public OfferHistoryAdapter$OfferHistoryViewHolder_ViewBinding(OfferHistoryAdapter.OfferHistoryViewHolder target, View source) {
      this.target = target;
      target.itemNameView = Utils.findRequiredViewAsType(source, R.id.offer_history_item_name, "field 'itemNameView'", TextView.class);
      target.paymentMethodView = Utils.findRequiredViewAsType(source, R.id.offer_history_payment_method, "field 'paymentMethodView'", TextView.class);
      target.priceView = Utils.findRequiredViewAsType(source, R.id.offer_history_price, "field 'priceView'", TextView.class);
      target.dateView = Utils.findRequiredViewAsType(source, R.id.offer_history_date, "field 'dateView'", TextView.class);
   }

   @Override
   public void unbind() {
      OfferHistoryAdapter.OfferHistoryViewHolder target = this.target;
      // A null target means unbind already ran, so a second call fails here instead of silently
      // doing nothing.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.itemNameView = null;
         target.paymentMethodView = null;
         target.priceView = null;
         target.dateView = null;
      }
   }
}
