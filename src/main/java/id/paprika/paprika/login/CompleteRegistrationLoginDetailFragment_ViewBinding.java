/*
 * Connects CompleteRegistrationLoginDetailFragment's annotated view fields to views in an inflated
 * layout and later clears them. The constructor looks each view up by id in source, and unbind
 * nulls every field along with the stored target.
 */
package id.paprika.paprika.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CompleteRegistrationLoginDetailFragment_ViewBinding implements Unbinder {
  private CompleteRegistrationLoginDetailFragment target;

  public CompleteRegistrationLoginDetailFragment_ViewBinding(CompleteRegistrationLoginDetailFragment target,
      View source) {
    this.target = target;

    target.emailView = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'emailView'", EditText.class);
    target.pinView = Utils.findRequiredViewAsType(source, R.id.register_pin, "field 'pinView'", EditText.class);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.register_email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.pinInputLayout = Utils.findRequiredViewAsType(source, R.id.register_pin_input_layout, "field 'pinInputLayout'", TextInputLayout.class);
    // nextView is declared as a plain View, so it is looked up without a type cast.
    target.nextView = Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
  }

  @Override
  public void unbind() {
    CompleteRegistrationLoginDetailFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailView = null;
    target.pinView = null;
    target.emailInputLayout = null;
    target.pinInputLayout = null;
    target.nextView = null;
  }
}
