/*
 * ButterKnife's view binder for OutletReferralActivity. It looks up the tab layout and view pager
 * by id, assigns them to the activity's fields, and sets them back to null on unbind.
 */
package id.paprika.paprika;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OutletReferralActivity_ViewBinding implements Unbinder {
    private OutletReferralActivity target;

    public OutletReferralActivity_ViewBinding(OutletReferralActivity target, View source) {
        this.target = target;

        target.tabLayoutView = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayoutView'", TabLayout.class);
        target.viewPagerView = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPagerView'", ViewPager.class);
    }

    @Override
    public void unbind() {
        OutletReferralActivity target = this.target;
        // unbind may run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayoutView = null;
        target.viewPagerView = null;
    }
}
