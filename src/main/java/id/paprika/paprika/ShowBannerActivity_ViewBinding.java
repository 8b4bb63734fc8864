/*
 * Connects ShowBannerActivity's many view fields to the views found under a source view, and
 * releases them all in unbind. The constructor resolves each field by id, casting most to a
 * concrete widget type and leaving container fields as plain View. unbind sets every field it
 * bound back to null, then refuses any second call. The activity's own code is what reads these
 * fields.
 */
package id.paprika.paprika;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentFrameLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class ShowBannerActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private ShowBannerActivity target;

  /**
   * Each lookup is required: a missing id, or a view of the wrong type for typed lookups, throws
   * at once, so a layout change surfaces here rather than as a later NullPointerException.
   */
  public ShowBannerActivity_ViewBinding(ShowBannerActivity target, View source) {
    this.target = target;

    // The string argument is used only to name the failing field in the exception message.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.coordinatorView = Utils.findRequiredViewAsType(source, R.id.show_banner_coordinator_layout, "field 'coordinatorView'", CoordinatorLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.show_banner_loading_view, "field 'loadingView'", LoadingView.class);
    // Container fields such as contentContainer, purchasedOfferContainer, photosContainer and the
    // other *Container views use findRequiredView. They are stored as plain View with no type
    // check, so any view type under that id is accepted.
    target.contentContainer = Utils.findRequiredView(source, R.id.show_banner_container, "field 'contentContainer'");
    target.purchasedOfferContainer = Utils.findRequiredView(source, R.id.show_banner_purchase_container, "field 'purchasedOfferContainer'");
    target.purchasedOfferHeaderView = Utils.findRequiredViewAsType(source, R.id.show_banner_purchase_header, "field 'purchasedOfferHeaderView'", TextView.class);
    target.purchasedOfferDetailView = Utils.findRequiredViewAsType(source, R.id.show_banner_purchase_detail, "field 'purchasedOfferDetailView'", TextView.class);
    target.purchasedOfferTotalView = Utils.findRequiredViewAsType(source, R.id.show_banner_purchase_total, "field 'purchasedOfferTotalView'", TextView.class);
    // imageContainer is typed as PercentFrameLayout, so the layout must use that class under this
    // id or the lookup fails.
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.show_banner_image_container, "field 'imageContainer'", PercentFrameLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.show_banner_image, "field 'imageView'", ImageView.class);
    target.photosContainer = Utils.findRequiredView(source, R.id.show_banner_photos_container, "field 'photosContainer'");
    target.photosView = Utils.findRequiredViewAsType(source, R.id.show_banner_photos, "field 'photosView'", RecyclerView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.show_banner_name, "field 'nameView'", TextView.class);
    target.periodHeader = Utils.findRequiredViewAsType(source, R.id.show_banner_period_header, "field 'periodHeader'", TextView.class);
    target.periodView = Utils.findRequiredViewAsType(source, R.id.show_banner_period, "field 'periodView'", TextView.class);
    target.infoContainerView = Utils.findRequiredView(source, R.id.show_banner_info_container, "field 'infoContainerView'");
    target.infoHeaderView = Utils.findRequiredViewAsType(source, R.id.show_banner_info_header, "field 'infoHeaderView'", TextView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.show_banner_info, "field 'infoView'", TextView.class);
    target.detailContainerView = Utils.findRequiredView(source, R.id.show_banner_detail_container, "field 'detailContainerView'");
    target.detailView = Utils.findRequiredViewAsType(source, R.id.show_banner_detail, "field 'detailView'", TextView.class);
    target.termsContainerView = Utils.findRequiredView(source, R.id.show_banner_terms_container, "field 'termsContainerView'");
    // termsView must be a TableLayout, unlike the other text sections, which are TextViews.
    target.termsView = Utils.findRequiredViewAsType(source, R.id.show_banner_terms, "field 'termsView'", TableLayout.class);
    target.extraNoteView = Utils.findRequiredViewAsType(source, R.id.show_banner_extra_note, "field 'extraNoteView'", TextView.class);
    target.extraNoteHeader = Utils.findRequiredViewAsType(source, R.id.show_banner_extra_note_header, "field 'extraNoteHeader'", TextView.class);
    target.extraNoteContainer = Utils.findRequiredView(source, R.id.show_banner_extra_note_container, "field 'extraNoteContainer'");
    // actionButton is bound as a FrameLayout rather than a Button, so the layout's action button
    // must be that container type.
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.show_banner_action_button, "field 'actionButton'", FrameLayout.class);
    target.applyVoucherView = Utils.findRequiredViewAsType(source, R.id.show_banner_apply_voucher, "field 'applyVoucherView'", Button.class);
    target.applyVoucherProgress = Utils.findRequiredViewAsType(source, R.id.show_banner_apply_voucher_progress, "field 'applyVoucherProgress'", ProgressBar.class);
    target.startsInContainer = Utils.findRequiredView(source, R.id.show_banner_starts_in_container, "field 'startsInContainer'");
    target.startsInView = Utils.findRequiredViewAsType(source, R.id.show_banner_starts_in, "field 'startsInView'", TextView.class);
    // buttonsContainer and transactionCountContainer are typed LinearLayout, unlike the plain-View
    // containers bound by findRequiredView.
    target.buttonsContainer = Utils.findRequiredViewAsType(source, R.id.show_banner_buttons_container, "field 'buttonsContainer'", LinearLayout.class);
    target.transactionCountView = Utils.findRequiredViewAsType(source, R.id.show_banner_transaction_count, "field 'transactionCountView'", TextView.class);
    target.transactionCountContainer = Utils.findRequiredViewAsType(source, R.id.show_banner_transaction_count_container, "field 'transactionCountContainer'", LinearLayout.class);
    // The voucher item and outlet sections each pair a plain-View container with a RecyclerView;
    // the photo section follows the same pattern.
    target.voucherItemsContainerView = Utils.findRequiredView(source, R.id.show_banner_voucher_items_container, "field 'voucherItemsContainerView'");
    target.voucherItemsContainerViewHeader = Utils.findRequiredViewAsType(source, R.id.show_banner_voucher_items_container_header, "field 'voucherItemsContainerViewHeader'", TextView.class);
    target.voucherItemsView = Utils.findRequiredViewAsType(source, R.id.show_banner_voucher_items, "field 'voucherItemsView'", RecyclerView.class);
    target.outletsContainer = Utils.findRequiredView(source, R.id.show_banner_outlets_container, "field 'outletsContainer'");
    target.outletsView = Utils.findRequiredViewAsType(source, R.id.show_banner_outlets, "field 'outletsView'", RecyclerView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.show_banner_app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.itemTotalView = Utils.findRequiredViewAsType(source, R.id.show_banner_item_total, "field 'itemTotalView'", TextView.class);
    target.itemCountView = Utils.findRequiredViewAsType(source, R.id.show_banner_item_count, "field 'itemCountView'", TextView.class);
    // toolbar is the support-library Toolbar, so a platform Toolbar under this id would fail the
    // type check.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // Copies target into a local so the field can be cleared before the views are released.
    ShowBannerActivity target = this.target;
    // Calling unbind twice throws instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view reference lets the activity drop its views once it no longer needs them;
    // any later access to these fields returns null.
    target.scrollView = null;
    target.coordinatorView = null;
    target.loadingView = null;
    target.contentContainer = null;
    target.purchasedOfferContainer = null;
    target.purchasedOfferHeaderView = null;
    target.purchasedOfferDetailView = null;
    target.purchasedOfferTotalView = null;
    target.imageContainer = null;
    target.imageView = null;
    target.photosContainer = null;
    target.photosView = null;
    target.nameView = null;
    target.periodHeader = null;
    target.periodView = null;
    target.infoContainerView = null;
    target.infoHeaderView = null;
    target.infoView = null;
    target.detailContainerView = null;
    target.detailView = null;
    target.termsContainerView = null;
    target.termsView = null;
    target.extraNoteView = null;
    target.extraNoteHeader = null;
    target.extraNoteContainer = null;
    target.actionButton = null;
    target.applyVoucherView = null;
    target.applyVoucherProgress = null;
    target.startsInContainer = null;
    target.startsInView = null;
    target.buttonsContainer = null;
    target.transactionCountView = null;
    target.transactionCountContainer = null;
    target.voucherItemsContainerView = null;
    target.voucherItemsContainerViewHeader = null;
    target.voucherItemsView = null;
    target.outletsContainer = null;
    target.outletsView = null;
    target.appBarLayout = null;
    target.itemTotalView = null;
    target.itemCountView = null;
    target.toolbar = null;
  }
}
