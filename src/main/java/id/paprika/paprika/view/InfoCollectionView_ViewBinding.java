/*
 * Binds the title, description, more, count and list views of InfoCollectionView by id, and nulls
 * them on unbind. The recyclerView field is public, so callers still holding the view will read
 * null from it after unbind.
 */
package id.paprika.paprika.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class InfoCollectionView_ViewBinding implements Unbinder {
    private InfoCollectionView target;

    public InfoCollectionView_ViewBinding(InfoCollectionView target, View source) {
        this.target = target;

        // Each lookup throws with the field name if the id is missing or the view is not of the
        // requested type, so the layout must hold all five ids.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.info_collection_title, "field 'titleView'", TextView.class);
        target.descriptionView = Utils.findRequiredViewAsType(source, R.id.info_collection_description, "field 'descriptionView'", TextView.class);
        target.moreView = Utils.findRequiredViewAsType(source, R.id.info_collection_more, "field 'moreView'", TextView.class);
        target.countView = Utils.findRequiredViewAsType(source, R.id.info_collection_count, "field 'countView'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.info_collection_list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        InfoCollectionView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so calling unbind twice throws at the check.
        this.target = null;

        target.titleView = null;
        target.descriptionView = null;
        target.moreView = null;
        target.countView = null;
        target.recyclerView = null;
    }
}
