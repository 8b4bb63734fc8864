/*
 * Loads one outlet collection page by page for the current region and unwraps each
 * OutletCollectionItem into its Outlet. A successful page goes first to OutletCollectionListener
 * as a whole result; the outlets are then passed with the paging listener to
 * dataService.loadOutletsWithListener instead of going straight to the listener. Both the
 * collection request and that follow-up call are added to calls. No content is reported as success
 * with null, and failures carry a cancellation flag. pause returns the string resource that names
 * the collection as the source of shown outlets.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.OutletCollectionItem;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.OutletCollectionItemResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.CollectionRepository;
import id.paprika.paprika.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OutletCollectionAdapter extends BaseOutletsAdapter {

    /**
     * Receives each successful page's full result before the outlets are passed on.
     */
    OutletCollectionListener resultListener;
    String collectionId;

    public OutletCollectionAdapter(Context context, RequestManager requestManager, String collectionId, OutletCollectionListener
            resultListener) {
        super(context, requestManager, null, true);
        this.collectionId = collectionId;
        this.resultListener = resultListener;
    }

    @Override
    public void fetchData(int offset, final int limit, final OnQueryFinishListener
            listener) {
        // The base fetchData runs before the request is built.
        super.fetchData(offset, limit, listener);
        String region = Region.getCurrentRegion(getContext());
        // Sends the collection id, the region read at call time, and limit and offset unchanged.
        final Call<OutletCollectionItemResult> call = PaprikaApi.getRepository(CollectionRepository.class).getOutletCollections
                (collectionId, region, limit, offset);
        calls.add(call);
        call.enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Call call, Response response, Result result, Object payload) {
                // The payload is treated as the page's list of OutletCollectionItem.
                handleSuccess(call, response, (OutletCollectionItemResult) result, (List) payload);
            }

            public void handleSuccess(Call<OutletCollectionItemResult> call, Response<OutletCollectionItemResult>
                    response, OutletCollectionItemResult result, List<OutletCollectionItem> outletCollectionItems) {
                List<Outlet> outlets = new ArrayList<>();
                for (OutletCollectionItem item : outletCollectionItems) {
                    outlets.add(item.getOutlet());
                }
                resultListener.onResult(result);
                // listener is not called here. It is passed on to loadOutletsWithListener, and that
                // call is tracked in calls with the first one.
                calls.add(dataService.loadOutletsWithListener(outlets, listener));
            }

            @Override
            public void onNoContent(Call call, Response
                    response) {
                // No content counts as success with a null list, and no follow-up outlet load is
                // made.
                listener.success(null);
            }

            @Override
            public void onFailure(Call call, ApiError error) {
                listener.failed(error);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                // The false flag marks this as a failure that is not a cancellation.
                listener.failed(t, false);
            }

            @Override
            public void onCanceled(Call call, Throwable t) {
                // The superclass callback runs before the listener is told of the cancellation.
                super.onCanceled(call, t);
                listener.failed(t, true);
            }
        });
    }

    @Override
    public String pause() {
        // The same resource string is returned on every call.
        return getContext().getString(R.string.track_property_show_outlet_source_show_collection);
    }

    /**
     * The error view is left as its default.
     */
    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    public interface OutletCollectionListener {
        void onResult(OutletCollectionItemResult result);
    }
}
