/*
 * Links ProductMultifinanceActivity's annotated view fields to views found under a given root and
 * later clears them. The constructor looks up each id and assigns the matching field; the typed
 * lookups also check the view's class, and the description string names the field when a required
 * view cannot be found. unbind nulls each field and drops the target reference.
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

public class ProductMultifinanceActivity_ViewBinding implements Unbinder {
  private ProductMultifinanceActivity target;

  public ProductMultifinanceActivity_ViewBinding(ProductMultifinanceActivity target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.multifinance_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.inputLayoutView = Utils.findRequiredViewAsType(source, R.id.multifinance_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    // optionsContainer is looked up as a plain View, so no class check applies to it.
    target.optionsContainer = Utils.findRequiredView(source, R.id.multifinance_options_container, "field 'optionsContainer'");
    target.optionsHeaderView = Utils.findRequiredViewAsType(source, R.id.multifinance_options_header, "field 'optionsHeaderView'", TextView.class);
    target.optionsView = Utils.findRequiredViewAsType(source, R.id.multifinance_options, "field 'optionsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProductMultifinanceActivity target = this.target;
    // A null target means unbind has already run, so a second call throws instead of quietly doing
    // nothing.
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
