/*
 * Connects the three view fields of FilterActivity to views found by id under the given root, and
 * clears them again on unbind. Utils.findRequiredViewAsType fails when a view is missing or of
 * another type.
 */
package id.paprika.paprika;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FilterActivity_ViewBinding implements Unbinder {
  private FilterActivity target;

  public FilterActivity_ViewBinding(FilterActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, android.R.id.content, "field 'rootView'", ViewGroup.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.filter_container, "field 'container'", LinearLayout.class);
    target.applyView = Utils.findRequiredViewAsType(source, R.id.filter_apply, "field 'applyView'", Button.class);
  }

  @Override
  public void unbind() {
    FilterActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.container = null;
    target.applyView = null;
  }
}
