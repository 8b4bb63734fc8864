/*
 * Fills PDAMActivity's two input layouts, two auto-complete inputs, next button and loading view
 * from a root view, and nulls them again on unbind. Each lookup throws if its id is missing or the
 * view has a different type, so the activity layout must supply all six. Lookups happen in the
 * constructor, before any listener in the activity can use the fields.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class PDAMActivity_ViewBinding implements Unbinder {
  private PDAMActivity target;

  public PDAMActivity_ViewBinding(PDAMActivity target, View source) {
    this.target = target;

    target.regionInputLayoutView = Utils.findRequiredViewAsType(source, R.id.pdam_region_input_layout, "field 'regionInputLayoutView'", PaprikaTextInputLayout.class);
    target.regionInputView = Utils.findRequiredViewAsType(source, R.id.pdam_region_input, "field 'regionInputView'", CustomAutoCompleteTextView.class);
    target.customerIdInputLayoutView = Utils.findRequiredViewAsType(source, R.id.pdam_customer_id_input_layout, "field 'customerIdInputLayoutView'", PaprikaTextInputLayout.class);
    target.customerIdInputView = Utils.findRequiredViewAsType(source, R.id.pdam_customer_id_input, "field 'customerIdInputView'", CustomAutoCompleteTextView.class);
    target.nextButtonView = Utils.findRequiredViewAsType(source, R.id.pdam_next, "field 'nextButtonView'", Button.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.pdam_loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    PDAMActivity target = this.target;
    // unbind works once. The target reference is cleared before the fields, so a second call finds
    // null and throws instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regionInputLayoutView = null;
    target.regionInputView = null;
    target.customerIdInputLayoutView = null;
    target.customerIdInputView = null;
    target.nextButtonView = null;
    target.loadingView = null;
  }
}
