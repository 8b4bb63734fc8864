/*
 * Binds EmptyView's icon, header, message and link views from the inflated layout by id. unbind
 * nulls them again and may run only once.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class EmptyView_ViewBinding implements Unbinder {
    private EmptyView target;

    public EmptyView_ViewBinding(EmptyView target, View source) {
        this.target = target;

        // Each lookup throws with the field name if the id is absent or the view has the wrong
        // type, so the layout must define all four ids.
        target.iconView = Utils.findRequiredViewAsType(source, R.id.empty_view_icon, "field 'iconView'", ImageView.class);
        target.headerView = Utils.findRequiredViewAsType(source, R.id.empty_view_header, "field 'headerView'", TextView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.empty_view_message, "field 'messageView'", TextView.class);
        target.linkView = Utils.findRequiredViewAsType(source, R.id.empty_view_link, "field 'linkView'", TextView.class);
    }

    @Override
    public void unbind() {
        EmptyView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind throws at the check above.
        this.target = null;

        target.iconView = null;
        target.headerView = null;
        target.messageView = null;
        target.linkView = null;
    }
}
