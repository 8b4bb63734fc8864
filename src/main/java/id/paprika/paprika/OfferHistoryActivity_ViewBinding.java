/*
 * Binds OfferHistoryActivity's list and loading views by id. unbind clears both fields and its own
 * target, and throws if called a second time.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class OfferHistoryActivity_ViewBinding implements Unbinder {
  private OfferHistoryActivity target;

  public OfferHistoryActivity_ViewBinding(OfferHistoryActivity target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing or the view is of another class.
    target.transactionsView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'transactionsView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    OfferHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.transactionsView = null;
    target.loadingView = null;
  }
}
