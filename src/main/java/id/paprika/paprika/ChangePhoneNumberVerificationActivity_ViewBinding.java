/*
 * Binds the four views of ChangePhoneNumberVerificationActivity from a source view and clears them
 * on unbind. Each lookup is by id and requires the expected type, with nextView required to be a
 * Button to match its field type. The quoted field name identifies which lookup failed.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

public class ChangePhoneNumberVerificationActivity_ViewBinding implements Unbinder {

    private ChangePhoneNumberVerificationActivity target;

    public ChangePhoneNumberVerificationActivity_ViewBinding(ChangePhoneNumberVerificationActivity target, View source) {
        this.target = target;

        target.verificationCodeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.register_verification_code, "field 'verificationCodeView'", EditText.class);
        target.verificationSentView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reset_pin_verification_sent_message, "field 'verificationSentView'", TextView.class);
        target.resendCodeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.register_resend_code, "field 'resendCodeView'", TextView.class);
        target.nextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.register_next, "field 'nextView'", Button.class);
    }

    @Override
    public void unbind() {
        ChangePhoneNumberVerificationActivity target = this.target;
        // Unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.verificationCodeView = null;
        target.verificationSentView = null;
        target.resendCodeView = null;
        target.nextView = null;
    }
}
