/*
 * A query-driven outlet list whose pause value is a title supplied by the caller instead of a
 * resource string. The error view gets nothing bound, and the empty view shows the
 * no-available-outlets header and message after the parent's binding.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

public class TitledOutletsAdapter extends QueryOutletsAdapter {
    private String title;

    public TitledOutletsAdapter(Context context, RequestManager imageLoader, RequestFilter requestFilter, String title) {
        super(context, imageLoader, requestFilter);
        this.title = title;
    }
    @Override
    protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {
        // The parent binds first, so the header and message below replace anything it set.
        super.onBindEmptyViewHolder(emptyViewHolder);
        emptyViewHolder.setHeader(getContext().getString(R.string.no_available_outlets));
        emptyViewHolder.setMessage(getContext().getString(R.string.no_available_outlets_msg));
    }

    @Override
    public String pause() {
        // Returns the constructor's title unchanged, null included.
        return title;
    }
}
