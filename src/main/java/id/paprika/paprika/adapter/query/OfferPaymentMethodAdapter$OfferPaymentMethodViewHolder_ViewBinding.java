/*
 * Connects an offer payment method row holder to its logo image and to its name and note text
 * views, and detaches them again. Each lookup by id throws if the view is missing or of the wrong
 * type. unbind clears the holder reference first, so calling it a second time throws instead of
 * clearing the fields twice.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class OfferPaymentMethodAdapter$OfferPaymentMethodViewHolder_ViewBinding implements Unbinder {
   private OfferPaymentMethodAdapter.OfferPaymentMethodViewHolder target;

   public OfferPaymentMethodAdapter$OfferPaymentMethodViewHolder_ViewBinding(OfferPaymentMethodAdapter.OfferPaymentMethodViewHolder target, View source) {
      this.target = target;
      target.paymentMethodIcon = Utils.findRequiredViewAsType(source, R.id.offer_payment_method_logo, "field 'paymentMethodIcon'", ImageView.class);
      target.paymentMethodName = Utils.findRequiredViewAsType(source, R.id.offer_payment_method_name, "field 'paymentMethodName'", TextView.class);
      target.paymentMethodNote = Utils.findRequiredViewAsType(source, R.id.offer_payment_method_note, "field 'paymentMethodNote'", TextView.class);
   }

   @Override
   public void unbind() {
      OfferPaymentMethodAdapter.OfferPaymentMethodViewHolder target = this.target;
      // Null here means the bindings were already cleared.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.paymentMethodIcon = null;
         target.paymentMethodName = null;
         target.paymentMethodNote = null;
      }
   }
}
