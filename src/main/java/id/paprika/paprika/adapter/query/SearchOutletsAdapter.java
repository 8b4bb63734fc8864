/*
 * Outlet search results built on QueryOutletsAdapter, with the caller's RequestFilter and true
 * passed to the parent. It adds its own tracking label and empty-state text, and the error view
 * gets nothing extra.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

public class SearchOutletsAdapter extends QueryOutletsAdapter {

    public SearchOutletsAdapter(Context context, RequestManager glide, RequestFilter requestFilter) {
        super(context, glide, requestFilter, true);
    }

    @Override
    public String pause() {
        return getContext().getString(R.string.track_property_show_outlet_source_search_outlets);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {
        // The parent setup runs first, so the search header and message set next replace anything
        // it set for those fields.
        super.onBindEmptyViewHolder(holder);

        holder.setHeader(getContext().getString(R.string.no_search_result));
        holder.setMessage(getContext().getString(R.string.no_outlet_result_msg));
    }
}
