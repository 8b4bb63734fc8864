/*
 * Attaches the four views that a ListBannerActivity uses from a root view: the tab layout, the
 * pager, the search container and the app bar. They are detached again on unbind. searchView is
 * fetched without a cast because its field is a plain View. unbind works only once, and a second
 * call throws because target has already been cleared.
 */
package id.paprika.paprika;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ListBannerActivity_ViewBinding implements Unbinder {
    private ListBannerActivity target;

    /**
     * Every lookup is required, so a layout that lacks any of these ids fails here instead of
     * leaving a field null.
     */
    public ListBannerActivity_ViewBinding(ListBannerActivity target, View source) {
        this.target = target;

        target.tabLayoutView = Utils.findRequiredViewAsType(source, R.id.banners_tab_layout, "field 'tabLayoutView'", TabLayout.class);
        target.viewPagerView = Utils.findRequiredViewAsType(source, R.id.banners_view_pager, "field 'viewPagerView'", ViewPager.class);
        target.searchView = Utils.findRequiredView(source, R.id.banners_search_container, "field 'searchView'");
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        ListBannerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayoutView = null;
        target.viewPagerView = null;
        target.searchView = null;
        target.appBarLayout = null;
    }
}
