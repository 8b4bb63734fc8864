/*
 * Binds PlnPostpaidActivity's input, input layout and Next button to views found by id in source,
 * and throws an exception naming the field if any view is missing or of another type. unbind
 * clears those fields and throws IllegalStateException if it is called a second time.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class PlnPostpaidActivity_ViewBinding implements Unbinder {
  private PlnPostpaidActivity target;

  public PlnPostpaidActivity_ViewBinding(PlnPostpaidActivity target, View source) {
    this.target = target;

    target.inputView = Utils.findRequiredViewAsType(source, R.id.pln_postpaid_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.inputLayoutView = Utils.findRequiredViewAsType(source, R.id.pln_postpaid_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    target.nextButtonView = Utils.findRequiredViewAsType(source, R.id.pln_postpaid_next, "field 'nextButtonView'", Button.class);
  }

  @Override
  public void unbind() {
    PlnPostpaidActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target here is what makes a repeated unbind fail at the null check above.
    this.target = null;

    target.inputView = null;
    target.inputLayoutView = null;
    target.nextButtonView = null;
  }
}
