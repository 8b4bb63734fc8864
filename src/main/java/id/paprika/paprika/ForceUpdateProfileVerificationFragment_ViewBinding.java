/*
 * Assigns ForceUpdateProfileVerificationFragment's four annotated view fields from an inflated
 * layout and clears them on unbind. Each view is looked up by id in source and cast to the field's
 * declared type through ButterKnife's Utils, with the quoted field name used in the error when an
 * id is missing. unbind nulls target first, so a second call throws instead of clearing the fields
 * again.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ForceUpdateProfileVerificationFragment_ViewBinding implements Unbinder {
  private ForceUpdateProfileVerificationFragment target;

  public ForceUpdateProfileVerificationFragment_ViewBinding(ForceUpdateProfileVerificationFragment target, View source) {
    this.target = target;

    target.verificationCodeView = Utils.findRequiredViewAsType(source, R.id.register_verification_code, "field 'verificationCodeView'", EditText.class);
    target.verificationSentView = Utils.findRequiredViewAsType(source, R.id.reset_pin_verification_sent_message, "field 'verificationSentView'", TextView.class);
    target.resendCodeView = Utils.findRequiredViewAsType(source, R.id.register_resend_code, "field 'resendCodeView'", TextView.class);
    // Cast to Button because the fragment calls setText and performClick on it.
    target.nextView = Utils.findRequiredViewAsType(source, R.id.register_next, "field 'nextView'", Button.class);
  }

  @Override
  public void unbind() {
    ForceUpdateProfileVerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verificationCodeView = null;
    target.verificationSentView = null;
    target.resendCodeView = null;
    target.nextView = null;
  }
}
