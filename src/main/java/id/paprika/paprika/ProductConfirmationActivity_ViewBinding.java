/*
 * Connects the views of a ProductConfirmationActivity layout to that activity's fields and later
 * releases them. The constructor looks up each view by id under the given root and assigns it to
 * the activity. For most fields, findRequiredViewAsType also checks the view's class. The quoted
 * field description names the field in the error raised when a lookup fails. unbind nulls the same
 * fourteen fields. It relies on the target reference set by the constructor, so it can run only
 * once per binding.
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

public class ProductConfirmationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and held only until unbind; null afterwards marks the bindings as
   * cleared.
   */
  private ProductConfirmationActivity target;

  public ProductConfirmationActivity_ViewBinding(ProductConfirmationActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.service_container, "field 'container'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.serviceDetailsContainer = Utils.findRequiredViewAsType(source, R.id.service_details_container, "field 'serviceDetailsContainer'", TableLayout.class);
    // The promo code containers, the CVV container, the CVV help view and the PIN view use
    // findRequiredView, so they stay plain View fields with no class check.
    target.showInputPromoCodeContainer = Utils.findRequiredView(source, R.id.service_show_promo_code_container, "field 'showInputPromoCodeContainer'");
    target.showInputPromoCodeView = Utils.findRequiredViewAsType(source, R.id.service_show_promo_code, "field 'showInputPromoCodeView'", TextView.class);
    target.inputPromoCodeContainer = Utils.findRequiredView(source, R.id.service_promo_code_container, "field 'inputPromoCodeContainer'");
    target.inputPromoCodeView = Utils.findRequiredViewAsType(source, R.id.service_promo_code, "field 'inputPromoCodeView'", EditText.class);
    target.applyPromoCodeView = Utils.findRequiredViewAsType(source, R.id.service_apply_promo_code, "field 'applyPromoCodeView'", TextView.class);
    target.extraNoteView = Utils.findRequiredViewAsType(source, R.id.service_extra_note, "field 'extraNoteView'", TextView.class);
    target.cvvContainer = Utils.findRequiredView(source, R.id.confirmation_cvv_container, "field 'cvvContainer'");
    target.cvvHelpView = Utils.findRequiredView(source, R.id.confirmation_cvv_help, "field 'cvvHelpView'");
    target.inputCvvView = Utils.findRequiredViewAsType(source, R.id.confirmation_input_cvv, "field 'inputCvvView'", TextView.class);
    target.inputPinTextView = Utils.findRequiredViewAsType(source, R.id.service_input_pin_text, "field 'inputPinTextView'", TextView.class);
    target.inputPinView = Utils.findRequiredView(source, R.id.service_input_pin, "field 'inputPinView'");
  }

  @Override
  public void unbind() {
    ProductConfirmationActivity target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this binding no longer refers to the activity.
    this.target = null;

    target.container = null;
    target.scrollView = null;
    target.serviceDetailsContainer = null;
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
