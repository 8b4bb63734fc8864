/*
 * Loads pages of banners from BannerRepository using the shared RequestFilter. Results reach the
 * list through a message handler rather than straight from the network callback. fetchData builds
 * the call and packs each callback outcome into a Message with a numeric code and a Bundle.
 * ResultHandler.processMessage unpacks it, stores the returned token on the filter, notifies any
 * filter listener and reports to the OnQueryFinishListener. The header row is an
 * InfoCollectionView holding a horizontal BannerHeaderAdapter. OfferHeaderView owns that adapter,
 * so its scroll position and impressions outlive recycled holders.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.BannerRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.LastItemSpacingDecoration;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.InfoCollectionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannersAdapter extends BaseBannersAdapter {
    /**
     * When true, a request for page 1 clears the filter token, so the first page starts without
     * the token left by an earlier result; later pages still send the stored token.
     */
    protected boolean resetToken = true;
    /**
     * Only decides whether the empty view offers a reset-filter link.
     */
    protected boolean filterActive = false;
    /**
     * When true, each successful response triggers postBanners with the same filter, page size and
     * page.
     */
    protected boolean sendFilterOnSuccess;

    /**
     * One handler per adapter holding a single listener, so replies from every fetch go to
     * whichever listener the latest fetchData set.
     */
    protected ResultHandler resultHandler = new ResultHandler(this);

    public BannersAdapter(Context context, RequestManager requestManager, RequestFilter requestFilter) {
        super(context, requestManager, requestFilter);
    }

    public void setFilterActive(boolean filterActive) {
        this.filterActive = filterActive;
    }

    public boolean isFilterActive() {
        return filterActive;
    }

    @Override
    public void fetchData(final int page, final int perPage, final PaprikaApiRecyclerAdapter.OnQueryFinishListener finishListener) {
        // The base page-1 setup runs before the request goes out: impression tracking is re-armed
        // and the scroll listener attached.
        super.fetchData(page, perPage, finishListener);

        final BannerRepository bannerRepository = PaprikaApi.getRepository(BannerRepository.class);

        // Example: page 1 with resetToken true sends a null token; page 2 sends the token that
        // processMessage stored from page 1's result.
        if (page == 1 && resetToken) {
            requestFilter.setToken(null);
        }

        Call<BannerResult> call = bannerRepository.getBannersWithFilter
                (
                        Region.getCurrentRegion(getContext()),
                        requestFilter.getQuery(),
                        requestFilter.getCategoryId(),
                        requestFilter.getSort().getValue(),
                        requestFilter.getLng(),
                        requestFilter.getLat(),
                        requestFilter.getToken(),
                        requestFilter.getRequestFilter(),
                        perPage,
                        page
                );

        // Set before enqueue so the handler already holds this listener when the reply message is
        // processed.
        getResultHandler().setListener(finishListener);

        call.enqueue(new ApiCallback<BannerResult, List<Banner>>() {

            @Override
            public void onSuccess(Call<BannerResult> call, Response<BannerResult> response, BannerResult result, List<Banner> data) {
                handleSuccess(call, response, result, data);
            }

            @Override
            public void onFailed(Call<BannerResult> call, Throwable t) {
                // Code 0 with isCanceled false; onCanceled uses the same code with true, so the
                // listener can tell a failure from a cancel.
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("throwable", t);
                bundle.putBoolean("isCanceled", false);
                message.setData(bundle);

                resultHandler.sendMessage(message);
            }

            // Copies data into an ArrayList because a Bundle stores Parcelable lists only in that
            // type, and records the page with the result.
            public void handleSuccess(Call<BannerResult> call, Response<BannerResult> response, BannerResult result, List<Banner> data) {
                Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putParcelable("bannerResult", result);
                bundle.putParcelableArrayList("banners", new ArrayList<Banner>(data));
                bundle.putInt("page", page);
                message.setData(bundle);

                resultHandler.sendMessage(message);

                // The post is sent only after the success message has been queued, and enqueue
                // does not block, so the list update never waits on it.
                if (sendFilterOnSuccess) {
                    postBanners(perPage, page);
                }
            }

            @Override
            public void onNoContent(Call<BannerResult> call, Response<BannerResult> response) {
                // Code 3 carries no data; processMessage turns it into success(null).
                resultHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(Call<BannerResult> call, ApiError error) {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putParcelable("error", error);
                message.setData(bundle);

                resultHandler.sendMessage(message);
            }

            @Override
            public void onCanceled(Call<BannerResult> call, Throwable t) {
                // super.onCanceled runs first, then the cancel is reported through code 0 with
                // isCanceled set to true.
                super.onCanceled(call, t);
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("throwable", t);
                bundle.putBoolean("isCanceled", true);
                message.setData(bundle);

                resultHandler.sendMessage(message);
            }

        });
    }

    public ResultHandler getResultHandler() {
        return resultHandler;
    }

    /**
     * Stores the new header result and re-binds only adapter position 0 instead of the whole list.
     */
    public void updateHeader(BannerResult bannerResult) {
        setHeaderObject(bannerResult);
        notifyItemChanged(0);
    }

    /**
     * Re-sends the same query parameters fetchData used, including whatever token the filter holds
     * when this runs.
     */
    private void postBanners(int perPage, int page) {
        BannerRepository repository = PaprikaApi.getRepository(BannerRepository.class);

        repository.postBannersWithFilter(
                Region.getCurrentRegion(getContext()),
                requestFilter.getQuery(),
                requestFilter.getCategoryId(),
                requestFilter.getSort().getValue(),
                requestFilter.getLng(),
                requestFilter.getLat(),
                requestFilter.getToken(),
                requestFilter.getRequestFilter(),
                perPage,
                page).enqueue(new Callback<Result<StatusResponse>>() {
            @Override
            public void onResponse(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<StatusResponse>> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {
        emptyView.setIcon(R.drawable.empty_promo_icon);
        emptyView.setHeader(getContext().getString(R.string.no_available_offers));
        emptyView.setMessage(getContext().getString(R.string.no_available_offers_msg));
        // The reset link appears only while a filter is active; its clicks go to the base
        // adapter's empty-click listener.
        if (filterActive) {
            emptyView.setLink(getContext().getString(R.string.reset_filter));
            emptyView.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEmptyClickListener().onEmptyClick();
                }
            });
        }
    }

    /**
     * Receives the Messages built in fetchData on its own thread and turns each one into a call on
     * the current listener.
     */
    public static class ResultHandler extends PausableHandler {
        private PaprikaApiRecyclerAdapter.OnQueryFinishListener<Banner> listener;
        private BannersAdapter adapter;

        ResultHandler(BannersAdapter bannersAdapter) {
            this.adapter = bannersAdapter;
        }

        public void setListener(PaprikaApiRecyclerAdapter.OnQueryFinishListener<Banner> listener) {
            this.listener = listener;
        }

        @Override
        protected boolean shouldQueue(Message message) {
            return true;
        }

        // Message codes: 0 failure or cancel, 1 API error, 2 success, 3 no content
        @Override
        protected void processMessage(Message message) {
            // When no adapter is set, messages are dropped without any listener call.
            if (adapter != null) {
                switch (message.what) {
                    case 2: {
                        Bundle bundle = message.getData();
                        ArrayList<Banner> banners = bundle.getParcelableArrayList("banners");
                        BannerResult result = bundle.getParcelable("bannerResult");

                        // The token saved here is what fetchData sends with the following page
                        // request.
                        adapter.requestFilter.setToken(result.getToken());

                        // The filter listener is optional; when set, it receives the header,
                        // filters and sorts of each successful page.
                        if (adapter.filterListener != null) {
                            adapter.filterListener.onFiltersChanged(result.getHeader(), result.getFilters(), result.getSorts());
                        }

                        listener.success(banners);
                        break;
                    }
                    case 1:
                        listener.failed((ApiError) message.getData().getParcelable("error"));
                        break;
                    case 0:
                        listener.failed((Throwable) message.getData().getSerializable("throwable"), message.getData().getBoolean("isCanceled"));
                        break;
                    case 3:
                        // No content is reported as success with a null list, not as a failure.
                        listener.success(null);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Header row holder: nearbyView is bound by annotation, while an InfoCollectionView is added
     * to the root in code, so the inflated root must be a LinearLayout.
     */
    public static class OfferHeaderWithNearbyViewHolder extends ItemViewHolder {
        @BindView(R.id.banners_nearby_container)
        protected View nearbyView;

        protected InfoCollectionView infoCollection;
        protected RecyclerView recyclerView;
        RecyclerView.ItemDecoration spacingDecoration;
        private RecyclerView.OnScrollListener scrollListener;

        protected OfferHeaderWithNearbyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            infoCollection = new InfoCollectionView(itemView.getContext());
            ((LinearLayout) getView()).addView(infoCollection);

            infoCollection.setPadding(0, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_8),
                    0, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_8));

            recyclerView = infoCollection.recyclerView;
            spacingDecoration = new LastItemSpacingDecoration(16, itemView.getContext());

            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setNestedScrollingEnabled(false);
            // Removing before adding keeps this decoration on the list at most once.
            recyclerView.removeItemDecoration(spacingDecoration);
            recyclerView.addItemDecoration(spacingDecoration);
        }

        public void bind(Context context, Object data, final BannerHeaderAdapter headerAdapter, final BannerClickListener clickListener) {
            // Shows the collection only for a BannerResult with a header and at least one banner;
            // anything else, including null, hides it with GONE.
            if (data instanceof BannerResult && ((BannerResult) data).getHeader() != null && ((BannerResult) data).getData() != null && !((BannerResult) data).getData().isEmpty()) {
                infoCollection.setVisibility(View.VISIBLE);

                final BannerResult bannerResult = (BannerResult) data;
                headerAdapter.setBanners(bannerResult.getData());

                // A null title leaves whatever title the view already shows.
                if (bannerResult.getHeader().getTitle() != null) {
                    infoCollection.setTitle(bannerResult.getHeader().getTitle());
                }

                if (bannerResult.getHeader().getDescription() != null) {
                    infoCollection.setDescription(bannerResult.getHeader().getDescription());
                } else {
                    // Without a description the description area is switched off instead of being
                    // given a null text.
                    infoCollection.setShowDescription(false);
                }

                infoCollection.setBadgeCount(bannerResult.getHeader().getBadge());

                recyclerView.setAdapter(headerAdapter);
                // Restores the horizontal position saved in the shared header adapter, then swaps
                // out the previous scroll listener so repeated binds don't stack listeners.
                headerAdapter.restoreScrollState(recyclerView);
                recyclerView.removeOnScrollListener(scrollListener);
                scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Saves the layout state on every scroll so a later bind can restore it.
                        headerAdapter.setLayoutState(recyclerView.getLayoutManager().onSaveInstanceState());
                    }
                };
                recyclerView.addOnScrollListener(scrollListener);

                // Header items are cast to Banner and forwarded to the BannerClickListener passed
                // to bind.
                headerAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PaprikaObjectInterface object) {
                        onBannerClick((Banner) object);
                    }

                    public void onBannerClick(Banner banner) {
                        clickListener.onBannerClick(banner);
                    }
                });

                infoCollection.setOnMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The more button passes the Header of the result captured at this bind.
                        clickListener.onHeaderMoreClick(bannerResult.getHeader());
                    }
                });

                // Loads the header adapter's objects only after its adapter, scroll state and
                // click listeners are in place.
                headerAdapter.loadObjects();
            } else {
                infoCollection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header provider for the list: it keeps one BannerHeaderAdapter for its whole life. Every
     * header holder it binds therefore shares that adapter's banners, scroll state and
     * impressions.
     */
    public static class OfferHeaderView implements ImpressionTrackingAdapter.ImpressionTracker, PaprikaApiRecyclerAdapter.HeaderView {

        private BannerClickListener bannerListener;
        private Context context;
        private BannerHeaderAdapter adapter;
        private View.OnClickListener moreClickListener;

        public OfferHeaderView(Context context, RequestManager requestManager, BannerClickListener bannerListener, View.OnClickListener moreClickListener) {
            this.bannerListener = bannerListener;
            this.context = context;
            adapter = new BannerHeaderAdapter(context, requestManager, new ArrayList<Banner>());

            this.moreClickListener = moreClickListener;
        }

        @Override
        public ItemViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new OfferHeaderWithNearbyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_header_with_nearby, parent, false));
        }

        /**
         * Binds the content first, then wires the nearby container to the more-click listener
         * given to the constructor.
         */
        @Override
        public void onBindHeaderViewHolder(ItemViewHolder holder, Object data, int layoutState) {
            ((OfferHeaderWithNearbyViewHolder) holder).bind(context, data, adapter, bannerListener);
            ((OfferHeaderWithNearbyViewHolder) holder).nearbyView.setOnClickListener(moreClickListener);
        }

        /**
         * Impression calls delegate to the shared header adapter; BaseBannersAdapter switches
         * tracking on only while the header row is completely visible.
         */
        @Override
        public void setTrackingEnabled(boolean enable) {
            adapter.setTrackingEnabled(enable);
        }

        @Override
        public Set<String> getImpressionIds() {
            return adapter.getImpressionIds();
        }

        @Override
        public void recordVisibleImpressions() {
            adapter.recordVisibleImpressions();
        }
    }

}
