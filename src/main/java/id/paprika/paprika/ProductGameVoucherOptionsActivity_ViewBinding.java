/*
 * Binds the single list field of ProductGameVoucherOptionsActivity to the items_list view under a
 * given root. It clears the field on unbind, and a second unbind throws IllegalStateException.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

public class ProductGameVoucherOptionsActivity_ViewBinding implements Unbinder {
  private ProductGameVoucherOptionsActivity target;

  public ProductGameVoucherOptionsActivity_ViewBinding(ProductGameVoucherOptionsActivity target,
      View source) {
    this.target = target;

    target.optionsView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.items_list, "field 'optionsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProductGameVoucherOptionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optionsView = null;
  }
}
