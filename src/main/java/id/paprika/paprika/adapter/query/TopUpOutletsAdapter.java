/*
 * An outlet list of top-up locations, built on QueryOutletsAdapter with the caller's
 * RequestFilter, in which each item is bound without its right-hand container.
 * onBindItemViewHolder casts each object to Outlet and calls bindOutlet, which runs the parent
 * binding and then hides that container. pause returns this source's tracking label. The empty
 * view gets top-up text after the parent's setup.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

public class TopUpOutletsAdapter extends QueryOutletsAdapter {
    public TopUpOutletsAdapter(Context context, RequestManager glide, RequestFilter requestFilter) {
        // Uses the three-argument parent constructor, unlike SearchOutletsAdapter, which also
        // passes true.
        super(context, glide, requestFilter);
    }

    @Override
    public String pause() {
        return getContext().getString(R.string.track_property_show_outlet_source_top_up_outlets);
    }

    @Override
    public void bindOutlet(ItemViewHolder viewHolder, final Outlet outlet, int position) {
        super.bindOutlet(viewHolder, outlet, position);

        // The holder is cast to OutletViewHolder, so item holders must be of that type.
        OutletViewHolder holder = (OutletViewHolder) viewHolder;
        // Hidden after the parent binding, so it stays hidden even if the parent showed it. GONE
        // also removes it from the layout, so it takes no space.
        holder.rightcontainer.setVisibility(View.GONE);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface obj, int position) {
        // Every item must be an Outlet, or the cast throws ClassCastException. The parent's
        // onBindItemViewHolder is not called; binding goes straight through bindOutlet.
        Outlet outlet = (Outlet) obj;
        bindOutlet(viewHolder, outlet, position);
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {
        // The parent setup runs first, so the top-up header and message set next replace anything
        // it set for those fields.
        super.onBindEmptyViewHolder(holder);

        holder.setHeader(getContext().getString(R.string.no_top_up_outlets));
        holder.setMessage(getContext().getString(R.string.no_top_up_outlets_msg));
    }
}
