/*
 * Binds seven views of a CustomDialog's layout to its fields by resource id and later releases
 * them. The constructor looks up each id in the source view and assigns the view to the dialog.
 * unbind nulls the same fields again, and may be called only once per binding instance.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CustomDialog_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, which treats null here as a sign that the bindings were already
     * cleared.
     */
    private CustomDialog target;

    public CustomDialog_ViewBinding(CustomDialog target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing from source or the
        // view is not the requested type, so the layout must contain all seven ids.
        target.headerMessage = Utils.findRequiredViewAsType(source, R.id.custom_dialog_header, "field 'headerMessage'", TextView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.custom_dialog_message, "field 'messageView'", TextView.class);
        target.positiveButton = Utils.findRequiredViewAsType(source, R.id.custom_dialog_positive_button, "field 'positiveButton'", TextView.class);
        target.negativeButton = Utils.findRequiredViewAsType(source, R.id.custom_dialog_negative_button, "field 'negativeButton'", TextView.class);
        target.singleButton = Utils.findRequiredViewAsType(source, R.id.custom_dialog_single_button, "field 'singleButton'", TextView.class);
        target.singleButtonContainer = Utils.findRequiredViewAsType(source, R.id.custom_dialog_single_button_container, "field 'singleButtonContainer'", LinearLayout.class);
        target.doubleButtonContainer = Utils.findRequiredViewAsType(source, R.id.custom_dialog_double_button_container, "field 'doubleButtonContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CustomDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind hits the check above and throws.
        this.target = null;

        target.headerMessage = null;
        target.messageView = null;
        target.positiveButton = null;
        target.negativeButton = null;
        target.singleButton = null;
        target.singleButtonContainer = null;
        target.doubleButtonContainer = null;
    }
}
