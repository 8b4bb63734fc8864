/*
 * Connects every view field of a ShowOutletActivity to the matching view inside a given root view,
 * and later clears those fields again. The constructor looks up each field by its layout id and
 * writes the result straight into the activity, so the activity must not read these fields before
 * the constructor has run. unbind detaches the binder from the activity first and then sets each
 * field back to null. A second unbind call fails instead of repeating the work, so one binder
 * serves one activity instance for a single bind and unbind cycle.
 */
package id.paprika.paprika;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.LogoImageView;

public class ShowOutletActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields this binder fills. It is non-null from construction until the first
     * unbind and null afterwards, which is how unbind detects a repeated call.
     */
    private ShowOutletActivity target;

    /**
     * Performs every lookup eagerly, in the order written. If an id is missing from source, the
     * lookup throws at that field and the fields after it stay unassigned, so the layout must
     * contain every id listed here.
     */
    public ShowOutletActivity_ViewBinding(ShowOutletActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType both finds the view and casts it to the given class. A layout
        // that puts a different widget type under this id therefore fails here rather than later
        // in the activity. The quoted field text only appears in the failure message.
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.show_outlet_loading_view, "field 'loadingView'", LoadingView.class);
        // findRequiredView does no cast, so containerView keeps the plain View type and any widget
        // under this id is accepted.
        target.containerView = Utils.findRequiredView(source, R.id.show_outlet_container, "field 'containerView'");
        target.contentView = Utils.findRequiredViewAsType(source, R.id.show_outlet_content, "field 'contentView'", LinearLayout.class);
        // The scroll view is found by the unprefixed id scrollView, unlike the show_outlet ids
        // around it, so the layout must use exactly that id.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        target.logoView = Utils.findRequiredViewAsType(source, R.id.show_outlet_logo, "field 'logoView'", LogoImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.show_outlet_title, "field 'titleView'", TextView.class);
        target.addressView = Utils.findRequiredViewAsType(source, R.id.show_outlet_address, "field 'addressView'", TextView.class);
        target.distanceContainerView = Utils.findRequiredView(source, R.id.show_outlet_distance_container, "field 'distanceContainerView'");
        target.distanceView = Utils.findRequiredViewAsType(source, R.id.show_outlet_distance, "field 'distanceView'", TextView.class);
        // Field and id names differ here: infoContainerView is bound to outlet_discount_container,
        // so renaming either side means updating this line.
        target.infoContainerView = Utils.findRequiredView(source, R.id.outlet_discount_container, "field 'infoContainerView'");
        target.leftInfoContainer = Utils.findRequiredView(source, R.id.outlet_info_left_container, "field 'leftInfoContainer'");
        target.leftInfoLabel = Utils.findRequiredViewAsType(source, R.id.outlet_info_left_label, "field 'leftInfoLabel'", TextView.class);
        target.leftInfoIcon = Utils.findRequiredViewAsType(source, R.id.outlet_info_left_icon, "field 'leftInfoIcon'", ImageView.class);
        target.rightInfoContainer = Utils.findRequiredView(source, R.id.outlet_info_right_container, "field 'rightInfoContainer'");
        target.rightInfoLabel = Utils.findRequiredViewAsType(source, R.id.outlet_info_right_label, "field 'rightInfoLabel'", TextView.class);
        target.rightInfoIcon = Utils.findRequiredViewAsType(source, R.id.outlet_info_right_icon, "field 'rightInfoIcon'", ImageView.class);
        target.callContainer = Utils.findRequiredView(source, R.id.show_outlet_call_container, "field 'callContainer'");
        // The assignment target must match the activity's field exactly, including the
        // capitalisation in firstPhoneNumberVIew; unbind below clears the same spelling.
        target.firstPhoneNumberVIew = Utils.findRequiredViewAsType(source, R.id.show_outlet_first_phone_number, "field 'firstPhoneNumberVIew'", TextView.class);
        target.secondPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.show_outlet_second_phone_number, "field 'secondPhoneNumberView'", TextView.class);
        target.callView = Utils.findRequiredView(source, R.id.show_outlet_call, "field 'callView'");
        target.descriptionContainer = Utils.findRequiredView(source, R.id.show_outlet_description_container, "field 'descriptionContainer'");
        target.descriptionView = Utils.findRequiredViewAsType(source, R.id.show_outlet_description, "field 'descriptionView'", TextView.class);
        target.schedulesTableView = Utils.findRequiredViewAsType(source, R.id.show_outlet_schedules, "field 'schedulesTableView'", TableLayout.class);
        target.schedulesContainerView = Utils.findRequiredViewAsType(source, R.id.show_outlet_schedules_container, "field 'schedulesContainerView'", LinearLayout.class);
        target.galleryContainerView = Utils.findRequiredViewAsType(source, R.id.show_outlet_gallery_container, "field 'galleryContainerView'", LinearLayout.class);
        target.galleryView = Utils.findRequiredViewAsType(source, R.id.show_outlet_photos, "field 'galleryView'", RecyclerView.class);
        target.termsContainer = Utils.findRequiredView(source, R.id.show_outlet_terms_container, "field 'termsContainer'");
        target.otherTermsView = Utils.findRequiredViewAsType(source, R.id.show_outlet_other_terms, "field 'otherTermsView'", LinearLayout.class);
        // promoContainerView is bound to the slider container id, another place where the field
        // and layout names differ.
        target.promoContainerView = Utils.findRequiredView(source, R.id.show_outlet_slider_container, "field 'promoContainerView'");
        target.offerHeaderView = Utils.findRequiredViewAsType(source, R.id.show_outlet_offer_header, "field 'offerHeaderView'", TextView.class);
        target.badgeCountView = Utils.findRequiredViewAsType(source, R.id.show_outlet_badge_count, "field 'badgeCountView'", TextView.class);
        target.outletBannerList = Utils.findRequiredViewAsType(source, R.id.show_outlet_offer_list, "field 'outletBannerList'", RecyclerView.class);
        // relatedContainerView is cast to LinearLayout even though its id has no container suffix,
        // so the layout must place a LinearLayout under show_outlet_related.
        target.relatedContainerView = Utils.findRequiredViewAsType(source, R.id.show_outlet_related, "field 'relatedContainerView'", LinearLayout.class);
        target.relatedOutletTitleView = Utils.findRequiredViewAsType(source, R.id.show_outlet_related_title, "field 'relatedOutletTitleView'", TextView.class);
        target.relatedOutletList = Utils.findRequiredViewAsType(source, R.id.show_outlet_related_list, "field 'relatedOutletList'", RecyclerView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.show_outlet_app_bar, "field 'appBarLayout'", AppBarLayout.class);
        // The toolbar uses the shared id toolbar rather than a screen-specific one, so the
        // inflated layout must supply a Toolbar with exactly that id.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.getCashbackView = Utils.findRequiredViewAsType(source, R.id.show_outlet_get_cashback, "field 'getCashbackView'", Button.class);
        target.getCashbackProgressView = Utils.findRequiredViewAsType(source, R.id.show_outlet_get_cashback_progress, "field 'getCashbackProgressView'", ProgressBar.class);
        target.getCashbackShadowView = Utils.findRequiredView(source, R.id.show_outlet_get_cashback_shadow, "field 'getCashbackShadowView'");
        // mapView stays an untyped View, while the image inside it, mapImageView, is cast to
        // ImageView.
        target.mapView = Utils.findRequiredView(source, R.id.show_outlet_map, "field 'mapView'");
        target.mapImageView = Utils.findRequiredViewAsType(source, R.id.show_outlet_map_image, "field 'mapImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Copies the target into a local before clearing the field. The binder is detached first,
        // and the local is still available for nulling the views.
        ShowOutletActivity target = this.target;
        // Guards against a double unbind: after the first call this.target is null, so a second
        // call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor assigned, in the same order, so the activity no longer
        // holds view references. Activity code that touches these fields after unbinding will see
        // null.
        target.loadingView = null;
        target.containerView = null;
        target.contentView = null;
        target.scrollView = null;
        target.logoView = null;
        target.titleView = null;
        target.addressView = null;
        target.distanceContainerView = null;
        target.distanceView = null;
        target.infoContainerView = null;
        target.leftInfoContainer = null;
        target.leftInfoLabel = null;
        target.leftInfoIcon = null;
        target.rightInfoContainer = null;
        target.rightInfoLabel = null;
        target.rightInfoIcon = null;
        target.callContainer = null;
        target.firstPhoneNumberVIew = null;
        target.secondPhoneNumberView = null;
        target.callView = null;
        target.descriptionContainer = null;
        target.descriptionView = null;
        target.schedulesTableView = null;
        target.schedulesContainerView = null;
        target.galleryContainerView = null;
        target.galleryView = null;
        target.termsContainer = null;
        target.otherTermsView = null;
        target.promoContainerView = null;
        target.offerHeaderView = null;
        target.badgeCountView = null;
        target.outletBannerList = null;
        target.relatedContainerView = null;
        target.relatedOutletTitleView = null;
        target.relatedOutletList = null;
        target.appBarLayout = null;
        target.toolbar = null;
        target.getCashbackView = null;
        target.getCashbackProgressView = null;
        target.getCashbackShadowView = null;
        target.mapView = null;
        target.mapImageView = null;
    }
}
