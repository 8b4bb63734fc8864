/*
 * Fills the seven bound view fields of an InputPinDialog from a root view and clears them on
 * unbind. The digit buttons and fingerprintAttempts are not touched here; init finds the buttons
 * itself with findViewById.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class InputPinDialog_ViewBinding implements Unbinder {
  private InputPinDialog target;

  /**
   * Each lookup fails with an error naming the quoted field when its id is missing or, for typed
   * lookups, the view has another type, and the lookups after it then do not run.
   */
  public InputPinDialog_ViewBinding(InputPinDialog target, View source) {
    this.target = target;

    target.indicatorLayout = Utils.findRequiredViewAsType(source, R.id.input_pin_indicator, "field 'indicatorLayout'", LinearLayout.class);
    target.deleteView = Utils.findRequiredView(source, R.id.button_delete, "field 'deleteView'");
    target.closeView = Utils.findRequiredView(source, R.id.input_pin_close, "field 'closeView'");
    target.fingerprintContainer = Utils.findRequiredView(source, R.id.input_pin_fingerprint_container, "field 'fingerprintContainer'");
    target.fingerprintHeaderView = Utils.findRequiredViewAsType(source, R.id.input_pin_fingerprint_header, "field 'fingerprintHeaderView'", TextView.class);
    target.fingerprintMessageView = Utils.findRequiredViewAsType(source, R.id.input_pin_fingerprint_message, "field 'fingerprintMessageView'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.input_pin_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    InputPinDialog target = this.target;
    // Unbinding twice throws, since the first call clears target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicatorLayout = null;
    target.deleteView = null;
    target.closeView = null;
    target.fingerprintContainer = null;
    target.fingerprintHeaderView = null;
    target.fingerprintMessageView = null;
    target.titleView = null;
  }
}
