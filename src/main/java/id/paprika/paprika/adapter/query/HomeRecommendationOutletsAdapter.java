/*
 * Loads recommended outlets for the home screen, only when a user is signed in. fetchData calls
 * the parent first, then requests a page of recommendations for the current region and the given
 * source. A successful result goes to dataService.loadOutletsWithListener, which reports to the
 * listener, and both calls are added to calls. With no user, or on no content, the listener gets a
 * null success. Failures go to the listener's failed methods, with the canceled flag true only on
 * cancellation.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.OutletResult;
import id.paprika.paprika.api.repository.OutletRepository;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeRecommendationOutletsAdapter extends BaseOutletsAdapter {
    private String source;

    public HomeRecommendationOutletsAdapter(Context context, RequestManager imageLoader, String source) {
        // No request filter is passed; recommendations are keyed by source and region instead.
        super(context, imageLoader, null, true);
        this.source = source;
    }

    @Override
    public void fetchData(final int page, final int limit, final OnQueryFinishListener listener) {
        super.fetchData(page, limit, listener);

        if (User.getCurrentUser() != null) {
            OutletRepository outletRepository = PaprikaApi.getRepository(OutletRepository.class);
            // The first fetchData argument is used as a page number here and is sent before the
            // limit.
            Call<OutletResult> result = outletRepository.getHomeRecommendation(page, limit, source, Region.getCurrentRegion(getContext()));
            // The request is kept in calls alongside the follow-up call added on success.
            calls.add(result);
            result.enqueue(new ApiCallback<OutletResult, List<Outlet>>() {

                @Override
                public void onSuccess(Call<OutletResult> call, Response<OutletResult> response, OutletResult result, List<Outlet> retrievedData) {
                    addRecommendedOutlets(call, response, result, retrievedData);
                }

                public void addRecommendedOutlets(Call<OutletResult> call, Response<OutletResult> response, OutletResult result, List<Outlet> outlets) {
                    // Outlets are not passed to the listener here; dataService.loadOutletsWithListener
                    // reports to it, and that second call is tracked in calls too.
                    calls.add(dataService.loadOutletsWithListener(outlets, listener));
                }

                @Override
                public void onNoContent(Call<OutletResult> call, Response<OutletResult> response) {
                    listener.success(null);
                }

                @Override
                public void onFailure(Call<OutletResult> call, ApiError error) {
                    listener.failed(error);
                }

                @Override
                public void onFailed(Call<OutletResult> call, Throwable t) {
                    // This is a plain failure, so the second argument false marks it as not
                    // canceled.
                    listener.failed(t, false);
                }

                @Override
                public void onCanceled(Call<OutletResult> call, Throwable t) {
                    // super runs first for the callback's own cancel handling; then the listener
                    // is told with canceled set to true.
                    super.onCanceled(call, t);
                    listener.failed(t, true);
                }
            });
        } else {
            // With no signed-in user no request is made, and the listener gets the same null
            // success as for no content.
            listener.success(null);
        }
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

    }

    @Override
    public String pause() {
        // The string is read from resources on each call, so it follows the context's locale.
        return getContext().getString(R.string.track_property_show_outlet_source_home_recommendation);
    }
}
