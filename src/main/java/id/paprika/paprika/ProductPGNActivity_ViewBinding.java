/*
 * Links ProductPGNActivity's input, input layout, notice and Next button fields to views found
 * under a given root by id. The notice is taken as a plain View, and the other lookups also check
 * the view's class. unbind clears the target first and then nulls each field.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class ProductPGNActivity_ViewBinding implements Unbinder {
  private ProductPGNActivity target;

  public ProductPGNActivity_ViewBinding(ProductPGNActivity target, View source) {
    this.target = target;

    target.inputView = Utils.findRequiredViewAsType(source, R.id.pln_postpaid_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.inputLayoutView = Utils.findRequiredViewAsType(source, R.id.pln_postpaid_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    target.noticeView = Utils.findRequiredView(source, R.id.pln_postpaid_notice, "field 'noticeView'");
    target.nextButtonView = Utils.findRequiredViewAsType(source, R.id.pln_postpaid_next, "field 'nextButtonView'", Button.class);
  }

  @Override
  public void unbind() {
    ProductPGNActivity target = this.target;
    // A null target means the bindings were already released, so a repeated unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputView = null;
    target.inputLayoutView = null;
    target.noticeView = null;
    target.nextButtonView = null;
  }
}
