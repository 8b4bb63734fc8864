/*
 * Binds the KYC screen's views. The constructor looks up each view by id inside the source view
 * and assigns it into the activity's fields, and unbind sets every one of those fields to null.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class KYCActivity_ViewBinding implements Unbinder {
  private KYCActivity target;

  /**
   * Each lookup fails with an error that names the field if its id is not found in the source
   * view.
   */
  public KYCActivity_ViewBinding(KYCActivity target, View source) {
    this.target = target;

    target.photoContainer = Utils.findRequiredView(source, R.id.kyc_photo_container, "field 'photoContainer'");
    target.selectPhotoView = Utils.findRequiredView(source, R.id.kyc_photo_pick, "field 'selectPhotoView'");
    // The AsType lookups also cast the view to the field's type, here ImageView or TextView.
    target.photoView = Utils.findRequiredViewAsType(source, R.id.kyc_photo, "field 'photoView'", ImageView.class);
    target.idContainer = Utils.findRequiredView(source, R.id.kyc_id_container, "field 'idContainer'");
    target.selectIdView = Utils.findRequiredView(source, R.id.kyc_id_pick, "field 'selectIdView'");
    target.idView = Utils.findRequiredViewAsType(source, R.id.kyc_id, "field 'idView'", ImageView.class);
    target.submitView = Utils.findRequiredView(source, R.id.kyc_submit, "field 'submitView'");
    target.statusContainer = Utils.findRequiredView(source, R.id.kyc_status_container, "field 'statusContainer'");
    target.statusIconView = Utils.findRequiredViewAsType(source, R.id.kyc_status_icon, "field 'statusIconView'", ImageView.class);
    target.statusMessageView = Utils.findRequiredViewAsType(source, R.id.kyc_status_text, "field 'statusMessageView'", TextView.class);
    target.termsShadowView = Utils.findRequiredView(source, R.id.top_shadow, "field 'termsShadowView'");
    target.termsContainerView = Utils.findRequiredView(source, R.id.bottom_container, "field 'termsContainerView'");
    target.termsView = Utils.findRequiredViewAsType(source, R.id.kyc_terms, "field 'termsView'", TextView.class);
  }

  @Override
  public void unbind() {
    KYCActivity target = this.target;
    // A second unbind throws. The target is cleared before the fields, so this binding cannot be
    // used again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoContainer = null;
    target.selectPhotoView = null;
    target.photoView = null;
    target.idContainer = null;
    target.selectIdView = null;
    target.idView = null;
    target.submitView = null;
    target.statusContainer = null;
    target.statusIconView = null;
    target.statusMessageView = null;
    target.termsShadowView = null;
    target.termsContainerView = null;
    target.termsView = null;
  }
}
