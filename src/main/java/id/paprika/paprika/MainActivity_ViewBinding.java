/*
 * Binds MainActivity's tab layout and scan view from a source view and clears both in unbind. The
 * scan view is looked up as a plain View with no type check, unlike the tab layout, and unbind may
 * run only once.
 */
package id.paprika.paprika;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mainTabLayout = Utils.findRequiredViewAsType(source, R.id.main_tabLayout, "field 'mainTabLayout'", TabLayout.class);
        target.scanView = Utils.findRequiredView(source, R.id.scan, "field 'scanView'");
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainTabLayout = null;
        target.scanView = null;
    }
}
