/*
 * Looks up ForceUpdateProfileActivity's progress bar and ErrorView in the layout by id and assigns
 * them to its fields; unbind nulls both. A missing id or a wrong view type throws at bind time.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.ErrorView;

public class ForceUpdateProfileActivity_ViewBinding implements Unbinder {
  private ForceUpdateProfileActivity target;

  public ForceUpdateProfileActivity_ViewBinding(ForceUpdateProfileActivity target, View source) {
    this.target = target;

    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'errorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    ForceUpdateProfileActivity target = this.target;
    // A second unbind throws, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
    target.errorView = null;
  }
}
