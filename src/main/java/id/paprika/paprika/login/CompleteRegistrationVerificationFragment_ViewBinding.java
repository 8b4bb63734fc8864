/*
 * Connects CompleteRegistrationVerificationFragment to its inflated layout. The constructor finds
 * the code field, the sent-message text, the resend link and the next button by id and writes them
 * into the fragment's fields; unbind sets those fields back to null. Each lookup is required, so a
 * layout missing one of the ids fails at binding time rather than at first use.
 */
package id.paprika.paprika.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CompleteRegistrationVerificationFragment_ViewBinding implements Unbinder {

  private CompleteRegistrationVerificationFragment target;

  public CompleteRegistrationVerificationFragment_ViewBinding(CompleteRegistrationVerificationFragment target, View source) {
    this.target = target;

    target.verificationCodeView = Utils.findRequiredViewAsType(source, R.id.register_verification_code, "field 'verificationCodeView'", EditText.class);
    target.verificationSentView = Utils.findRequiredViewAsType(source, R.id.reset_pin_verification_sent_message, "field 'verificationSentView'", TextView.class);
    target.resendCodeView = Utils.findRequiredViewAsType(source, R.id.register_resend_code, "field 'resendCodeView'", TextView.class);
    target.nextView = Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
  }

  @Override
  public void unbind() {
    CompleteRegistrationVerificationFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verificationCodeView = null;
    target.verificationSentView = null;
    target.resendCodeView = null;
    target.nextView = null;
  }
}
