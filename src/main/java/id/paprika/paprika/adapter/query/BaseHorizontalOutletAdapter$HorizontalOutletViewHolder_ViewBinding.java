/*
 * Wires the outlet card's eleven child views into a HorizontalOutletViewHolder and later clears
 * them again. The constructor looks up each view by id in the inflated item and stores it in the
 * matching holder field. unbind nulls every field and forgets the holder.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class BaseHorizontalOutletAdapter$HorizontalOutletViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. unbind sets it to null, which marks the binding as released.
     */
    private BaseHorizontalOutletAdapter.HorizontalOutletViewHolder target;

    public BaseHorizontalOutletAdapter$HorizontalOutletViewHolder_ViewBinding(BaseHorizontalOutletAdapter.HorizontalOutletViewHolder target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is absent from the layout,
        // so a layout missing any of these views cannot be bound. The typed lookups also cast the
        // found view to the given widget class.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.outlet_image, "field 'imageView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.outlet_name, "field 'nameView'", TextView.class);
        target.addressView = Utils.findRequiredViewAsType(source, R.id.outlet_address, "field 'addressView'", TextView.class);
        // The container views are kept as plain View because the holder only changes their
        // visibility.
        target.distanceContainerView = Utils.findRequiredView(source, R.id.outlet_distance_container, "field 'distanceContainerView'");
        target.distanceView = Utils.findRequiredViewAsType(source, R.id.outlet_distance, "field 'distanceView'", TextView.class);
        target.leftInfoContainer = Utils.findRequiredView(source, R.id.outlet_info_left_container, "field 'leftInfoContainer'");
        target.leftInfoLabel = Utils.findRequiredViewAsType(source, R.id.outlet_info_left_label, "field 'leftInfoLabel'", TextView.class);
        target.leftInfoIcon = Utils.findRequiredViewAsType(source, R.id.outlet_info_left_icon, "field 'leftInfoIcon'", ImageView.class);
        target.rightInfoContainer = Utils.findRequiredView(source, R.id.outlet_info_right_container, "field 'rightInfoContainer'");
        target.rightInfoLabel = Utils.findRequiredViewAsType(source, R.id.outlet_info_right_label, "field 'rightInfoLabel'", TextView.class);
        target.rightInfoIcon = Utils.findRequiredViewAsType(source, R.id.outlet_info_right_icon, "field 'rightInfoIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseHorizontalOutletAdapter.HorizontalOutletViewHolder target = this.target;
        // A second unbind throws here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.nameView = null;
        target.addressView = null;
        target.distanceContainerView = null;
        target.distanceView = null;
        target.leftInfoContainer = null;
        target.leftInfoLabel = null;
        target.leftInfoIcon = null;
        target.rightInfoContainer = null;
        target.rightInfoLabel = null;
        target.rightInfoIcon = null;
    }
}
