/*
 * Binds the dialog's enable and dismiss views by id as plain Views, and clears them on unbind,
 * which may run only once.
 */
package id.paprika.paprika.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class FingerprintAuthenticationDialog_ViewBinding implements Unbinder {
    private FingerprintAuthenticationDialog target;

    public FingerprintAuthenticationDialog_ViewBinding(FingerprintAuthenticationDialog target, View source) {
        this.target = target;

        // No type cast is needed because the fields are plain View; a missing id still throws with
        // the field name.
        target.enableView = Utils.findRequiredView(source, R.id.fingerprint_authentication_enabled, "field 'enableView'");
        target.dismissView = Utils.findRequiredView(source, R.id.fingerprint_authentication_dismiss, "field 'dismissView'");
    }

    @Override
    public void unbind() {
        FingerprintAuthenticationDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind throws at the check.
        this.target = null;

        target.enableView = null;
        target.dismissView = null;
    }
}
