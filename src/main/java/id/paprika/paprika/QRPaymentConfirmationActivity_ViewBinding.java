/*
 * Connects the fields of a QRPaymentConfirmationActivity to the views inside a given root view,
 * and later releases them. The constructor looks up twenty views by resource id and stores each
 * one straight into a field of the activity. unbind sets every one of those fields back to null
 * and forgets the activity. Construction and unbind are paired: each instance can be unbound once,
 * and a second call throws.
 */
package id.paprika.paprika;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import id.paprika.paprika.view.LogoImageView;

public class QRPaymentConfirmationActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private QRPaymentConfirmationActivity target;

  /**
   * Each lookup searches source for the id through ButterKnife's Utils and fails with an exception
   * whose message uses the quoted field description when the view is absent. The AsType variants
   * also cast to the given class, so a layout view of a different type fails here rather than
   * later in the activity.
   */
  public QRPaymentConfirmationActivity_ViewBinding(QRPaymentConfirmationActivity target,
      View source) {
    this.target = target;

    target.container = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_container, "field 'container'", LinearLayout.class);
    target.scrollView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.redeemDetailsContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_details_container, "field 'redeemDetailsContainer'", TableLayout.class);
    target.outletLogoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_outlet_logo, "field 'outletLogoView'", LogoImageView.class);
    target.outletNameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_outlet_name, "field 'outletNameView'", TextView.class);
    // Plain findRequiredView returns a View with no cast. This field, and the other containers,
    // help and pin views bound the same way, only need to be present, not of a specific widget
    // type.
    target.showInputPromoCodeContainer = butterknife.internal.Utils.findRequiredView(source, R.id.redeem_show_promo_code_container, "field 'showInputPromoCodeContainer'");
    target.showInputPromoCodeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_show_promo_code, "field 'showInputPromoCodeView'", TextView.class);
    target.inputPromoCodeContainer = butterknife.internal.Utils.findRequiredView(source, R.id.redeem_promo_code_container, "field 'inputPromoCodeContainer'");
    target.inputPromoCodeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_promo_code, "field 'inputPromoCodeView'", EditText.class);
    target.applyPromoCodeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_apply_promo_code, "field 'applyPromoCodeView'", TextView.class);
    target.extraNoteView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_extra_note, "field 'extraNoteView'", TextView.class);
    target.cvvContainer = butterknife.internal.Utils.findRequiredView(source, R.id.confirmation_cvv_container, "field 'cvvContainer'");
    target.cvvHelpView = butterknife.internal.Utils.findRequiredView(source, R.id.confirmation_cvv_help, "field 'cvvHelpView'");
    target.inputCvvView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.confirmation_input_cvv, "field 'inputCvvView'", TextView.class);
    target.donationContainer = butterknife.internal.Utils.findRequiredView(source, R.id.donation_container, "field 'donationContainer'");
    target.donationMessageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.donation_message, "field 'donationMessageView'", TextView.class);
    target.donationHelp = butterknife.internal.Utils.findRequiredView(source, R.id.donation_help, "field 'donationHelp'");
    target.donationCheckView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.donation_check, "field 'donationCheckView'", CheckBox.class);
    target.inputPinTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.redeem_input_pin_text, "field 'inputPinTextView'", TextView.class);
    target.inputPinView = butterknife.internal.Utils.findRequiredView(source, R.id.redeem_input_pin, "field 'inputPinView'");
  }

  /**
   * Throws IllegalStateException when called a second time, because the first call cleared target.
   */
  @Override
  public void unbind() {
    QRPaymentConfirmationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binder holds no reference to the activity afterwards.
    this.target = null;

    // Nulling each field drops the activity's references to the view tree. Code in the activity
    // that reads these fields after unbind sees null.
    target.container = null;
    target.scrollView = null;
    target.redeemDetailsContainer = null;
    target.outletLogoView = null;
    target.outletNameView = null;
    target.showInputPromoCodeContainer = null;
    target.showInputPromoCodeView = null;
    target.inputPromoCodeContainer = null;
    target.inputPromoCodeView = null;
    target.applyPromoCodeView = null;
    target.extraNoteView = null;
    target.cvvContainer = null;
    target.cvvHelpView = null;
    target.inputCvvView = null;
    target.donationContainer = null;
    target.donationMessageView = null;
    target.donationHelp = null;
    target.donationCheckView = null;
    target.inputPinTextView = null;
    target.inputPinView = null;
  }
}
