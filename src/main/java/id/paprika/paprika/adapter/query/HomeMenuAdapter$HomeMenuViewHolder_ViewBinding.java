/*
 * Binds the image, name, count-badge and new-badge fields of a home menu tile holder to views in
 * an inflated row, checking each type. unbind nulls all four fields and the target, and throws if
 * called twice.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class HomeMenuAdapter$HomeMenuViewHolder_ViewBinding implements Unbinder {
  private HomeMenuAdapter.HomeMenuViewHolder target;

  public HomeMenuAdapter$HomeMenuViewHolder_ViewBinding(HomeMenuAdapter.HomeMenuViewHolder target, View source) {
    this.target = target;

    target.categoryImageView = Utils.findRequiredViewAsType(source, R.id.item_category_image, "field 'categoryImageView'", ImageView.class);
    target.categoryNameView = Utils.findRequiredViewAsType(source, R.id.item_category_name, "field 'categoryNameView'", TextView.class);
    target.categoryBadgeView = Utils.findRequiredViewAsType(source, R.id.item_category_badge, "field 'categoryBadgeView'", TextView.class);
    target.categoryNewBadgeView = Utils.findRequiredViewAsType(source, R.id.item_category_new_badge, "field 'categoryNewBadgeView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeMenuAdapter.HomeMenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryImageView = null;
    target.categoryNameView = null;
    target.categoryBadgeView = null;
    target.categoryNewBadgeView = null;
  }
}
