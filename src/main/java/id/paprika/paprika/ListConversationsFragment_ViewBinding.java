/*
 * Generated view binder for the conversations fragment: the constructor looks up the swipe layout
 * and conversation list by id inside the fragment's view, failing when either is missing or of the
 * wrong type, and unbind sets both fields to null once.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.SwipeRefreshLayout;

public class ListConversationsFragment_ViewBinding implements Unbinder {
  private ListConversationsFragment target;

  public ListConversationsFragment_ViewBinding(ListConversationsFragment target, View source) {
    this.target = target;

    target.swipeLayout =
        Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.conversationsView =
        Utils.findRequiredViewAsType(source, R.id.objects_list, "field 'conversationsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListConversationsFragment target = this.target;
    // Calling unbind twice throws, because the first call drops the target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.swipeLayout = null;
    target.conversationsView = null;
  }
}
