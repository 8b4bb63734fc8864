/*
 * Binds a ListPurchasedBannerFragment's banner list, swipe-refresh layout and toolbar fields to
 * views found in the given source view, and clears them again in unbind under the ButterKnife
 * Unbinder contract. All three lookups happen up front in the constructor, and each one fails with
 * an exception naming the field if the id is absent or the view has another type.
 */
package id.paprika.paprika;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListPurchasedBannerFragment_ViewBinding implements Unbinder {
    private ListPurchasedBannerFragment target;

    public ListPurchasedBannerFragment_ViewBinding(ListPurchasedBannerFragment target, View source) {
        this.target = target;

        target.bannersList = Utils.findRequiredViewAsType(source, R.id.objects_list, "field 'bannersList'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", Toolbar.class);
    }

    @Override
    public void unbind() {
        ListPurchasedBannerFragment target = this.target;
        // The stored target is cleared before the fields are nulled, so a second unbind call
        // throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bannersList = null;
        target.swipeRefreshLayout = null;
        target.toolbarView = null;
    }
}
