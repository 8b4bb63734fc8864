/*
 * Connects BasePaymentMethodActivity's view fields to the views in an inflated layout and later
 * disconnects them. The constructor looks up each bound id in the source view and stores the view
 * in the matching field. unbind clears the same fields and the stored target, and may be called
 * only once per binding.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.AutoScrollRecyclerView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.SlideIndicator;

public class BasePaymentMethodActivity_ViewBinding implements Unbinder {
  private BasePaymentMethodActivity target;

  public BasePaymentMethodActivity_ViewBinding(BasePaymentMethodActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails if the id is absent or the view has a different class.
    // The quoted field name goes into that error message.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    // Fields declared as a plain View use the untyped lookup, which still fails when the id is
    // missing from the layout.
    target.detailsContainer = Utils.findRequiredView(source, R.id.payment_methods_details_container, "field 'detailsContainer'");
    target.detailsView = Utils.findRequiredViewAsType(source, R.id.payment_method_details, "field 'detailsView'", TableLayout.class);
    target.detailsExpandView = Utils.findRequiredView(source, R.id.payment_method_details_expand, "field 'detailsExpandView'");
    target.pointList = Utils.findRequiredViewAsType(source, R.id.payment_method_points, "field 'pointList'", RecyclerView.class);
    target.creditCardList = Utils.findRequiredViewAsType(source, R.id.payment_method_credit_cards, "field 'creditCardList'", RecyclerView.class);
    target.emptyCreditCardView = Utils.findRequiredView(source, R.id.payment_method_empty_credit_card, "field 'emptyCreditCardView'");
    target.linkCardView = Utils.findRequiredView(source, R.id.payment_method_empty_credit_card_add, "field 'linkCardView'");
    target.sliderContainer = Utils.findRequiredView(source, R.id.payment_method_slider_container, "field 'sliderContainer'");
    target.sliderView = Utils.findRequiredViewAsType(source, R.id.payment_method_slider, "field 'sliderView'", AutoScrollRecyclerView.class);
    target.slideIndicatorView = Utils.findRequiredViewAsType(source, R.id.payment_method_slide_indicator, "field 'slideIndicatorView'", SlideIndicator.class);
    target.topUpView = Utils.findRequiredViewAsType(source, R.id.payment_method_top_up, "field 'topUpView'", FrameLayout.class);
    target.addCardView = Utils.findRequiredView(source, R.id.payment_method_add_card, "field 'addCardView'");
    target.creditCardHeaderView = Utils.findRequiredViewAsType(source, R.id.payment_method_credit_cards_header, "field 'creditCardHeaderView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled first, so a second unbind call hits
    // the exception instead of clearing the fields twice.
    BasePaymentMethodActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the layout's views once binding ends.
    target.loadingView = null;
    target.detailsContainer = null;
    target.detailsView = null;
    target.detailsExpandView = null;
    target.pointList = null;
    target.creditCardList = null;
    target.emptyCreditCardView = null;
    target.linkCardView = null;
    target.sliderContainer = null;
    target.sliderView = null;
    target.slideIndicatorView = null;
    target.topUpView = null;
    target.addCardView = null;
    target.creditCardHeaderView = null;
  }
}
