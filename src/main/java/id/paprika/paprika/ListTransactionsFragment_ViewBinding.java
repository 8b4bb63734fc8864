/*
 * Assigns ListTransactionsFragment's list and swipe-refresh fields from views found in a source
 * view, and nulls them again in unbind under the ButterKnife Unbinder contract. Each required
 * lookup fails with an exception naming the field if the id is absent or the view has another
 * type.
 */
package id.paprika.paprika;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListTransactionsFragment_ViewBinding implements Unbinder {
    private ListTransactionsFragment target;

    public ListTransactionsFragment_ViewBinding(ListTransactionsFragment target, View source) {
        this.target = target;

        target.transactionsView = Utils.findRequiredViewAsType(source, R.id.objects_list, "field 'transactionsView'", RecyclerView.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ListTransactionsFragment target = this.target;
        // The target is cleared first, so a second unbind call throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.transactionsView = null;
        target.swipeLayout = null;
    }
}
