/*
 * Lists the current region's outlet collections: fetchData requests them through
 * CollectionRepository, passes the items to the query listener, stores the whole CollectionsResult
 * and then notifies an OnCollectionsLoadedListener with the page number. Binding loads the image
 * through a RequestManager created lazily on first use, writes the name and a pluralised count,
 * and forwards row clicks with the Collection to the shared item click listener. The loaded
 * listener defaults to a no-op, so callers may set it or not.
 */
package id.paprika.paprika.adapter.query;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Collection;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.CollectionsResult;
import id.paprika.paprika.api.repository.CollectionRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CollectionsAdapter extends PaprikaApiRecyclerAdapter {
    private RequestManager requestManager;
    /**
     * Set through setListener; getListener replaces null with a no-op so the success path can call
     * onLoaded without checking.
     */
    private OnCollectionsLoadedListener listener;
    /**
     * Most recent CollectionsResult from a successful fetch, written after the items are
     * delivered.
     */
    private CollectionsResult result;

    /**
     * Only subclasses can construct it, and they reach the base adapter with a null context.
     */
    protected CollectionsAdapter() {
        super(null);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface item, int position) {
        bindCollection(viewHolder, (Collection) item, position);
    }

    @Override
    public void fetchData(final int page, int pageSize, final OnQueryFinishListener listener) {
        CollectionRepository collectionRepository = PaprikaApi.getRepository(CollectionRepository.class);
        String currentRegion = Region.getCurrentRegion(getContext());
        // The type argument is always "outlet", and page and pageSize are not sent.
        Call<CollectionsResult> call = collectionRepository.getCollections(currentRegion, "outlet");
        calls.add(call);
        call.enqueue(new ApiCallback<CollectionsResult, List<Collection>>() {
            @Override
            public void onSuccess(Call<CollectionsResult> call, Response<CollectionsResult> response, CollectionsResult obj, List<Collection> items) {
                handleCollections(call, response, obj, items);
            }

            // Order: the items go to the query listener first, then the result is stored, then the
            // loaded listener receives the page and the full result, so the loaded callback runs
            // only after listener.success has returned.
            public void handleCollections(final Call<CollectionsResult> call, final Response<CollectionsResult> response, final CollectionsResult obj, final List<Collection> items) {
                listener.success(items);
                CollectionsAdapter.this.setResult(obj);
                CollectionsAdapter.this.getListener().onLoaded(page, obj);
            }

            @Override
            public void onNoContent(Call<CollectionsResult> call, Response<CollectionsResult> response) {
                // No-content responses leave result untouched and do not call the loaded listener.
                listener.success(null);
            }

            @Override
            public void onFailure(Call<CollectionsResult> call, ApiError error) {
                listener.failed(error);
            }

            @Override
            public void onFailed(Call<CollectionsResult> call, Throwable t) {
                listener.failed(t, false);
            }

            @Override
            public void onCanceled(Call<CollectionsResult> call, Throwable t) {
                super.onCanceled(call, t);
                listener.failed(t, true);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CollectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false));
    }

    public void bindCollection(ItemViewHolder viewHolder, final Collection collection, int position) {
        // While the host activity finishes, the row's views are not rebound at all, but the click
        // listener below is still replaced.
        if (getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isFinishing()) {
            // Cannot load image anymore, ignore
        } else {
            // Created on the first bind from the adapter context and reused for all later rows.
            if (requestManager == null) {
                requestManager = Glide.with(getContext());
            }
            ((CollectionViewHolder) viewHolder).bind(collection, requestManager);
        }
        viewHolder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemClickListener().onItemClick(collection);
            }
        });
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {

    }

    protected class CollectionViewHolder extends ItemViewHolder {
        @BindView(R.id.collection_image)
        ImageView imageView;
        @BindView(R.id.collection_name)
        TextView nameView;
        @BindView(R.id.collection_count)
        TextView countView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Image URL, name and count come straight from the Collection; the count text is the
         * number, a space and the plural form for that number.
         */
        public void bind(Collection collection, RequestManager requestManager) {
            requestManager.load(collection.getImageUrl()).into(imageView);
            nameView.setText(collection.getName());
            int count = collection.getItemsCount();
            // Any type other than "outlet" uses the offer plural; for a type of "outlet" with 3
            // items the text is "3 " followed by the outlet plural resource for quantity 3.
            if (collection.getType().equals("outlet")) {
                countView.setText(count + " " +
                        CollectionsAdapter.this.getContext().getResources().getQuantityString(R.plurals.outlet, count));
            } else {
                countView.setText(count + " " +
                        CollectionsAdapter.this.getContext().getResources().getQuantityString(R.plurals.offer, count));
            }
        }
    }

    /**
     * Installs and keeps a no-op listener on the first call when none was set, so the result is
     * never null.
     */
    public OnCollectionsLoadedListener getListener() {
        if (listener == null) {
            setListener(new OnCollectionsLoadedListener() {
                @Override
                public void onLoaded(int page, CollectionsResult result) {

                }
            });
        }
        return listener;
    }

    public void setListener(OnCollectionsLoadedListener listener) {
        this.listener = listener;
    }

    public void setResult(CollectionsResult result) {
        this.result = result;
    }

    public interface OnCollectionsLoadedListener {
        void onLoaded(int page, CollectionsResult result);
    }
}
