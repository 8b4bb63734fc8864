/*
 * Finds the input field and submit button of ResetPinRequestFragment's layout by id and assigns
 * them to the fragment's bound fields, and nulls them again on unbind.
 */
package id.paprika.paprika.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ResetPinRequestFragment_ViewBinding implements Unbinder {
	private ResetPinRequestFragment fragment;

	public ResetPinRequestFragment_ViewBinding(ResetPinRequestFragment fragment, View source) {
		this.fragment = fragment;
		fragment.usernameView = Utils.findRequiredViewAsType(source, R.id.reset_pin_request_input, "field 'usernameView'",
			EditText.class);
		fragment.submitView = Utils.findRequiredViewAsType(source, R.id.reset_pin_request_submit, "field 'submitView'",
			Button.class);
	}

	@Override
	public void unbind() {
		ResetPinRequestFragment fragment = this.fragment;
		// A second unbind throws, because the first one nulls this.fragment.
		if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
		this.fragment = null;
		fragment.usernameView = null;
		fragment.submitView = null;
	}
}
