/*
 * Assigns the six views of ProductCreditCardActivity's layout to its fields and later clears them.
 * The constructor looks up each id under source, checks the view's class and assigns it to the
 * activity. unbind nulls the same fields and drops the target. A second unbind therefore throws
 * IllegalStateException.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class ProductCreditCardActivity_ViewBinding implements Unbinder {
  /**
   * Kept only between construction and unbind; null means the bindings are already cleared.
   */
  private ProductCreditCardActivity target;

  public ProductCreditCardActivity_ViewBinding(ProductCreditCardActivity target, View source) {
    this.target = target;

    target.bankInputLayoutView = Utils.findRequiredViewAsType(source, R.id.credit_card_bank_input_layout, "field 'bankInputLayoutView'", PaprikaTextInputLayout.class);
    target.bankInputView = Utils.findRequiredViewAsType(source, R.id.credit_card_bank_input, "field 'bankInputView'", CustomAutoCompleteTextView.class);
    target.numberInputLayoutView = Utils.findRequiredViewAsType(source, R.id.credit_card_number_input_layout, "field 'numberInputLayoutView'", PaprikaTextInputLayout.class);
    target.numberInputView = Utils.findRequiredViewAsType(source, R.id.credit_card_number_input, "field 'numberInputView'", CustomAutoCompleteTextView.class);
    target.nextView = Utils.findRequiredViewAsType(source, R.id.credit_card_next, "field 'nextView'", Button.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    ProductCreditCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are nulled so that this binding no longer refers to the activity.
    this.target = null;

    target.bankInputLayoutView = null;
    target.bankInputView = null;
    target.numberInputLayoutView = null;
    target.numberInputView = null;
    target.nextView = null;
    target.loadingView = null;
  }
}
