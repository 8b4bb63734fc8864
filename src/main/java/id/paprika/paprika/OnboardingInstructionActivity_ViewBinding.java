/*
 * Connects the four view fields of OnboardingInstructionActivity to views looked up by id under a
 * given root view, and sets them back to null on unbind.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OnboardingInstructionActivity_ViewBinding implements Unbinder {
  private OnboardingInstructionActivity target;

  public OnboardingInstructionActivity_ViewBinding(OnboardingInstructionActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.onboarding_image, "field 'imageView'", ImageView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.onboarding_header, "field 'headerView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.onboarding_message, "field 'messageView'", TextView.class);
    target.nextView = Utils.findRequiredViewAsType(source, R.id.onboarding_next, "field 'nextView'", TextView.class);
  }

  @Override
  public void unbind() {
    OnboardingInstructionActivity target = this.target;
    // target is nulled first, so a second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.headerView = null;
    target.messageView = null;
    target.nextView = null;
  }
}
