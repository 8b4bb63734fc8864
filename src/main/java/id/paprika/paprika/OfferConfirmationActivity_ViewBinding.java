/*
 * Wires an OfferConfirmationActivity's view fields to the views in its layout and later clears
 * them. The constructor looks up each field by resource id under the source view and stores it on
 * the target. unbind then sets every one of those fields back to null. The two calls are meant to
 * run in that order and once each: unbind keeps the target only until its first call and throws on
 * a second.
 */
package id.paprika.paprika;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OfferConfirmationActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until the first unbind and null after that, which is how a repeated
   * unbind is detected.
   */
  private OfferConfirmationActivity target;

  /**
   * Every lookup is a required one. Utils.findRequiredView throws if the id is absent under
   * source, and the AsType variant also throws if the view is not of the given class. A layout
   * mismatch therefore shows up here instead of as a null field later. Fields bound with the plain
   * variant keep the View type.
   */
  public OfferConfirmationActivity_ViewBinding(OfferConfirmationActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.offer_container, "field 'container'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.offer_details_container, "field 'detailsContainer'", TableLayout.class);
    target.showInputPromoCodeContainer = Utils.findRequiredView(source, R.id.offer_show_promo_code_container, "field 'showInputPromoCodeContainer'");
    target.showInputPromoCodeView = Utils.findRequiredViewAsType(source, R.id.offer_show_promo_code, "field 'showInputPromoCodeView'", TextView.class);
    target.inputPromoCodeContainer = Utils.findRequiredView(source, R.id.offer_promo_code_container, "field 'inputPromoCodeContainer'");
    target.inputPromoCodeView = Utils.findRequiredViewAsType(source, R.id.offer_promo_code, "field 'inputPromoCodeView'", EditText.class);
    target.applyPromoCodeView = Utils.findRequiredViewAsType(source, R.id.offer_apply_promo_code, "field 'applyPromoCodeView'", TextView.class);
    target.extraNoteView = Utils.findRequiredViewAsType(source, R.id.offer_extra_note, "field 'extraNoteView'", TextView.class);
    target.cvvContainer = Utils.findRequiredView(source, R.id.confirmation_cvv_container, "field 'cvvContainer'");
    target.cvvHelpView = Utils.findRequiredView(source, R.id.confirmation_cvv_help, "field 'cvvHelpView'");
    target.inputCvvView = Utils.findRequiredViewAsType(source, R.id.confirmation_input_cvv, "field 'inputCvvView'", TextView.class);
    target.inputPinTextView = Utils.findRequiredViewAsType(source, R.id.offer_input_pin_text, "field 'inputPinTextView'", TextView.class);
    target.inputPinView = Utils.findRequiredView(source, R.id.offer_input_pin, "field 'inputPinView'");
  }

  @Override
  public void unbind() {
    OfferConfirmationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so from here on the binding
    // holds nothing of the activity.
    this.target = null;

    target.container = null;
    target.scrollView = null;
    target.detailsContainer = null;
    target.showInputPromoCodeContainer = null;
    target.showInputPromoCodeView = null;
    target.inputPromoCodeContainer = null;
    target.inputPromoCodeView = null;
    target.applyPromoCodeView = null;
    target.extraNoteView = null;
    target.cvvContainer = null;
    target.cvvHelpView = null;
    target.inputCvvView = null;
    target.inputPinTextView = null;
    target.inputPinView = null;
  }
}
