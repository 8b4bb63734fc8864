/*
 * Connects the eight child views of the outlet list row to an OutletViewHolder and releases them
 * again. The constructor finds each view by id and stores it in the holder's field. unbind nulls
 * those fields and drops the holder, and it may run only once.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class BaseOutletsAdapter$OutletViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder filled by the constructor; it is null after unbind.
     */
    private BaseOutletsAdapter.OutletViewHolder target;

    public BaseOutletsAdapter$OutletViewHolder_ViewBinding(BaseOutletsAdapter.OutletViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws an exception naming the field if the id is not in the
        // inflated row. The typed lookups also cast, so imageView must be a LogoImageView in the
        // layout.
        target.rightcontainer = Utils.findRequiredViewAsType(source, R.id.right_container, "field 'rightcontainer'", LinearLayout.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.outlet_view_image, "field 'imageView'", LogoImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.outlet_view_title, "field 'titleView'", TextView.class);
        target.addressView = Utils.findRequiredViewAsType(source, R.id.outlet_view_address, "field 'addressView'", TextView.class);
        target.distanceContainerView = Utils.findRequiredView(source, R.id.outlet_view_distance_container, "field 'distanceContainerView'");
        target.distanceView = Utils.findRequiredViewAsType(source, R.id.outlet_view_distance, "field 'distanceView'", TextView.class);
        target.infoAmount = Utils.findRequiredViewAsType(source, R.id.outlet_info_amount, "field 'infoAmount'", TextView.class);
        target.infoLabel = Utils.findRequiredViewAsType(source, R.id.outlet_info_label, "field 'infoLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseOutletsAdapter.OutletViewHolder target = this.target;
        // Calling unbind twice fails here because target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rightcontainer = null;
        target.imageView = null;
        target.titleView = null;
        target.addressView = null;
        target.distanceContainerView = null;
        target.distanceView = null;
        target.infoAmount = null;
        target.infoLabel = null;
    }
}
