/*
 * ButterKnife's view binder for OutletReferFormActivity; ButterKnife.bind(this) in the activity's
 * onCreate builds it with the activity's content view as source. The constructor looks up every
 * @BindView id under source and assigns the view to the matching activity field, checking that it
 * has the declared type. unbind reverses this by setting each field to null. Field names and ids
 * must stay in step with the activity's annotations.
 */
package id.paprika.paprika;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OutletReferFormActivity_ViewBinding implements Unbinder {
    private OutletReferFormActivity target;

    /**
     * findRequiredViewAsType throws when an id is missing from the layout or the view has another
     * type; the quoted field name is used in that message.
     */
    public OutletReferFormActivity_ViewBinding(OutletReferFormActivity target, View source) {
        this.target = target;

        target.outletNameInputLayoutView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_outlet_name_input_layout, "field 'outletNameInputLayoutView'", TextInputLayout.class);
        target.outletNameView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_outlet_name, "field 'outletNameView'", EditText.class);
        target.outletAddressInputLayoutView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_outlet_address_input_layout, "field 'outletAddressInputLayoutView'", TextInputLayout.class);
        target.outletAddressView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_outlet_address, "field 'outletAddressView'", EditText.class);
        target.picNameInputLayoutView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_pic_name_input_layout, "field 'picNameInputLayoutView'", TextInputLayout.class);
        target.picNameView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_pic_name, "field 'picNameView'", EditText.class);
        target.picPhoneInputLayoutView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_pic_phone_input_layout, "field 'picPhoneInputLayoutView'", TextInputLayout.class);
        target.picPhoneView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_pic_phone, "field 'picPhoneView'", EditText.class);
        target.photosView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_photos, "field 'photosView'", RecyclerView.class);
        target.submitView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_submit, "field 'submitView'", Button.class);
        target.termsView = Utils.findRequiredViewAsType(source, R.id.outlet_referral_terms, "field 'termsView'", TextView.class);
    }

    @Override
    public void unbind() {
        OutletReferFormActivity target = this.target;
        // A second unbind has no target left, so it throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped before the fields are cleared, so the binder no longer
        // holds the activity.
        this.target = null;

        target.outletNameInputLayoutView = null;
        target.outletNameView = null;
        target.outletAddressInputLayoutView = null;
        target.outletAddressView = null;
        target.picNameInputLayoutView = null;
        target.picNameView = null;
        target.picPhoneInputLayoutView = null;
        target.picPhoneView = null;
        target.photosView = null;
        target.submitView = null;
        target.termsView = null;
    }
}
