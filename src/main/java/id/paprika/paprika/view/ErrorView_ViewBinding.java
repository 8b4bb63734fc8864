/*
 * Binds ErrorView's icon, message and link views by id and releases them on unbind, which may run
 * only once.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ErrorView_ViewBinding implements Unbinder {
    private ErrorView target;

    public ErrorView_ViewBinding(ErrorView target, View source) {
        this.target = target;

        // Each lookup throws with the field name if the id is missing or the view is not of the
        // given type.
        target.iconView = Utils.findRequiredViewAsType(source, R.id.error_view_icon, "field 'iconView'", ImageView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'messageView'", TextView.class);
        target.linkView = Utils.findRequiredViewAsType(source, R.id.error_link, "field 'linkView'", TextView.class);
    }

    @Override
    public void unbind() {
        ErrorView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields, so a second unbind fails at the check.
        this.target = null;

        target.iconView = null;
        target.messageView = null;
        target.linkView = null;
    }
}
