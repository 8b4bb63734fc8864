/*
 * Binds the image and name views of a category row into a CategoriesAdapter.CategoryViewHolder
 * when constructed and clears them on unbind; the holder reference is kept only so unbind can null
 * it, and a second unbind throws IllegalStateException.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CategoriesAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private CategoriesAdapter.CategoryViewHolder target;

  public CategoriesAdapter$CategoryViewHolder_ViewBinding(CategoriesAdapter.CategoryViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the inflated layout lacks that id.
    target.categoryImageView = Utils.findRequiredViewAsType(source, R.id.item_category_image, "field 'categoryImageView'", ImageView.class);
    target.categoryNameView = Utils.findRequiredViewAsType(source, R.id.item_category_name, "field 'categoryNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoriesAdapter.CategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryImageView = null;
    target.categoryNameView = null;
  }
}
