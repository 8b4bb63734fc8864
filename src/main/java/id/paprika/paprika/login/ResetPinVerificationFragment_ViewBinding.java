/*
 * Finds the five views of ResetPinVerificationFragment's layout by id and assigns them to its
 * bound fields; unbind nulls them again. The description strings name the field in the error
 * raised when a required view is missing from the layout.
 */
package id.paprika.paprika.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ResetPinVerificationFragment_ViewBinding implements Unbinder {
	private ResetPinVerificationFragment fragment;

	public ResetPinVerificationFragment_ViewBinding(ResetPinVerificationFragment fragment, View source) {
		this.fragment = fragment;
		fragment.sentMessageView = Utils.findRequiredViewAsType(source, R.id.reset_pin_verification_sent_message,
			"field 'sentMessageView'", TextView.class);
		fragment.codeView = Utils.findRequiredViewAsType(source, R.id.reset_pin_code, "field 'codeView'", EditText.class);
		fragment.resetByEmailView = Utils.findRequiredViewAsType(source, R.id.reset_pin_by_email,
			"field 'resetByEmailView'", TextView.class);
		// resendView and submitView are declared as plain View, so they are looked up without a
		// type check, unlike the text fields above.
		fragment.resendView = Utils.findRequiredView(source, R.id.reset_resend_code, "field 'resendView'");
		fragment.submitView = Utils.findRequiredView(source, R.id.reset_pin_submit, "field 'submitView'");
	}

	@Override
	public void unbind() {
		ResetPinVerificationFragment fragment = this.fragment;
		// A second unbind throws, because the first one nulls this.fragment.
		if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
		this.fragment = null;
		fragment.sentMessageView = null;
		fragment.codeView = null;
		fragment.resetByEmailView = null;
		fragment.resendView = null;
		fragment.submitView = null;
	}
}
