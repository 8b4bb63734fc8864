/*
 * Specializes the query-driven outlet list for a category screen. It returns its own source string
 * from pause, binds nothing to the error view, and sets the empty view's header and message to
 * no-available-outlets text.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

public class CategoryOutletsAdapter extends QueryOutletsAdapter {

    public CategoryOutletsAdapter(Context context, RequestManager imageLoader, RequestFilter requestFilter) {
        super(context, imageLoader, requestFilter);
    }

    @Override
    public String pause() {
        // The string is read from the context's resources on each call, so it matches the
        // context's current locale.
        return getContext().getString(R.string.track_property_show_outlet_source_show_category);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {
        // The parent binds first, so the header and message set next replace anything it put
        // there.
        super.onBindEmptyViewHolder(emptyViewHolder);
        emptyViewHolder.setHeader(getContext().getString(R.string.no_available_outlets));
        emptyViewHolder.setMessage(getContext().getString(R.string.no_available_outlets_msg));
    }
}
