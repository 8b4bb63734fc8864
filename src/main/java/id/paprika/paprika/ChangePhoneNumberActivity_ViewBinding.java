/*
 * Binds the four views of ChangePhoneNumberActivity from a source view and clears them again. The
 * constructor looks up each id and assigns the matching field, and the quoted field name appears
 * in the message if a lookup fails. unbind nulls the fields and may run only once.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

public class ChangePhoneNumberActivity_ViewBinding implements Unbinder {

    private ChangePhoneNumberActivity target;

    public ChangePhoneNumberActivity_ViewBinding(ChangePhoneNumberActivity target, View source) {
        this.target = target;

        target.titleView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.register_title, "field 'titleView'", TextView.class);
        target.detailView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.register_phone_number_detail, "field 'detailView'", TextView.class);
        target.phoneNumberView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.register_phone_number, "field 'phoneNumberView'", EditText.class);
        target.nextView = butterknife.internal.Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
    }

    @Override
    public void unbind() {
        ChangePhoneNumberActivity target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.detailView = null;
        target.phoneNumberView = null;
        target.nextView = null;
    }
}
