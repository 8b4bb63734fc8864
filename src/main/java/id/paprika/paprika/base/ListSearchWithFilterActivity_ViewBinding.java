/*
 * Assigns the seven bound view fields of ListSearchWithFilterActivity by looking up their ids
 * under a root view, and clears them again in unbind. findRequiredViewAsType fails if a view is
 * missing or has another type, and the field name string is used in that error. unbind may run
 * once per binding; a second call throws.
 */
package id.paprika.paprika.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.SwipeRefreshLayout;

public class ListSearchWithFilterActivity_ViewBinding implements Unbinder {
    /**
     * Also acts as the bound marker: it is null once unbind has run.
     */
    private ListSearchWithFilterActivity target;

    public ListSearchWithFilterActivity_ViewBinding(ListSearchWithFilterActivity target, View source) {
        this.target = target;

        // Lookups run in field order; the first missing view stops binding with its field named in
        // the error.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_query_input, "field 'searchView'", EditText.class);
        target.backButton = Utils.findRequiredViewAsType(source, R.id.search_back, "field 'backButton'", ImageButton.class);
        target.clearButton = Utils.findRequiredViewAsType(source, R.id.search_clear, "field 'clearButton'", ImageButton.class);
        target.filterButton = Utils.findRequiredViewAsType(source, R.id.search_filters, "field 'filterButton'", ImageButton.class);
        target.requestLocationView = Utils.findRequiredViewAsType(source, R.id.outlet_request_location, "field 'requestLocationView'", EmptyView.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeLayout'", SwipeRefreshLayout.class);
        target.itemsList = Utils.findRequiredViewAsType(source, R.id.list_outlets, "field 'itemsList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ListSearchWithFilterActivity target = this.target;
        // Rejects a repeated unbind instead of silently nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a later call hits the check above.
        this.target = null;

        // After this the activity's view fields are null, so code must not touch them once
        // unbound.
        target.searchView = null;
        target.backButton = null;
        target.clearButton = null;
        target.filterButton = null;
        target.requestLocationView = null;
        target.swipeLayout = null;
        target.itemsList = null;
    }
}
