/*
 * Connects ForceUpdateProfileFragment's annotated view fields to views in an inflated layout. The
 * constructor looks up each id in source and assigns the result to the target's field, and unbind
 * sets the same fields back to null. Lookups go through ButterKnife's Utils required variants,
 * whose quoted description names the field in the error raised when an id is missing.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ForceUpdateProfileFragment_ViewBinding implements Unbinder {
  private ForceUpdateProfileFragment target;

  public ForceUpdateProfileFragment_ViewBinding(ForceUpdateProfileFragment target, View source) {
    this.target = target;

    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.update_phone, "field 'phoneNumberView'", EditText.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.update_name, "field 'nameView'", EditText.class);
    target.birthdayView = Utils.findRequiredViewAsType(source, R.id.update_birthday, "field 'birthdayView'", EditText.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.update_gender, "field 'genderView'", EditText.class);
    // No cast is needed because the fragment declares nextView as a plain View.
    target.nextView = Utils.findRequiredView(source, R.id.update_next, "field 'nextView'");
  }

  @Override
  public void unbind() {
    ForceUpdateProfileFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumberView = null;
    target.nameView = null;
    target.birthdayView = null;
    target.genderView = null;
    target.nextView = null;
  }
}
