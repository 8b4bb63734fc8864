/*
 * Connects an outlet referral photo row holder to its image view, select button, description text
 * and remove button, and detaches them again. The image and description are checked for type,
 * while the select and remove targets are looked up as plain views. Any missing view throws.
 * unbind clears the holder reference first, so a second call throws instead of running again.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class OutletReferralPhotoAdapter$OutletReferralPhotoViewHolder_ViewBinding implements Unbinder {
   private OutletReferralPhotoAdapter.OutletReferralPhotoViewHolder target;

   public OutletReferralPhotoAdapter$OutletReferralPhotoViewHolder_ViewBinding(OutletReferralPhotoAdapter.OutletReferralPhotoViewHolder target, View source) {
      this.target = target;
      target.imageView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_image, "field 'imageView'", ImageView.class);
      target.selectImageView = Utils.findRequiredView(source, R.id.outlet_referral_select_image, "field 'selectImageView'");
      target.imageDescriptionView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_image_description, "field 'imageDescriptionView'", TextView.class);
      target.removeImageView = Utils.findRequiredView(source, R.id.outlet_referral_remove_image, "field 'removeImageView'");
   }

   @Override
   public void unbind() {
      OutletReferralPhotoAdapter.OutletReferralPhotoViewHolder target = this.target;
      // Null here means the bindings were already cleared.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.imageView = null;
         target.selectImageView = null;
         target.imageDescriptionView = null;
         target.removeImageView = null;
      }
   }
}
