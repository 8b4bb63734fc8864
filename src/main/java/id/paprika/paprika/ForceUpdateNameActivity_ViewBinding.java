/*
 * Assigns ForceUpdateNameActivity's name field and submit button from the layout by id and nulls
 * them on unbind. A missing id or a wrong view type makes the lookup throw during binding.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ForceUpdateNameActivity_ViewBinding implements Unbinder {
  private ForceUpdateNameActivity target;

  public ForceUpdateNameActivity_ViewBinding(ForceUpdateNameActivity target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.force_update_name, "field 'nameView'", EditText.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.force_update_name_submit, "field 'submitView'", Button.class);
  }

  @Override
  public void unbind() {
    ForceUpdateNameActivity target = this.target;
    // Guards against a second unbind; target is cleared before the fields so the binder keeps no
    // reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.submitView = null;
  }
}
