/*
 * Connects a settings menu row to its SettingAdapter.SettingItemViewHolder. The constructor finds
 * the container, the label TextView and the icon ImageView by id and writes them into the holder.
 * Calling unbind clears the reference to the holder first, then nulls each of those fields.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class SettingAdapter$SettingItemViewHolder_ViewBinding implements Unbinder {

  private SettingAdapter.SettingItemViewHolder target;

  public SettingAdapter$SettingItemViewHolder_ViewBinding(
      final SettingAdapter.SettingItemViewHolder target, View source) {
    this.target = target;

    target.itemContainer = Utils
        .findRequiredView(source, R.id.item_setting_menu_container, "field 'itemContainer'");
    target.itemView = Utils.findRequiredViewAsType(source, R.id.item_setting_menu,
        "field 'itemView'", TextView.class);
    // findRequiredViewAsType fails if the view with this id is not an ImageView, so the row layout
    // must hold an ImageView here.
    target.iconView = Utils
        .findRequiredViewAsType(source, R.id.item_setting_menu_icon, "field 'iconView'",
            ImageView.class);
  }

  @Override
  public void unbind() {
    SettingAdapter.SettingItemViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.itemContainer = null;
    target.itemView = null;
    target.iconView = null;
  }
}
