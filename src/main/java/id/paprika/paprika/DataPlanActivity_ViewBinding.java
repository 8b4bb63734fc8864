/*
 * Looks up each annotated view of DataPlanActivity by id inside a given root view and assigns it
 * to the matching field, then nulls those fields on unbind. The typed lookups also check that each
 * view has the expected class.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;

public class DataPlanActivity_ViewBinding implements Unbinder {
  private DataPlanActivity target;

  /**
   * The quoted strings name the field in the error ButterKnife raises when a required view is
   * missing or of the wrong type.
   */
  public DataPlanActivity_ViewBinding(DataPlanActivity target, View source) {
    this.target = target;

    target.inputView = Utils.findRequiredViewAsType(source, R.id.data_plan_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.openContactView = Utils.findRequiredView(source, R.id.data_plan_open_contact, "field 'openContactView'");
    target.inputLoadingView = Utils.findRequiredView(source, R.id.data_plan_input_loading, "field 'inputLoadingView'");
    target.inputImageView = Utils.findRequiredViewAsType(source, R.id.data_plan_input_logo, "field 'inputImageView'", ImageView.class);
    target.optionsContainer = Utils.findRequiredView(source, R.id.data_plan_options_container, "field 'optionsContainer'");
    target.optionsView = Utils.findRequiredViewAsType(source, R.id.data_plan_options, "field 'optionsView'", RecyclerView.class);
    target.selectLabel = Utils.findRequiredViewAsType(source, R.id.data_plan_select_label, "field 'selectLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    DataPlanActivity target = this.target;
    // A second unbind throws because target is cleared on the first call; nulling the fields drops
    // the activity's references to its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputView = null;
    target.openContactView = null;
    target.inputLoadingView = null;
    target.inputImageView = null;
    target.optionsContainer = null;
    target.optionsView = null;
    target.selectLabel = null;
  }
}
