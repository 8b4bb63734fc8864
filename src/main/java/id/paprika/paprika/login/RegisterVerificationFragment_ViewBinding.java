/*
 * Copies the four views of fragment_register_verification into RegisterVerificationFragment's
 * fields by id, and each lookup throws if a required view is missing or of the wrong type. unbind
 * nulls those fields and the fragment reference, and a second call throws IllegalStateException
 * because the target is already null.
 */
package id.paprika.paprika.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class RegisterVerificationFragment_ViewBinding implements Unbinder {
  private RegisterVerificationFragment target;

  @UiThread
  public RegisterVerificationFragment_ViewBinding(RegisterVerificationFragment target,
      View source) {
    this.target = target;

    target.verificationCodeView = Utils.findRequiredViewAsType(source, R.id.register_verification_code, "field 'verificationCodeView'", EditText.class);
    target.verificationSentView = Utils.findRequiredViewAsType(source, R.id.reset_pin_verification_sent_message, "field 'verificationSentView'", TextView.class);
    target.resendCodeView = Utils.findRequiredViewAsType(source, R.id.register_resend_code, "field 'resendCodeView'", TextView.class);
    // nextView is looked up as a plain View, so any view type with that id is accepted.
    target.nextView = Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterVerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the null check above catches any later call.
    this.target = null;

    target.verificationCodeView = null;
    target.verificationSentView = null;
    target.resendCodeView = null;
    target.nextView = null;
  }
}
