/*
 * Connects PaprikaPointFragment's view fields to the views of an inflated layout and later
 * releases them. The constructor looks up each field's view by resource id inside source and
 * stores it on the target; unbind clears the same fields. The calls must come in that order, and
 * each instance supports only one unbind.
 */
package id.paprika.paprika;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.AutoScrollRecyclerView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.SlideIndicator;
import id.paprika.paprika.view.SwipeRefreshLayout;

public class PaprikaPointFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. unbind sets it to null, and that null is how a second unbind
   * is detected.
   */
  private PaprikaPointFragment target;

  public PaprikaPointFragment_ViewBinding(PaprikaPointFragment target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws an exception naming the field (the quoted string)
    // when the id is missing from source or the view has another class, so a layout that lacks any
    // of these ids cannot be bound.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.home_loading_view, "field 'loadingView'", LoadingView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.home_container_view, "field 'scrollView'", NestedScrollView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // findRequiredView returns a plain View without a type check; it is used for fields such as
    // containers and badges that the fragment holds only as generic views.
    target.searchView = Utils.findRequiredView(source, R.id.paprika_point_search_container, "field 'searchView'");
    target.balanceView = Utils.findRequiredViewAsType(source, R.id.paprika_point_balance, "field 'balanceView'", TextView.class);
    target.topUpView = Utils.findRequiredView(source, R.id.paprika_point_top_up, "field 'topUpView'");
    target.topUpBadgeView = Utils.findRequiredView(source, R.id.paprika_point_top_up_new_badge, "field 'topUpBadgeView'");
    target.verifiedView = Utils.findRequiredView(source, R.id.paprika_point_balance_verified, "field 'verifiedView'");
    target.frozenBalanceContainer = Utils.findRequiredView(source, R.id.paprika_point_frozen_balance_container, "field 'frozenBalanceContainer'");
    target.frozenBalanceView = Utils.findRequiredViewAsType(source, R.id.paprika_point_frozen_balance, "field 'frozenBalanceView'", TextView.class);
    target.sliderContainer = Utils.findRequiredView(source, R.id.paprika_point_slider_container, "field 'sliderContainer'");
    // The slider, indicator, loading and refresh views are checked against custom classes from the
    // view package, so the layout must declare those classes or subclasses of them.
    target.sliderView = Utils.findRequiredViewAsType(source, R.id.paprika_point_slider_new, "field 'sliderView'", AutoScrollRecyclerView.class);
    target.slideIndicatorView = Utils.findRequiredViewAsType(source, R.id.paprika_point_slide_indicator, "field 'slideIndicatorView'", SlideIndicator.class);
    target.categoriesMoreView = Utils.findRequiredView(source, R.id.home_categories_more, "field 'categoriesMoreView'");
    target.categoriesListView = Utils.findRequiredViewAsType(source, R.id.home_categories_list, "field 'categoriesListView'", RecyclerView.class);
    target.menusListView = Utils.findRequiredViewAsType(source, R.id.home_menu_list, "field 'menusListView'", RecyclerView.class);
    target.inviteContainerView = Utils.findRequiredView(source, R.id.home_invite_container, "field 'inviteContainerView'");
    target.inviteImageView = Utils.findRequiredViewAsType(source, R.id.home_invite_image, "field 'inviteImageView'", ImageView.class);
    target.inviteTitleView = Utils.findRequiredViewAsType(source, R.id.home_invite_title, "field 'inviteTitleView'", TextView.class);
    target.inviteDescriptionView = Utils.findRequiredViewAsType(source, R.id.home_invite_description, "field 'inviteDescriptionView'", TextView.class);
    target.inviteActionView = Utils.findRequiredViewAsType(source, R.id.home_invite_action, "field 'inviteActionView'", TextView.class);
    target.newFeatureIndicatorView = Utils.findRequiredView(source, R.id.home_new_feature_indicator, "field 'newFeatureIndicatorView'");
  }

  @Override
  public void unbind() {
    // Copies target into a local before the field is cleared, so the view fields below can still
    // be reached and nulled.
    PaprikaPointFragment target = this.target;
    if (target == null) {
      // A second unbind lands here, because the first call already set target to null.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling every field means the fragment no longer holds references to the old views once they
    // are discarded.
    target.loadingView = null;
    target.scrollView = null;
    target.appBarLayout = null;
    target.swipeRefreshLayout = null;
    target.searchView = null;
    target.balanceView = null;
    target.topUpView = null;
    target.topUpBadgeView = null;
    target.verifiedView = null;
    target.frozenBalanceContainer = null;
    target.frozenBalanceView = null;
    target.sliderContainer = null;
    target.sliderView = null;
    target.slideIndicatorView = null;
    target.categoriesMoreView = null;
    target.categoriesListView = null;
    target.menusListView = null;
    target.inviteContainerView = null;
    target.inviteImageView = null;
    target.inviteTitleView = null;
    target.inviteDescriptionView = null;
    target.inviteActionView = null;
    target.newFeatureIndicatorView = null;
  }
}
