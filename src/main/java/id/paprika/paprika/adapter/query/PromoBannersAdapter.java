/*
 * Loads promo banners page by page, using the query, category, sort, coordinates, token and extra
 * filter held in requestFilter. BannerHandler, a PausableHandler whose shouldQueue returns true
 * for every message, later delivers each result by its what code: 0 for failure or cancel, 1 for
 * an API error, 2 for banners loaded and 3 for no content. A loaded page stores its token back
 * into the filter and may notify filterListener. When postOnLoad is set, a matching POST whose
 * response is ignored follows each loaded page.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.BannerRepository;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Banner list driven by requestFilter; network results are not handed to the listener directly but
 * posted as Messages to a BannerHandler.
 */
public class PromoBannersAdapter extends BaseBannersAdapter {
    /**
     * When true, page 1 clears the token, so a refresh sends no token left from earlier pages.
     */
    protected boolean resetTokenOnRefresh = true;
    /**
     * Defaults to false. When set, each loaded page triggers postBanners with the same limit and
     * page.
     */
    protected boolean postOnLoad;
    /**
     * Created with the adapter and reused across fetches; its listener is replaced on every
     * fetchData.
     */
    protected BannerHandler handler = new BannerHandler(this);
    /**
     * When true, the empty view gets no search link.
     */
    protected boolean hideLink = false;

    public PromoBannersAdapter(Context context, RequestManager imageLoader, RequestFilter requestFilter) {
        super(context, imageLoader, requestFilter);
    }

    public void setHideLink(boolean hideLink) {
        this.hideLink = hideLink;
    }

    @Override
    public void fetchData(final int page, final int limit, final OnQueryFinishListener listener) {
        super.fetchData(page, limit, listener);
        BannerRepository bannerRepository = PaprikaApi.getRepository(BannerRepository.class);

        // Pages start at 1 here. Only the first page drops the token; later pages send the token
        // stored from the previous page's result.
        if (page == 1 && resetTokenOnRefresh) {
            requestFilter.setToken(null);
        }

        Call<BannerResult> bannerResultCall = bannerRepository.getBannersWithFilter(Region.getCurrentRegion(getContext()), requestFilter.getQuery(),
                requestFilter.getCategoryId(), requestFilter.getSort().getValue(), requestFilter.getLng(), requestFilter.getLat(),
                requestFilter.getToken(),
                requestFilter.getRequestFilter(), limit, page);

        // The handler holds a single listener, and each fetchData replaces it before its request
        // is enqueued.
        getHandler().setListener(listener);

        bannerResultCall.enqueue(new ApiCallback<BannerResult, List<Banner>>() {
            @Override
            public void onSuccess(Call<BannerResult> call, Response<BannerResult> response, BannerResult result, List<Banner> retrievedData) {
                addBanners(call, response, result, retrievedData);
            }

            @Override
            public void onFailed(Call<BannerResult> call, Throwable t) {
                // Code 0 with isCanceled false; the Throwable travels in the Bundle as a
                // Serializable.
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("throwable", t);
                bundle.putBoolean("isCanceled", false);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onNoContent(Call<BannerResult> call, Response<BannerResult> response) {
                // Code 3 carries no data, and the handler turns it into a null success.
                handler.sendEmptyMessage(3);
            }

            public void addBanners(Call<BannerResult> call, Response<BannerResult> response, BannerResult result, List<Banner> banners) {
                Message message = new Message();
                // Code 2 carries the whole result, for its token, header, filters and sorts. The
                // banners are copied into an ArrayList of Parcelable, as putParcelableArrayList
                // requires.
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putParcelable("bannerResult", result);
                bundle.putParcelableArrayList("banners", new ArrayList<Parcelable>(banners));
                bundle.putInt("page", page);
                message.setData(bundle);
                handler.sendMessage(message);

                if (postOnLoad) {
                    // Sent with the token in requestFilter now; this result's token is stored only
                    // when message 2 is processed, so it can be the older one.
                    postBanners(limit, page);
                }
            }

            @Override
            public void onFailure(Call<BannerResult> call, ApiError error) {
                Message message = new Message();
                // Code 1; the ApiError travels as a Parcelable.
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putParcelable("error", error);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onCanceled(Call<BannerResult> call, Throwable t) {
                // super runs first for the callback's own cancel handling; then code 0 is sent
                // with isCanceled true.
                super.onCanceled(call, t);
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("throwable", t);
                bundle.putBoolean("isCanceled", true);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }

    public BannerHandler getHandler() {
        return handler;
    }

    /**
     * Sends the banner query again as a POST, using the filter's current values. Both response
     * callbacks are empty, so its outcome never reaches the adapter or the listener.
     */
    private void postBanners(int limit, int page) {
        BannerRepository bannerRepository = PaprikaApi.getRepository(BannerRepository.class);
        Call<Result<StatusResponse>> postCall = bannerRepository.postBannersWithFilter(Region.getCurrentRegion(getContext()), requestFilter.getQuery(),
            requestFilter.getCategoryId(), requestFilter.getSort().getValue(), requestFilter.getLng(), requestFilter.getLat(),
                requestFilter.getToken(),
                requestFilter.getRequestFilter(), limit, page);
        postCall.enqueue(new Callback<Result<StatusResponse>>() {
            @Override
            public void onResponse(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<StatusResponse>> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {

        // super is not called here. The icon, header, message and optional link are all set
        // directly.
        emptyViewHolder.setIcon(R.drawable.empty_promo_icon);
        emptyViewHolder.setHeader(getContext().getString(R.string.no_nearby_offers));
        emptyViewHolder.setMessage(getContext().getString(R.string.no_nearby_offers_msg));
        if (!hideLink) {
            emptyViewHolder.setLink(getContext().getString(R.string.search_offer));
            emptyViewHolder.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEmptyClickListener().onEmptyClick();
                }
            });
        }
    }

    /**
     * As a static nested class it keeps no hidden adapter reference; the owner is passed in and
     * held explicitly.
     */
    public static class BannerHandler extends PausableHandler {
        private OnQueryFinishListener<Banner> listener;
        private PromoBannersAdapter owner;

        BannerHandler(PromoBannersAdapter owner) {
            super();
            this.owner = owner;
        }

        public void setListener(OnQueryFinishListener<Banner> listener) {
            this.listener = listener;
        }

        @Override
        protected boolean shouldQueue(Message message) {
            // Returning true for every message means no message is exempt from the handler's
            // queuing.
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            // Guards against a null owner passed at construction; nothing here assigns owner
            // later.
            if (owner == null) {
                return;
            }

            switch (message.what) {
                case 0: // failed or canceled
                    // listener is not null-checked, so setListener must run before any message is
                    // processed; fetchData does this for its own request.
                    listener.failed((Throwable) message.getData().getSerializable("throwable"), message.getData().getBoolean("isCanceled"));
                    break;
                case 1: // API error
                    listener.failed((ApiError) message.getData().getParcelable("error"));
                    break;
                case 2: // banners loaded
                    Bundle data = message.getData();
                    ArrayList<Banner> banners = data.getParcelableArrayList("banners");
                    BannerResult result = data.getParcelable("bannerResult");
                    // This page's token is stored on the owner's filter, so the next page's
                    // request continues from it. Page 1 clears it again when resetTokenOnRefresh
                    // is set.
                    owner.requestFilter.setToken(result.getToken());

                    // filterListener is optional. When set, it gets the header, filters and sorts
                    // from every loaded page, not just the first.
                    if (owner.filterListener != null) {
                        owner.filterListener.onFiltersChanged(result.getHeader(), result.getFilters(), result.getSorts());
                    }
                    // The banners reach the listener after the token and filters are updated, so a
                    // listener that fetches again at once already sends the new token.
                    listener.success(banners);
                    break;
                case 3: // no content
                    listener.success(null);
                    break;
            }
        }
    }
}
