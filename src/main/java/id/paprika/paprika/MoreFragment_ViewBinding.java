/*
 * Binds MoreFragment's settings list to the items_list RecyclerView in the given view and nulls it
 * in unbind. A second unbind call throws, because the stored target is already cleared.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoreFragment_ViewBinding implements Unbinder {
    private MoreFragment target;

    public MoreFragment_ViewBinding(MoreFragment target, View source) {
        this.target = target;

        target.settingList = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'settingList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MoreFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settingList = null;
    }
}
