/*
 * Finds the logo and name views of an operator row by resource id and stores them in a
 * ProductOperatorViewHolder, then clears both fields in unbind. A missing id or a wrong view type
 * fails in the constructor. A second unbind throws because the first one drops the target.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ProductOperatorAdapter$ProductOperatorViewHolder_ViewBinding implements Unbinder {
    private ProductOperatorAdapter.ProductOperatorViewHolder target;

    public ProductOperatorAdapter$ProductOperatorViewHolder_ViewBinding(ProductOperatorAdapter.ProductOperatorViewHolder target, View source) {
        this.target = target;

        target.logoView = Utils.findRequiredViewAsType(source, R.id.operator_logo, "field 'logoView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.operator_name, "field 'nameView'", TextView.class);
    }

    @Override
    public void unbind() {
        ProductOperatorAdapter.ProductOperatorViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped first, so the cleared state holds even if nulling the fields
        // fails.
        this.target = null;

        target.logoView = null;
        target.nameView = null;
    }
}
