/*
 * Finds the profile-registration screen's views in an inflated layout by resource id and stores
 * them in the fragment's fields, replacing the @BindView annotations at run time. The constructor
 * binds every field, and unbind nulls them all and drops the target. Because unbind empties the
 * only state, a second call throws instead of running again.
 */
package id.paprika.paprika.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class RegisterProfileFragment_ViewBinding implements Unbinder {
	private RegisterProfileFragment target;

	public RegisterProfileFragment_ViewBinding(RegisterProfileFragment target, View source) {
		this.target = target;

		// Required lookups: a missing id throws an exception naming the field, and the typed form
		// casts to the given class, so a layout change that swaps a view's type fails here.
		target.nameView = Utils.findRequiredViewAsType(source, R.id.register_name, "field 'nameView'", EditText.class);
		target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.register_name_input_layout, "field 'nameInputLayout'", TextInputLayout.class);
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
		RegisterProfileFragment target = this.target;
		// The target is cleared first, so a repeated unbind reaches this check and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling each field lets the fragment outlive its view without holding on to the old view
		// objects.
		target.nameView = null;
		target.nameInputLayout = null;
		target.birthdayView = null;
		target.genderView = null;
		target.nextView = null;
		target.referralSettingContainer = null;
		target.referralContainer = null;
		target.referralView = null;
		target.referralLinkView = null;
	}
}
