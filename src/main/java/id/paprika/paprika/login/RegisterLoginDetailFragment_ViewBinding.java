/*
 * Binds and releases the view fields of RegisterLoginDetailFragment. The constructor looks up each
 * view by id in the inflated layout and assigns it to its field, and unbind later sets every one
 * of those fields back to null.
 */
package id.paprika.paprika.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class RegisterLoginDetailFragment_ViewBinding implements Unbinder {
  private RegisterLoginDetailFragment target;

  public RegisterLoginDetailFragment_ViewBinding(RegisterLoginDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted field name only labels that error.
    target.pinView = Utils.findRequiredViewAsType(source, R.id.register_pin, "field 'pinView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'emailView'", EditText.class);
    target.pinInputLayout = Utils.findRequiredViewAsType(source, R.id.register_pin_input_layout, "field 'pinInputLayout'", TextInputLayout.class);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.register_email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.nextView = Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
  }

  @Override
  public void unbind() {
    RegisterLoginDetailFragment target = this.target;
    // A second unbind call fails here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinView = null;
    target.emailView = null;
    target.pinInputLayout = null;
    target.emailInputLayout = null;
    target.nextView = null;
  }
}
