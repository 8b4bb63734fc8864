/*
 * Attaches a ReminderOnDialog to its layout by finding the icon, header and message views by id in
 * source as an ImageView and two TextViews; unbind sets those three fields back to null.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ReminderOnDialog_ViewBinding implements Unbinder {
  private ReminderOnDialog target;

  public ReminderOnDialog_ViewBinding(ReminderOnDialog target, View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.reminder_icon, "field 'iconView'", ImageView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.reminder_header, "field 'headerView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.reminder_message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    ReminderOnDialog target = this.target;
    // A binding can be undone once; a repeat call finds target null and throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.headerView = null;
    target.messageView = null;
  }
}
