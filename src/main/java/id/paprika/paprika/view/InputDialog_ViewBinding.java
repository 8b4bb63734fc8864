/*
 * Fills and clears the five view fields of an InputDialog: the constructor looks each one up by id
 * in the given root view, and unbind nulls them again and detaches from its target.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  public InputDialog_ViewBinding(InputDialog target, View source) {
    this.target = target;

    // The quoted field names only label the error Utils raises when a required view is missing or
    // has the wrong type.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.input_dialog_header, "field 'headerView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.input_dialog_message, "field 'messageView'", TextView.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.input_dialog_field, "field 'inputView'", EditText.class);
    target.submitView = Utils.findRequiredView(source, R.id.input_dialog_submit, "field 'submitView'");
    target.cancelView = Utils.findRequiredView(source, R.id.input_dialog_cancel, "field 'cancelView'");
  }

  @Override
  public void unbind() {
    InputDialog target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.messageView = null;
    target.inputView = null;
    target.submitView = null;
    target.cancelView = null;
  }
}
