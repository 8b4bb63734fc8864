/*
 * Connects LoginActivity to its layout. The constructor finds the identifier and PIN fields, the
 * PIN layout, the login and Facebook buttons, the forgot-PIN view and the register text by id, and
 * assigns them to the activity's fields for onCreate to configure. unbind sets the same fields to
 * null. Every lookup is required, so a missing id fails at binding rather than when a field is
 * first used.
 */
package id.paprika.paprika.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class LoginActivity_ViewBinding implements Unbinder {

  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.usernameView = Utils.findRequiredViewAsType(source, R.id.login_username_input, "field 'usernameView'", EditText.class);
    target.pinInputLayout = Utils.findRequiredViewAsType(source, R.id.login_pin_input_layout, "field 'pinInputLayout'", TextInputLayout.class);
    target.pinView = Utils.findRequiredViewAsType(source, R.id.login_pin_input, "field 'pinView'", EditText.class);
    target.loginView = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginView'", Button.class);
    target.facebookLoginView = Utils.findRequiredViewAsType(source, R.id.login_facebook, "field 'facebookLoginView'", Button.class);
    // Looked up as a plain View to match the field's type, so any widget with that id is accepted.
    target.forgotPinView = Utils.findRequiredView(source, R.id.login_forgot_pin, "field 'forgotPinView'");
    target.registerView = Utils.findRequiredViewAsType(source, R.id.login_register, "field 'registerView'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The first call clears target, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameView = null;
    target.pinInputLayout = null;
    target.pinView = null;
    target.loginView = null;
    target.facebookLoginView = null;
    target.forgotPinView = null;
    target.registerView = null;
  }
}
