/*
 * Binds SocialFeedActivity's tab layout and view pager from a root view. Binding fails if either
 * id is missing or holds the wrong widget type, and unbind nulls both fields again.
 */
package id.paprika.paprika;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SocialFeedActivity_ViewBinding implements Unbinder {
    private SocialFeedActivity target;

    public SocialFeedActivity_ViewBinding(SocialFeedActivity target, View source) {
        this.target = target;

        target.tabLayoutView = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayoutView'", TabLayout.class);
        target.viewPagerView = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPagerView'", ViewPager.class);
    }

    @Override
    public void unbind() {
        SocialFeedActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayoutView = null;
        target.viewPagerView = null;
    }
}
