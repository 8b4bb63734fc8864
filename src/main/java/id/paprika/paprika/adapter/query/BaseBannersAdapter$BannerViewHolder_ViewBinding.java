/*
 * Connects the ten banner row views of BannerViewHolder to their layout ids and releases them
 * again. The constructor looks up each id under source, checks the view type where one is given,
 * and fails if an id is missing. Unbind clears the target reference first and then nulls every
 * field, so a second unbind throws IllegalStateException.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class BaseBannersAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  private BaseBannersAdapter.BannerViewHolder target;

  public BaseBannersAdapter$BannerViewHolder_ViewBinding(BaseBannersAdapter.BannerViewHolder target,
      View source) {
    this.target = target;

    // Each description string names the field in the error raised when that id is missing or has
    // the wrong type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'imageView'", ImageView.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.banner_logo_image, "field 'logoView'", LogoImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.banner_name, "field 'nameView'", TextView.class);
    target.outletView = Utils.findRequiredViewAsType(source, R.id.banner_outlet, "field 'outletView'", TextView.class);
    target.infoContainerView = Utils.findRequiredView(source, R.id.banner_info_container, "field 'infoContainerView'");
    target.infoView = Utils.findRequiredViewAsType(source, R.id.banner_info, "field 'infoView'", TextView.class);
    target.infoHeaderView = Utils.findRequiredViewAsType(source, R.id.banner_info_header, "field 'infoHeaderView'", TextView.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", RelativeLayout.class);
    target.distanceContainerView = Utils.findRequiredView(source, R.id.banner_distance_container, "field 'distanceContainerView'");
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.banner_distance, "field 'distanceView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseBannersAdapter.BannerViewHolder target = this.target;
    // The target is nulled before the fields, so any later unbind call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.logoView = null;
    target.nameView = null;
    target.outletView = null;
    target.infoContainerView = null;
    target.infoView = null;
    target.infoHeaderView = null;
    target.bannerContainer = null;
    target.distanceContainerView = null;
    target.distanceView = null;
  }
}
