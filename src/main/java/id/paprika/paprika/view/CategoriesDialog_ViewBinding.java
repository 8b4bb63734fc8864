/*
 * Fills the dialog's two annotated view fields from the given root view and clears them again on
 * unbind. findRequiredView fails at bind time if an id is missing from the layout. unbind works
 * once; a second call throws IllegalStateException.
 */
package id.paprika.paprika.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import id.paprika.paprika.R;

public class CategoriesDialog_ViewBinding implements Unbinder {
    private CategoriesDialog target;

    public CategoriesDialog_ViewBinding(CategoriesDialog target, View source) {
        this.target = target;

        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.closeView = butterknife.internal.Utils.findRequiredView(source, R.id.dialog_close, "field 'closeView'");
    }

    @Override
    public void unbind() {
        CategoriesDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.closeView = null;
    }
}
