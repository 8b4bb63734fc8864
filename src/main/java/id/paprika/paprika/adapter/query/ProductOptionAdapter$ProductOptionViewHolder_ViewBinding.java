/*
 * Connects each widget field of a ProductOptionAdapter.ProductOptionViewHolder to its view in the
 * item layout and later releases them, implementing ButterKnife's Unbinder. The constructor looks
 * up all eight ids inside the given source view and assigns the results to the holder. unbind
 * drops those references and can succeed only once per binding.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class ProductOptionAdapter$ProductOptionViewHolder_ViewBinding implements Unbinder {
  private ProductOptionAdapter.ProductOptionViewHolder target;

  /**
   * Each findRequiredView lookup throws if its id is not found under source, so the row layout
   * must contain all eight ids. The quoted field description names the field in that error.
   */
  public ProductOptionAdapter$ProductOptionViewHolder_ViewBinding(ProductOptionAdapter.ProductOptionViewHolder target,
      View source) {
    this.target = target;

    target.valueView = Utils.findRequiredViewAsType(source, R.id.product_option_value, "field 'valueView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.product_option_description, "field 'descriptionView'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.product_option_price, "field 'priceView'", TextView.class);
    target.discountView = Utils.findRequiredViewAsType(source, R.id.product_option_discount, "field 'discountView'", TextView.class);
    target.cashbackView = Utils.findRequiredViewAsType(source, R.id.product_option_cashback, "field 'cashbackView'", TextView.class);
    target.priceContainer = Utils.findRequiredView(source, R.id.product_option_price_container, "field 'priceContainer'");
    target.outOfStockView = Utils.findRequiredView(source, R.id.product_option_out_of_stock, "field 'outOfStockView'");
    target.chevronView = Utils.findRequiredView(source, R.id.product_option_chevron, "field 'chevronView'");
  }

  @Override
  public void unbind() {
    ProductOptionAdapter.ProductOptionViewHolder target = this.target;
    // A second call finds target already null and throws here, so unbind may be called at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueView = null;
    target.descriptionView = null;
    target.priceView = null;
    target.discountView = null;
    target.cashbackView = null;
    target.priceContainer = null;
    target.outOfStockView = null;
    target.chevronView = null;
  }
}
