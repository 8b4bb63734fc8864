/*
 * Connects a settings header row to its SettingAdapter.SettingHeaderViewHolder. The constructor
 * looks up the container view and the title TextView by id in the inflated row and stores them in
 * the holder's fields. Calling unbind sets those fields back to null.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class SettingAdapter$SettingHeaderViewHolder_ViewBinding implements Unbinder {

  private SettingAdapter.SettingHeaderViewHolder target;

  public SettingAdapter$SettingHeaderViewHolder_ViewBinding(
      final SettingAdapter.SettingHeaderViewHolder target, View source) {
    this.target = target;

    target.headerContainer = Utils
        .findRequiredView(source, R.id.item_setting_header_container, "field 'headerContainer'");
    target.headerView = Utils.findRequiredViewAsType(source, R.id.item_setting_header,
        "field 'headerView'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingAdapter.SettingHeaderViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.headerContainer = null;
    target.headerView = null;
  }
}
