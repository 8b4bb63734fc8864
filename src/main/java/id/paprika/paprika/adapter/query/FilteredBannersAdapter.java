/*
 * Loads one page of personalized banners using the search parameters held in a RequestFilter
 * shared with the caller, and reports the result to the paging listener. fetchData runs the base
 * class's fetchData first, then marks the filter personalized. It builds the request from the
 * filter's current values plus the current region, records the Call in calls and enqueues it. Each
 * callback outcome maps onto the listener: success or no content gives a list or null, and failure
 * carries a flag that is true only on cancellation. The empty view shows a promo icon, and the
 * error view gets nothing extra.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.repository.BannerRepository;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Banner list whose request parameters are read from the RequestFilter passed to the constructor,
 * which stays shared with the caller.
 */
public class FilteredBannersAdapter extends BaseBannersAdapter {

    public FilteredBannersAdapter(Context context, RequestManager glide, RequestFilter requestFilter) {
        super(context, glide, requestFilter);

    }

    @Override
    public void fetchData(int currentPage, final int count, final PaprikaApiRecyclerAdapter.OnQueryFinishListener queryFinishListener) {

        super.fetchData(currentPage, count, queryFinishListener);

        BannerRepository br = PaprikaApi.getRepository(BannerRepository.class);

        // This must be set before the requestFilter getters below are read. It is never reset here,
        // so it stays set for anything else that reads requestFilter later.
        requestFilter.setPersonalized(true);

        // The page index and page size are sent exactly as given, with no offset computed here.
        // getSort() is dereferenced directly, so the filter must hold a sort or this line throws.
        Call<BannerResult> call = br.getMyBannersWithFilter(
                Region.getCurrentRegion(getContext()),
                requestFilter.getQuery(),
                requestFilter.getCategoryId(),
                requestFilter.getSort().getValue(),
                requestFilter.getLng(),
                requestFilter.getLat(),
                requestFilter.getToken(),
                requestFilter.getRequestFilter(),
                count,
                currentPage

        );

        // The Call is kept in calls with the other requests this adapter has issued.
        calls.add(call);

        call.enqueue(new ApiCallback<BannerResult, List<Banner>>() {
                @Override
                public void onSuccess(Call<BannerResult> call, Response<BannerResult> response, BannerResult body, List<Banner> data) {
                    handleSuccess(call, response, body, data);
                }

                @Override
                public void onFailed(Call<BannerResult> call, Throwable t) {
                    // A failure that is not an API error is reported with the flag false, which
                    // marks it as not a cancellation, unlike onCanceled below.
                    queryFinishListener.failed(t, false);
                }

                public void handleSuccess(Call<BannerResult> call, Response<BannerResult> response, BannerResult body, List<Banner> data) {
                    queryFinishListener.success(data);
                }

                @Override
                public void onNoContent(Call<BannerResult> call, Response<BannerResult> response) {
                    // No content counts as a finished load: success with a null list, not a
                    // failure.
                    queryFinishListener.success(null);
                }

                @Override
                public void onFailure(Call<BannerResult> call, ApiError error) {
                    // API errors go to the one-argument failed overload, without the cancellation
                    // flag.
                    queryFinishListener.failed(error);
                }

                @Override
                public void onCanceled(Call<BannerResult> call, Throwable t) {
                    // The parent callback handles the cancellation first. The listener is then
                    // told with the flag set to true.
                    super.onCanceled(call, t);
                    queryFinishListener.failed(t, true);
                }
            });
    }

    /**
     * The error view is bound as supplied, with nothing added.
     */
    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {
        holder.setIcon(R.drawable.empty_promo_icon);
    }
}
