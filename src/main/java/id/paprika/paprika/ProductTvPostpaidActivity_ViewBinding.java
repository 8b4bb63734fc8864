/*
 * Connects ProductTvPostpaidActivity's six view fields to their layout views by resource id and
 * clears them again on unbind. The constructor finds each required view inside source and casts it
 * to the field's type. unbind nulls its own target reference first, so a second call throws
 * IllegalStateException, and then sets every field to null.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class ProductTvPostpaidActivity_ViewBinding implements Unbinder {
  private ProductTvPostpaidActivity target;

  public ProductTvPostpaidActivity_ViewBinding(ProductTvPostpaidActivity target, View source) {
    this.target = target;

    // The quoted field names only label the error Butter Knife throws when a required view is
    // missing or has the wrong type.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.tv_postpaid_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.inputLayoutView = Utils.findRequiredViewAsType(source, R.id.tv_postpaid_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    // optionsContainer is a plain View, so it needs a lookup without a type cast.
    target.optionsContainer = Utils.findRequiredView(source, R.id.tv_postpaid_options_container, "field 'optionsContainer'");
    target.optionsHeaderView = Utils.findRequiredViewAsType(source, R.id.tv_postpaid_options_header, "field 'optionsHeaderView'", TextView.class);
    target.optionsView = Utils.findRequiredViewAsType(source, R.id.tv_postpaid_options, "field 'optionsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProductTvPostpaidActivity target = this.target;
    // Guards against unbinding twice, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.inputView = null;
    target.inputLayoutView = null;
    target.optionsContainer = null;
    target.optionsHeaderView = null;
    target.optionsView = null;
  }
}
