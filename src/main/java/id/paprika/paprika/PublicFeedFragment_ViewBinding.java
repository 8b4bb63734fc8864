/*
 * Finds the swipe-refresh layout and recycler view in the fragment's view and stores them in its
 * fields, failing if either is missing or of another type; unbind clears both fields and may run
 * only once, throwing on a second call.
 */
package id.paprika.paprika;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PublicFeedFragment_ViewBinding implements Unbinder {
  private PublicFeedFragment target;

  public PublicFeedFragment_ViewBinding(PublicFeedFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PublicFeedFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
