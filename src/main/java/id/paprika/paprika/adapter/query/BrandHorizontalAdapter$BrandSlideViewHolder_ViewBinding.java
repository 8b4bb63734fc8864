/*
 * Binds the title, image and outlet-count views of a brand card to a BrandSlideViewHolder by id,
 * and clears them on unbind, which may run once.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class BrandHorizontalAdapter$BrandSlideViewHolder_ViewBinding implements Unbinder {
    private BrandHorizontalAdapter.BrandSlideViewHolder target;

    public BrandHorizontalAdapter$BrandSlideViewHolder_ViewBinding(BrandHorizontalAdapter.BrandSlideViewHolder target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is absent, and casts the
        // view to the stated widget type.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.brand_title, "field 'titleView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.brand_image, "field 'imageView'", ImageView.class);
        target.outletCountView = Utils.findRequiredViewAsType(source, R.id.brand_outlet_count, "field 'outletCountView'", TextView.class);
    }

    @Override
    public void unbind() {
        BrandHorizontalAdapter.BrandSlideViewHolder target = this.target;
        // A repeated unbind fails here because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.imageView = null;
        target.outletCountView = null;
    }
}
