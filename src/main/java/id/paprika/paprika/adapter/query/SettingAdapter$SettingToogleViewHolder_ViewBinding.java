/*
 * Connects a settings toggle row to its SettingAdapter.SettingToogleViewHolder. The constructor
 * finds five views by id (container, icon, title, description and switch) and assigns them to the
 * holder, casting each one to its declared type. Calling unbind then nulls those fields.
 */
package id.paprika.paprika.adapter.query;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class SettingAdapter$SettingToogleViewHolder_ViewBinding implements Unbinder {

  private SettingAdapter.SettingToogleViewHolder target;

  public SettingAdapter$SettingToogleViewHolder_ViewBinding(
      final SettingAdapter.SettingToogleViewHolder target, View source) {
    this.target = target;

    target.toggleContainer = Utils
        .findRequiredView(source, R.id.item_setting_toggle_container, "field 'toggleContainer'");
    // The icon is looked up by the same id the menu row uses, so the toggle layout must also
    // contain a view with that id.
    target.iconView = Utils
        .findRequiredViewAsType(source, R.id.item_setting_menu_icon, "field 'iconView'",
            ImageView.class);
    target.toggleHeader = Utils.findRequiredViewAsType(source, R.id.item_setting_toggle_header,
        "field 'toggleHeader'", TextView.class);
    target.toggleDescription = Utils
        .findRequiredViewAsType(source, R.id.item_setting_toggle_description,
            "field 'toggleDescription'", TextView.class);
    // The switch must be a SwitchCompat, because the holder passes it to the setting's toggle
    // listener as that type.
    target.toggleSwitch = Utils
        .findRequiredViewAsType(source, R.id.item_setting_toggle_switch, "field 'toggleSwitch'",
            SwitchCompat.class);
  }

  @Override
  public void unbind() {
    SettingAdapter.SettingToogleViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The stored target is cleared before its fields are nulled, so any later unbind call hits the
    // guard above.
    this.target = null;

    target.toggleContainer = null;
    target.iconView = null;
    target.toggleHeader = null;
    target.toggleDescription = null;
    target.toggleSwitch = null;
  }
}
