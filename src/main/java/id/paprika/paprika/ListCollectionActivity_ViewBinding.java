/*
 * Generated view binder for the collection activity: the constructor looks up the swipe layout and
 * list by id in the given view, failing when a view is missing or of the wrong type, and unbind
 * clears both fields once.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.SwipeRefreshLayout;

public class ListCollectionActivity_ViewBinding implements Unbinder {
  private ListCollectionActivity target;

  public ListCollectionActivity_ViewBinding(ListCollectionActivity target, View source) {
    this.target = target;

    target.swipeRefreshLayout =
        Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.itemsList = Utils.findRequiredViewAsType(source, R.id.objects_list, "field 'itemsList'", RecyclerView.class);
  }

  @Override public void unbind() {
    ListCollectionActivity target = this.target;
    // A second unbind throws, since the target reference is dropped on the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.swipeRefreshLayout = null;
    target.itemsList = null;
  }
}
