/*
 * Binds the fragment's annotated view fields to views in the inflated layout by resource id, and
 * clears them again on unbind. ButterKnife.bind in onCreateView creates it, and every field here
 * must exist in the layout.
 */
package id.paprika.paprika.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CompleteRegistrationProfileFragment_ViewBinding implements Unbinder {
    private CompleteRegistrationProfileFragment target;

    public CompleteRegistrationProfileFragment_ViewBinding(CompleteRegistrationProfileFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing, or for the typed lookups if the view is not an
        // EditText. The quoted text names the field in that exception.
        target.nameView = Utils.findRequiredViewAsType(source, R.id.register_name, "field 'nameView'", EditText.class);
        target.birthdayView = Utils.findRequiredViewAsType(source, R.id.register_birthday, "field 'birthdayView'", EditText.class);
        target.genderView = Utils.findRequiredViewAsType(source, R.id.register_gender, "field 'genderView'", EditText.class);
        target.nextView = Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
        target.referralSettingContainer = Utils.findRequiredView(source, R.id.register_referral_container, "field 'referralSettingContainer'");
        target.referralContainer = Utils.findRequiredView(source, R.id.register_referral_input_layout, "field 'referralContainer'");
        target.referralView = Utils.findRequiredViewAsType(source, R.id.register_referral, "field 'referralView'", EditText.class);
        target.referralLinkView = Utils.findRequiredView(source, R.id.register_referral_link, "field 'referralLinkView'");
    }

    @Override
    public void unbind() {
        CompleteRegistrationProfileFragment target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the fragment drop its references to the destroyed view
        // hierarchy.
        target.nameView = null;
        target.birthdayView = null;
        target.genderView = null;
        target.nextView = null;
        target.referralSettingContainer = null;
        target.referralContainer = null;
        target.referralView = null;
        target.referralLinkView = null;
    }
}
