/*
 * Binds the activity's six views by id into its fields, and each lookup fails with the quoted
 * field description when its view is absent. unbind clears the fields and the stored target, so a
 * second unbind throws.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class ProductHpPostpaidActivity_ViewBinding implements Unbinder {
  private ProductHpPostpaidActivity target;

  /**
   * source is the root view that is searched for each id; the order of the lookups does not
   * matter.
   */
  public ProductHpPostpaidActivity_ViewBinding(ProductHpPostpaidActivity target, View source) {
    this.target = target;

    target.inputLayoutView = Utils.findRequiredViewAsType(source, R.id.hp_postpaid_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.hp_postpaid_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.openContactView = Utils.findRequiredView(source, R.id.hp_postpaid_open_contact, "field 'openContactView'");
    target.inputLoadingView = Utils.findRequiredView(source, R.id.hp_postpaid_input_loading, "field 'inputLoadingView'");
    target.inputImageView = Utils.findRequiredViewAsType(source, R.id.hp_postpaid_input_logo, "field 'inputImageView'", ImageView.class);
    target.nextView = Utils.findRequiredView(source, R.id.hp_postpaid_next, "field 'nextView'");
  }

  @Override
  public void unbind() {
    ProductHpPostpaidActivity target = this.target;
    // target is cleared just below, so any call after the first one fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.inputLayoutView = null;
    target.inputView = null;
    target.openContactView = null;
    target.inputLoadingView = null;
    target.inputImageView = null;
    target.nextView = null;
  }
}
