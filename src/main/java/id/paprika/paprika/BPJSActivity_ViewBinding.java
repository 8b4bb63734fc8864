/*
 * Connects BPJSActivity's eight view fields to the views in an inflated layout and disconnects
 * them again. The constructor looks each view up by id and casts it to the field's type, and
 * unbind sets the fields back to null. Because it writes the activity's protected fields directly,
 * this class must stay in the activity's package.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class BPJSActivity_ViewBinding implements Unbinder {
  private BPJSActivity target;

  public BPJSActivity_ViewBinding(BPJSActivity target, View source) {
    this.target = target;

    // Each lookup passes the field's name, so a missing or wrongly typed view fails with a message
    // that names the field.
    target.bpjsTypes = Utils.findRequiredViewAsType(source, R.id.bpjs_types, "field 'bpjsTypes'", RadioGroup.class);
    target.bpjsKesehatanView = Utils.findRequiredViewAsType(source, R.id.bpjs_kesehatan, "field 'bpjsKesehatanView'", RadioButton.class);
    target.bpjsKetenagakerjaanView = Utils.findRequiredViewAsType(source, R.id.bpjs_ketenagakerjaan, "field 'bpjsKetenagakerjaanView'", RadioButton.class);
    target.inputLayoutView = Utils.findRequiredViewAsType(source, R.id.bpjs_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.bpjs_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.periodLayoutView = Utils.findRequiredViewAsType(source, R.id.bpjs_period_input_layout, "field 'periodLayoutView'", PaprikaTextInputLayout.class);
    target.periodView = Utils.findRequiredViewAsType(source, R.id.bpjs_period_input, "field 'periodView'", CustomAutoCompleteTextView.class);
    target.nextButtonView = Utils.findRequiredViewAsType(source, R.id.bpjs_next, "field 'nextButtonView'", Button.class);
  }

  @Override
  public void unbind() {
    BPJSActivity target = this.target;
    // A second unbind throws. The target reference is dropped before the fields are cleared, so
    // the binding no longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpjsTypes = null;
    target.bpjsKesehatanView = null;
    target.bpjsKetenagakerjaanView = null;
    target.inputLayoutView = null;
    target.inputView = null;
    target.periodLayoutView = null;
    target.periodView = null;
    target.nextButtonView = null;
  }
}
