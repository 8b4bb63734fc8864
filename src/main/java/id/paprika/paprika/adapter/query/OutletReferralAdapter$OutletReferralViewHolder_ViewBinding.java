/*
 * Connects an outlet referral row holder to its logo view and to its name and detail text views,
 * and detaches them again. Lookups by id throw when a view is missing or has the wrong type, and
 * the detail field is bound to the created-at view. unbind clears the holder reference before the
 * fields, so a repeated call throws.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class OutletReferralAdapter$OutletReferralViewHolder_ViewBinding implements Unbinder {
   private OutletReferralAdapter.OutletReferralViewHolder target;

   public OutletReferralAdapter$OutletReferralViewHolder_ViewBinding(OutletReferralAdapter.OutletReferralViewHolder target, View source) {
      this.target = target;
      target.logoView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_logo, "field 'logoView'", LogoImageView.class);
      target.nameView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_name, "field 'nameView'", TextView.class);
      target.detailView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_created_at, "field 'detailView'", TextView.class);
   }

   @Override
   public void unbind() {
      OutletReferralAdapter.OutletReferralViewHolder target = this.target;
      // Null here means the bindings were already cleared.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.logoView = null;
         target.nameView = null;
         target.detailView = null;
      }
   }
}
