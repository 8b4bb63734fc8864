/*
 * A query-driven outlet list for nearby outlets. pause returns its source string, the error view
 * gets nothing bound, and the empty view shows no-nearby-outlets text, plus a search link when no
 * filter is active.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

public class MoreNearbyOutletsAdapter extends QueryOutletsAdapter {

    public MoreNearbyOutletsAdapter(Context context, RequestManager imageLoader, RequestFilter requestFilter) {
        super(context, imageLoader, requestFilter);
    }

    @Override
    public String pause() {
        return getContext().getString(R.string.track_property_show_outlet_source_nearby_outlets);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {
        super.onBindEmptyViewHolder(emptyViewHolder);
        emptyViewHolder.setHeader(getContext().getString(R.string.no_nearby_outlets));
        emptyViewHolder.setMessage(getContext().getString(R.string.no_nearby_outlets_msg));
        // The search link is added only when the list is not filtered. Its tap goes to the empty
        // click listener, which must be set before the link is tapped.
        if (!filtered) {
            emptyViewHolder.setLink(getContext().getString(R.string.search_outlet));
            emptyViewHolder.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEmptyClickListener().onEmptyClick();
                }
            });
        }
    }
}
