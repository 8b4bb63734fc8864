/*
 * Butter Knife binding for TelkomActivity. The constructor looks up the four views by id inside
 * the given root view and stores them in the activity's fields, and unbind sets those fields back
 * to null.
 */
package id.paprika.paprika;

import android.view.View;

import butterknife.Unbinder;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class TelkomActivity_ViewBinding implements Unbinder {
  private TelkomActivity target;

  public TelkomActivity_ViewBinding(TelkomActivity target, View source) {
    this.target = target;

    // Required lookups, so a missing id or a view of another type fails here at bind time.
    target.inputLayoutView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.telkom_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    target.inputView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.telkom_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.openContactView = butterknife.internal.Utils.findRequiredView(source, R.id.telkom_open_contact, "field 'openContactView'");
    target.nextView = butterknife.internal.Utils.findRequiredView(source, R.id.telkom_next, "field 'nextView'");
  }

  @Override
  public void unbind() {
    TelkomActivity target = this.target;
    // A second unbind call throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputLayoutView = null;
    target.inputView = null;
    target.openContactView = null;
    target.nextView = null;
  }
}
