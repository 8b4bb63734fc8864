/*
 * Connects a BannerSlideViewHolder to the banner item layout. The constructor looks up ten views
 * by id in the item view and assigns them to the holder's fields. Each lookup throws if the view
 * is absent, and the typed lookups also throw if it has the wrong class. unbind nulls all ten
 * fields and lets go of the holder.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class BannerHeaderAdapter$BannerSlideViewHolder_ViewBinding implements Unbinder {
    private BannerHeaderAdapter.BannerSlideViewHolder target;

    public BannerHeaderAdapter$BannerSlideViewHolder_ViewBinding(BannerHeaderAdapter.BannerSlideViewHolder target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.banner_title, "field 'titleView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'imageView'", ImageView.class);
        target.logoView = Utils.findRequiredViewAsType(source, R.id.banner_logo_image, "field 'logoView'", LogoImageView.class);
        target.outletView = Utils.findRequiredViewAsType(source, R.id.banner_outlet, "field 'outletView'", TextView.class);
        target.distanceContainerView = Utils.findRequiredViewAsType(source, R.id.banner_distance_container, "field 'distanceContainerView'", LinearLayout.class);
        target.distanceView = Utils.findRequiredViewAsType(source, R.id.banner_distance, "field 'distanceView'", TextView.class);
        // infoContainerView is fetched as a plain View, so no class check applies to it.
        target.infoContainerView = Utils.findRequiredView(source, R.id.banner_info_container, "field 'infoContainerView'");
        target.infoView = Utils.findRequiredViewAsType(source, R.id.banner_info, "field 'infoView'", TextView.class);
        target.infoHeaderView = Utils.findRequiredViewAsType(source, R.id.banner_info_header, "field 'infoHeaderView'", TextView.class);
        // This outlet info row is what BannerHeaderAdapter hides when it is built with
        // hideOutletInfo set.
        target.outletInfoView = Utils.findRequiredViewAsType(source, R.id.banner_outlet_info, "field 'outletInfoView'", TableRow.class);
    }

    @Override
    public void unbind() {
        BannerHeaderAdapter.BannerSlideViewHolder target = this.target;
        // Unbinding twice throws, because the first call clears target before releasing the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.imageView = null;
        target.logoView = null;
        target.outletView = null;
        target.distanceContainerView = null;
        target.distanceView = null;
        target.infoContainerView = null;
        target.infoView = null;
        target.infoHeaderView = null;
        target.outletInfoView = null;
    }
}
