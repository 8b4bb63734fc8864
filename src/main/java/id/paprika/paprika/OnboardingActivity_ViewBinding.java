/*
 * Binds OnboardingActivity's login and register buttons and its skip row by id. unbind clears
 * those three fields once and throws if called again.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  public OnboardingActivity_ViewBinding(OnboardingActivity target, View source) {
    this.target = target;

    target.loginView = Utils.findRequiredViewAsType(source, R.id.onboarding_login, "field 'loginView'", Button.class);
    target.registerView = Utils.findRequiredViewAsType(source, R.id.onboarding_register, "field 'registerView'", Button.class);
    // The skip row is bound as a plain View, so any view type at that id is accepted. The two
    // buttons must be Button instances.
    target.skipLoginView = Utils.findRequiredView(source, R.id.skip_login_container, "field 'skipLoginView'");
  }

  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginView = null;
    target.registerView = null;
    target.skipLoginView = null;
  }
}
