/*
 * Binds ShowOutletMapActivity's directions button and error view from a root view. Binding fails
 * if either id is missing or holds the wrong widget type, and unbind nulls both fields again.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.ErrorView;

public class ShowOutletMapActivity_ViewBinding implements Unbinder {
    private ShowOutletMapActivity target;

    public ShowOutletMapActivity_ViewBinding(ShowOutletMapActivity target, View source) {
        this.target = target;

        target.getDirection = Utils.findRequiredViewAsType(source, R.id.outlet_map_get_direction, "field 'getDirection'", Button.class);
        target.errorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'errorView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        ShowOutletMapActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.getDirection = null;
        target.errorView = null;
    }
}
