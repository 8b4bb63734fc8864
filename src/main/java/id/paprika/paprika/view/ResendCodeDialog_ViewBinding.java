/*
 * Attaches a ResendCodeDialog to its layout. The phone field is found by id and checked as an
 * EditText, the resend and cancel views are found as plain Views, and unbind clears all three
 * fields.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ResendCodeDialog_ViewBinding implements Unbinder {
  private ResendCodeDialog target;

  public ResendCodeDialog_ViewBinding(ResendCodeDialog target, View source) {
    this.target = target;

    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.resend_code_phone_number, "field 'phoneNumberView'", EditText.class);
    target.resendView = Utils.findRequiredView(source, R.id.resend_code_resend, "field 'resendView'");
    target.cancelView = Utils.findRequiredView(source, R.id.resend_code_cancel, "field 'cancelView'");
  }

  @Override
  public void unbind() {
    ResendCodeDialog target = this.target;
    // Fails on a second unbind because the first already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumberView = null;
    target.resendView = null;
    target.cancelView = null;
  }
}
