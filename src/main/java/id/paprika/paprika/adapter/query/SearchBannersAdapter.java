/*
 * A banner list for search results, built on BannersAdapter with the shared RequestFilter, that
 * shows search-specific empty text. The constructor turns on sendFilterOnSuccess. When
 * filterActive is set, the empty view offers a reset-filter link that calls the empty click
 * listener; otherwise the link is hidden.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

public class SearchBannersAdapter extends BannersAdapter {

    public SearchBannersAdapter(Context context, RequestManager glide, RequestFilter requestFilter) {
        super(context, glide, requestFilter);
        // Turns on the parent's sendFilterOnSuccess flag for this adapter. Its effect is defined
        // in the parent.
        sendFilterOnSuccess = true;
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {
        holder.setHeader(getContext().getString(R.string.no_search_result));
        holder.setMessage(getContext().getString(R.string.no_offer_result_msg));
        if (filterActive) {
            holder.setLink(getContext().getString(R.string.reset_filter));
            holder.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The actual reset is left to whoever supplied the empty click listener.
                    getEmptyClickListener().onEmptyClick();
                }
            });
        } else {
            // Without an active filter there is nothing to reset, so no link is shown.
            holder.setShowLink(false);
        }
    }
}
