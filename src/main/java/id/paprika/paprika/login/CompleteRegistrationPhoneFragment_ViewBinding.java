/*
 * Binds CompleteRegistrationPhoneFragment's four annotated fields to views found by id in source,
 * and unbind clears them together with the stored target.
 */
package id.paprika.paprika.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CompleteRegistrationPhoneFragment_ViewBinding implements Unbinder {
  private CompleteRegistrationPhoneFragment target;

  public CompleteRegistrationPhoneFragment_ViewBinding(CompleteRegistrationPhoneFragment target, View source) {
    this.target = target;

    // facebookContainerView and nextView are plain Views looked up without a type, while the other
    // two are cast to TextView and EditText.
    target.facebookContainerView = Utils.findRequiredView(source, R.id.register_facebook_container, "field 'facebookContainerView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.register_title, "field 'titleView'", TextView.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.register_phone_number, "field 'phoneNumberView'", EditText.class);
    target.nextView = Utils.findRequiredView(source, R.id.register_next, "field 'nextView'");
  }

  @Override
  public void unbind() {
    CompleteRegistrationPhoneFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.facebookContainerView = null;
    target.titleView = null;
    target.phoneNumberView = null;
    target.nextView = null;
  }
}
