/*
 * Finds the phone-registration screen's views in an inflated layout by resource id and stores them
 * in the fragment's fields, then clears those fields again on unbind. The only state is the stored
 * target: the constructor sets it, and unbind empties it, so unbind works once per binding.
 */
package id.paprika.paprika.login;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class RegisterPhoneFragment_ViewBinding implements Unbinder {
	private RegisterPhoneFragment target;

	public RegisterPhoneFragment_ViewBinding(RegisterPhoneFragment target, View source) {
		this.target = target;

		// Each lookup is required: ButterKnife's helper throws an exception naming the field if
		// the id is missing from the layout, and the typed variant also casts the view to the
		// given class.
		target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'relativeLayout'", RelativeLayout.class);
		target.facebookView = Utils.findRequiredView(source, R.id.register_facebook, "field 'facebookView'");
		target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.register_phone_number, "field 'phoneNumberView'", EditText.class);
		target.nextView = Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
		target.termsView = Utils.findRequiredViewAsType(source, R.id.register_terms, "field 'termsView'", TextView.class);
		target.shadowKeyboardHide = Utils.findRequiredView(source, R.id.top_shadow_keyboard_hide, "field 'shadowKeyboardHide'");
		target.shadowKeyboardShow = Utils.findRequiredView(source, R.id.top_shadow_keyboard_show, "field 'shadowKeyboardShow'");
	}

	@Override
	public void unbind() {
		RegisterPhoneFragment target = this.target;
		// Clearing the stored target before the fields makes a second unbind hit this check and
		// throw, instead of clearing the fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.relativeLayout = null;
		target.facebookView = null;
		target.phoneNumberView = null;
		target.nextView = null;
		target.termsView = null;
		target.shadowKeyboardHide = null;
		target.shadowKeyboardShow = null;
	}
}
