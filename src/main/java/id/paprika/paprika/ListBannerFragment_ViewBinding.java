/*
 * Attaches the swipe refresh layout and banner list of a ListBannerFragment from its inflated
 * view, and nulls them on unbind. Here the lookup uses the support-library SwipeRefreshLayout,
 * which matches the fragment's field type. A second unbind throws because the target is dropped on
 * the first call.
 */
package id.paprika.paprika;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListBannerFragment_ViewBinding implements Unbinder {
    private ListBannerFragment target;

    public ListBannerFragment_ViewBinding(ListBannerFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.bannersList = Utils.findRequiredViewAsType(source, R.id.banners_list, "field 'bannersList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ListBannerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.bannersList = null;
    }
}
