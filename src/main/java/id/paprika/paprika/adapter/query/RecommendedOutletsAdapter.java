/*
 * Lists outlets recommended for one source id, fetched page by page from the outlet repository.
 * fetchData runs the base fetch, requests page currentPage with count items, tracks the Call in
 * calls and enqueues it. On success the outlets and the listener are handed to
 * dataService.loadOutletsWithListener, and the Call it returns is tracked too. Every other outcome
 * ends the load directly, and only a cancellation is flagged true. pause returns the tracking
 * label for this outlet source.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.OutletRepository;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RecommendedOutletsAdapter extends BaseOutletsAdapter {
    /**
     * This is the id the recommendations are requested for. It is passed unchanged to the
     * repository for every page.
     */
    private String sourceId;

    public RecommendedOutletsAdapter(Context context, RequestManager glide, String sourceId) {
        super(context, glide, null, true);
        this.sourceId = sourceId;
    }

    /**
     * Only returns the tracking property string for the recommendations source and changes no
     * adapter state.
     */
    @Override
    public String pause() {
        return getContext().getString(R.string.track_property_show_outlet_source_recommendations);
    }

    //get the list of outlets
    @Override
    public void fetchData(int currentPage, final int count, final PaprikaApiRecyclerAdapter.OnQueryFinishListener queryFinishListener) {
        super.fetchData(currentPage, count, queryFinishListener);
        OutletRepository or = PaprikaApi.getRepository(OutletRepository.class);

        // Paging here uses a page index, unlike the cursor-based public feed: currentPage and
        // count are sent as given.
        Call<Result<List<Outlet>>> call = or.getRecommendationOutlets(sourceId, currentPage, count);
        calls.add(call);
        call.enqueue(new PaprikaSimpleCallback<List<Outlet>>() {
            @Override
            public void onSuccess(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response, Result<List<Outlet>>  body, List<Outlet> data) {
                handleSuccess(call, response, body, data);
            }

            public void handleSuccess(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response, Result<List<Outlet>>  body, List<Outlet> data) {
                // The listener goes to dataService.loadOutletsWithListener instead of being called here. The call
                // that process returns is also added to calls.
                calls.add(dataService.loadOutletsWithListener(data, queryFinishListener));
            }

            @Override
            public void onNoContent(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response) {
                // No content ends the load as a success with a null list.
                queryFinishListener.success(null);
            }

            @Override
            public void onFailure(Call<Result<List<Outlet>>> call, ApiError error) {
                queryFinishListener.failed(error);
            }

            @Override
            public void onFailed(Call<Result<List<Outlet>>> call, Throwable t) {
                // The false flag marks a failure that is not a cancellation.
                queryFinishListener.failed(t, false);
            }

            @Override
            public void onCanceled(Call<Result<List<Outlet>>> call, Throwable t) {
                // The parent handles the cancel first, and then the listener gets failed with the
                // flag true.
                super.onCanceled(call, t);
                queryFinishListener.failed(t, true);
            }
        });
    }

    /**
     * The error view is bound with nothing added.
     */
    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {}
}
