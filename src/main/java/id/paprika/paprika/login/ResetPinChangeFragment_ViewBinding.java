/*
 * Copies the two PIN fields, their TextInputLayouts and the submit Button of
 * fragment_reset_pin_change into ResetPinChangeFragment's fields by id, and each lookup throws if
 * the view is missing or not of the stated type. unbind clears the target first and then those
 * five fields, so calling it a second time throws IllegalStateException.
 */
package id.paprika.paprika.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ResetPinChangeFragment_ViewBinding implements Unbinder {
  private ResetPinChangeFragment target;

  @UiThread
  public ResetPinChangeFragment_ViewBinding(ResetPinChangeFragment target, View source) {
    this.target = target;

    target.pinView = Utils.findRequiredViewAsType(source, R.id.reset_password_new_pin, "field 'pinView'", EditText.class);
    target.confirmPinView = Utils.findRequiredViewAsType(source, R.id.reset_password_confirm_pin, "field 'confirmPinView'", EditText.class);
    target.pinInputLayout = Utils.findRequiredViewAsType(source, R.id.reset_password_new_pin_input_layout, "field 'pinInputLayout'", TextInputLayout.class);
    target.confirmPinInputLayout = Utils.findRequiredViewAsType(source, R.id.reset_password_confirm_pin_input_layout, "field 'confirmPinInputLayout'", TextInputLayout.class);
    // The description string passed with each lookup names the field, so a failed lookup reports
    // which field it was.
    target.submitView = Utils.findRequiredViewAsType(source, R.id.reset_pin_submit, "field 'submitView'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPinChangeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinView = null;
    target.confirmPinView = null;
    target.pinInputLayout = null;
    target.confirmPinInputLayout = null;
    target.submitView = null;
  }
}
