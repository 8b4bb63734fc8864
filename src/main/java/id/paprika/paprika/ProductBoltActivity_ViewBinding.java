/*
 * Assigns the six view fields of ProductBoltActivity from a root view and clears them on unbind.
 * Each field is looked up by layout id and expected type. A missing view or a wrong type raises an
 * error that names the field through the description string passed in.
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

public class ProductBoltActivity_ViewBinding implements Unbinder {
  private ProductBoltActivity target;

  public ProductBoltActivity_ViewBinding(ProductBoltActivity target, View source) {
    this.target = target;

    target.inputLayoutView = Utils.findRequiredViewAsType(source, R.id.bolt_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.bolt_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.bolt_loading_view, "field 'loadingView'", LoadingView.class);
    // Fetched as a plain View, so the container gets no type check.
    target.optionsContainer = Utils.findRequiredView(source, R.id.bolt_options_container, "field 'optionsContainer'");
    target.optionsView = Utils.findRequiredViewAsType(source, R.id.bolt_options, "field 'optionsView'", RecyclerView.class);
    target.selectLabel = Utils.findRequiredViewAsType(source, R.id.bolt_select_label, "field 'selectLabel'", TextView.class);
  }

  /**
   * Drops the stored target before clearing the fields, so calling unbind twice throws
   * IllegalStateException rather than touching the activity again.
   */
  @Override
  public void unbind() {
    ProductBoltActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields removes the activity's references to the layout's views.
    target.inputLayoutView = null;
    target.inputView = null;
    target.loadingView = null;
    target.optionsContainer = null;
    target.optionsView = null;
    target.selectLabel = null;
  }
}
