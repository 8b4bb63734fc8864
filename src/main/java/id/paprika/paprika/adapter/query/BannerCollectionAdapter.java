/*
 * Loads one banner collection page by page from CollectionRepository for the current region and
 * unwraps each BannerCollectionItem into its Banner for the paging listener. Each successful
 * response is first passed whole to BannerCollectionListener, and then the banner list goes to the
 * listener. Each request is added to calls. An empty response counts as success with null, and
 * transport failures are reported with a flag that tells cancellation apart from other failures.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerCollectionItem;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.BannerCollectionItemResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.CollectionRepository;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BannerCollectionAdapter extends BaseBannersAdapter {

    /**
     * Receives each successful page's full result object, before the banners reach the listener.
     */
    BannerCollectionListener resultListener;
    String collectionId;

    public BannerCollectionAdapter(Context context, RequestManager requestManager, String collectionId, BannerCollectionListener
            resultListener) {
        super(context, requestManager, null);
        this.collectionId = collectionId;
        this.resultListener = resultListener;
    }

    @Override
    public void fetchData(int offset, final int limit, final OnQueryFinishListener listener) {
        // The base fetchData runs before the request is built.
        super.fetchData(offset, limit, listener);
        String region = Region.getCurrentRegion(getContext());
        // Sends limit and offset unchanged, together with the collection id and the region read at
        // call time.
        final Call<BannerCollectionItemResult> call = PaprikaApi.getRepository(CollectionRepository.class).getBannerCollections(collectionId, region, limit, offset);
        calls.add(call);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object payload) {
                // The payload is treated as the page's list of BannerCollectionItem, and the
                // result as a BannerCollectionItemResult.
                handleSuccess(call, response, (BannerCollectionItemResult) result, (List) payload);
            }

            public void handleSuccess(Call<BannerCollectionItemResult> call, Response<BannerCollectionItemResult> response, BannerCollectionItemResult result, List<BannerCollectionItem> bannerCollectionItems) {
                List<Banner> banners = new ArrayList<>();
                for (BannerCollectionItem item : bannerCollectionItems) {
                    banners.add(item.getBanner());
                }
                // Called before listener.success, so it sees the result before the adapter
                // receives the banners.
                resultListener.onResult(result);
                listener.success(banners);
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // No content counts as success with a null list, not as a failure.
                listener.success(null);
            }

            @Override
            public void onFailure(Call call, ApiError error) {
                listener.failed(error);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                // The boolean tells the listener whether the failure was a cancellation; here it
                // was not.
                listener.failed(t, false);
            }

            @Override
            public void onCanceled(Call call, Throwable t) {
                listener.failed(t, true);
            }
        });
    }

    /**
     * The error view is left as its default.
     */
    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    protected void onBindEmptyViewHolder(final EmptyView holder) {
        // The empty view only gets the promo icon; its header and message are not changed here.
        holder.setIcon(R.drawable.empty_promo_icon);
    }

    public interface BannerCollectionListener {
        void onResult(BannerCollectionItemResult result);
    }
}
