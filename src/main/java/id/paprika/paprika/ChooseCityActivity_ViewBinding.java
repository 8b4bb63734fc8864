/*
 * Binds the six views that ChooseCityActivity works with from its inflated layout into the
 * activity's fields, and sets them back to null on unbind. Plain views are fetched without a type
 * check, while the error message and the list are checked against TextView and RecyclerView. An id
 * missing from the layout throws during binding.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChooseCityActivity_ViewBinding implements Unbinder {
  private ChooseCityActivity target;

  public ChooseCityActivity_ViewBinding(ChooseCityActivity target, View source) {
    this.target = target;

    target.progressContainer = Utils.findRequiredView(source, R.id.choose_city_progress_container, "field 'progressContainer'");
    target.progressView = Utils.findRequiredView(source, R.id.choose_city_progress, "field 'progressView'");
    target.errorView = Utils.findRequiredView(source, R.id.choose_city_error, "field 'errorView'");
    target.errorMessageView = Utils.findRequiredViewAsType(source, R.id.choose_city_error_message, "field 'errorMessageView'", TextView.class);
    target.listContainer = Utils.findRequiredView(source, R.id.choose_city_container, "field 'listContainer'");
    target.citiesList = Utils.findRequiredViewAsType(source, R.id.choose_city_list, "field 'citiesList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChooseCityActivity target = this.target;
    // Unbinding twice throws, because the first call clears the target reference before it nulls
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressContainer = null;
    target.progressView = null;
    target.errorView = null;
    target.errorMessageView = null;
    target.listContainer = null;
    target.citiesList = null;
  }
}
