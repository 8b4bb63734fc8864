/*
 * Connects ForcePinActivity's two PIN fields and submit button to views in a layout by id, and
 * clears them again on unbind. Each lookup throws if the id is missing or the view has another
 * type, so a layout mismatch shows up as soon as binding runs.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ForcePinActivity_ViewBinding implements Unbinder {
  private ForcePinActivity target;

  public ForcePinActivity_ViewBinding(ForcePinActivity target, View source) {
    this.target = target;

    target.pinView = Utils.findRequiredViewAsType(source, R.id.force_pin_new_pin, "field 'pinView'", EditText.class);
    target.confirmPinView = Utils.findRequiredViewAsType(source, R.id.force_pin_confirm_pin, "field 'confirmPinView'", EditText.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.force_pin_submit, "field 'submitView'", Button.class);
  }

  @Override
  public void unbind() {
    ForcePinActivity target = this.target;
    // Unbind is allowed once; a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinView = null;
    target.confirmPinView = null;
    target.submitView = null;
  }
}
