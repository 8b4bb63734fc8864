/*
 * Connects ChangeLocaleActivity's list field to the items_list view on binding and nulls it on
 * unbind. The layout must contain that id as a ListView, and unbind throws if called a second
 * time.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangeLocaleActivity_ViewBinding implements Unbinder {
    private ChangeLocaleActivity target;

    public ChangeLocaleActivity_ViewBinding(ChangeLocaleActivity target, View source) {
        this.target = target;

        target.localeList = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'localeList'", ListView.class);
    }

    @Override
    public void unbind() {
        ChangeLocaleActivity target = this.target;
        // A cleared target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.localeList = null;
    }
}
