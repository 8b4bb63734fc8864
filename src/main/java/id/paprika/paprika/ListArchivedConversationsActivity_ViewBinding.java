/*
 * Binds the swipe layout and conversation list of a ListArchivedConversationsActivity from a root
 * view, and nulls both fields again on unbind. Each lookup is required, so the layout must contain
 * both ids when the constructor runs.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.SwipeRefreshLayout;

public class ListArchivedConversationsActivity_ViewBinding implements Unbinder {
    private ListArchivedConversationsActivity target;

    public ListArchivedConversationsActivity_ViewBinding(ListArchivedConversationsActivity target, View source) {
        this.target = target;

        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
        target.conversationsView = Utils.findRequiredViewAsType(source, R.id.objects_list, "field 'conversationsView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Clearing this.target on the first call makes any second unbind throw here instead of
        // touching a released activity.
        ListArchivedConversationsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeLayout = null;
        target.conversationsView = null;
    }
}
