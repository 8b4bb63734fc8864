/*
 * Binds the activity's outletsList field to the RecyclerView with id items_list inside the given
 * root view. unbind clears that field and the stored activity, and throws if called a second time.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

public class RecommendationOutletsActivity_ViewBinding implements Unbinder {
  private RecommendationOutletsActivity target;

  public RecommendationOutletsActivity_ViewBinding(RecommendationOutletsActivity target,
      View source) {
    this.target = target;

    target.outletsList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.items_list, "field 'outletsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecommendationOutletsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.outletsList = null;
  }
}
