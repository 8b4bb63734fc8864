/*
 * Shows the main offers list in a pull-to-refresh RecyclerView, with a personalized-offers header
 * on top. A refresh builds the BannersAdapter once and requests the personalized header through
 * BannerRepository while the adapter's result handler is paused. It then lets the adapter load the
 * main list. The shared RequestFilter takes the token from each header reply for use in later
 * requests. onResume chooses between a refresh that shows the spinner and a quiet reload,
 * depending on whether the region has changed. onPause stores the tracked banner ids of both the
 * list and the header as impressions.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BannersAdapter;
import id.paprika.paprika.adapter.query.BaseBannersAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Badge;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.BannerRepository;
import id.paprika.paprika.base.ToolbarFragment;
import id.paprika.paprika.helper.ObjectCloner;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ListBannerFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.banners_list)
    protected RecyclerView bannersList;

    /**
     * Built lazily in setupBannerList and kept across refreshes, so its listeners are attached
     * only once.
     */
    BannersAdapter adapter;
    /**
     * Scroll state of the layout manager, captured in onSaveInstanceState and reapplied in
     * onResume before reloading.
     */
    Parcelable listState;
    BannersAdapter.OfferHeaderView headerAdapter;
    /**
     * Shared by the list adapter, the header request and the personalized-offers screen. Its token
     * header is cleared before each header request and set again from the reply.
     */
    RequestFilter filter;
    private String source;
    /**
     * True after creation and whenever onResume sees a different region. onResume consumes it to
     * pick onRefresh over refreshContent.
     */
    private boolean needsRefresh;
    /**
     * Holds the getRegion value from onCreate or from the last resume that detected a change.
     */
    private String lastSource;
    private boolean appBarExpanded = true;
    AppBarLayout.OnOffsetChangedListener appBarListener;

    /**
     * onCreate reads "source" back from these arguments, so the fragment must be created with a
     * bundle like this one.
     */
    public static ListBannerFragment newInstance(String source) {
        Bundle args = new Bundle();
        args.putString("source", source);
        ListBannerFragment fragment = new ListBannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needsRefresh = true;
        // Recorded here so that the first onResume sees the same region and relies on needsRefresh
        // already being true.
        lastSource = getRegion();
        filter = RequestFilter.newBannerFilter();
        source = getArguments().getString("source");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_banner, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in the unbinder field of ToolbarFragment so the view bindings can be released
        // later.
        unbinder = ButterKnife.bind(this, view);

        appBarListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarExpanded = (verticalOffset == 0);
            }
        };

        bannersList.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4
        );
        // Converts 24dp to pixels for the screen density, for example 72 px at density 3.0. This
        // value is the spinner's resting offset from the top.
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        swipeRefreshLayout.setProgressViewOffset(false, 0, actionBarHeight);
    }

    /**
     * The adapter and its listeners are created only on the first call. Rebinding to the list, the
     * filter, setFilterActive(false) and infinite loading are applied on every call, so each
     * refresh reapplies the current filter.
     */
    private void setupBannerList() {
        if (adapter == null) {
            adapter = new BannersAdapter(getContext(), Glide.with(this), null);
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Banner>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Banner> objects) {
                    // Load callbacks can arrive after the fragment has left its activity. The
                    // check skips touching the spinner and badges in that case.
                    if (isAdded()) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A successful list load counts as the user seeing the promos, so the
                        // promo badge is reset.
                        clearPromoBadge();
                    }
                }

                @Override
                public void onFailure(Throwable e, boolean fromCache) {
                    // A failure served from cache leaves the spinner running. Only failures that
                    // did not come from cache stop it.
                    if (!fromCache && isAdded()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    showBanner((Banner) object);
                }

                public void showBanner(Banner banner) {
                    ShowBannerActivity.startWithBanner(getContext(), banner, getString(R.string.track_property_show_offer_source_list_offers));
                }
            });
            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    onRefresh();
                }
            });
        }
        bannersList.setAdapter(adapter);
        adapter.setRequestFilter(filter);
        adapter.setFilterActive(false);
        adapter.setInfiniteLoadTo(bannersList);
    }

    /**
     * Reuses the existing header view unless the adapter has no header or none has been built.
     * Clicks on header banners are tracked with the personalized-offers source, and "more" opens
     * ListPersonalizedBannersActivity with the header title and the filter passed through
     * ObjectCloner.copy.
     */
    private void setupHeader() {
        if (!adapter.hasHeader() || headerAdapter == null) {
            headerAdapter = new BannersAdapter.OfferHeaderView(getContext(), Glide.with(this), new BaseBannersAdapter.BannerClickListener() {
                @Override
                public void onBannerClick(Banner banner) {
                    ShowBannerActivity.startWithBanner(getContext(), banner, getString(R.string.track_property_show_offer_source_personalized_offers));
                }

                @Override
                public void onHeaderMoreClick(Header header) {
                    ListPersonalizedBannersActivity.start(getContext(), header.getTitle(), ObjectCloner.copy(filter));
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NearbyBannersActivity.start(getContext());
                }
            });
        }
        adapter.setHeaderView(headerAdapter);
    }

    /**
     * Requests the personalized header for the current region, using a personalized variant of the
     * shared filter. The adapter's result handler is released when the call ends.
     */
    protected void loadBanners() {
        if (!adapter.hasHeader()) {
            setupHeader();
        }
        BannerRepository repository = PaprikaApi.getRepository(BannerRepository.class);
        Call<BannerResult> call;

        // The token header is cleared before the personalized variant is derived. handleResult
        // sets it again from the reply's token.
        filter.setTokenHeader(null);
        RequestFilter personalizedFilter = ObjectCloner.copy(filter);
        personalizedFilter.setPersonalized(true);
        call = repository.getMyBannersWithFilter(
                Region.getCurrentRegion(getContext()),
                personalizedFilter.getQuery(),
                personalizedFilter.getCategoryId(),
                personalizedFilter.getSort().getValue(),
                personalizedFilter.getLng(),
                personalizedFilter.getLat(),
                personalizedFilter.getToken(),
                personalizedFilter.getRequestFilter(),
                10, 1
        );

        // The handler is paused before enqueueing, and every callback path below flushes it again.
        adapter.getResultHandler().pause();
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result responseBody, Object banners) {
                handleResult(call, response, (BannerResult) responseBody, (List) banners);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                adapter.getResultHandler().flushQueue();
            }

            @Override
            public void onNoContent(Call call, Response response) {
                adapter.getResultHandler().flushQueue();
            }

            @Override
            public void onFailure(Call call, ApiError error) {
                adapter.getResultHandler().flushQueue();
            }

            public void handleResult(Call<BannerResult> call, Response<BannerResult> response, BannerResult responseBody, List<Banner> banners) {
                // The reply's token is stored in the shared filter before the header is updated
                // and the paused results are released.
                filter.setTokenHeader(responseBody.getToken());
                // Checked again because the reply arrives later. This ensures a header exists
                // before updateHeader fills it from the reply.
                if (!adapter.hasHeader()) {
                    setupHeader();
                }
                adapter.updateHeader(responseBody);
                adapter.getResultHandler().flushQueue();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // swipeRefreshLayout is null until the views are bound, so a refresh requested before that
        // point, or while detached, does nothing.
        if (isAdded() && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            refreshContent();
        }
    }

    /**
     * Logs only when the fragment is both visible to the user and resumed. It is called from
     * setUserVisibleHint and from onResume so the event fires whichever of the two happens last.
     */
    public void trackScreen() {
        if (this.getUserVisibleHint() && this.isResumed()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Source", source);
            Analytics.logEventWithProperties(getString(R.string.track_screen_list_offers), properties, getAnalyticsType());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The analytics type is set to ALL before trackScreen so that this event is logged
            // with it.
            setAnalyticsType(Analytics.Type.ALL);
            trackScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();

        // A region change since the last check forces a full refresh with the spinner.
        if (!lastSource.equals(getRegion())) {
            lastSource = getRegion();
            needsRefresh = true;
        }

        if (listState != null) {
            bannersList.getLayoutManager().onRestoreInstanceState(listState);
        }

        // Example: on the first resume needsRefresh is true, so onRefresh runs and the flag drops
        // to false. A later resume in the same region goes to refreshContent without the spinner.
        if (needsRefresh) {
            needsRefresh = false;
            onRefresh();
        } else {
            refreshContent();
        }
    }

    @Override
    public void updateView() {
        super.updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setupBannerList must run first because loadBanners uses the adapter. loadBanners pauses the
     * result handler before loadObjects starts the list load.
     */
    private void refreshContent() {
        setupBannerList();
        loadBanners();
        adapter.loadObjects();
    }

    /**
     * Does nothing unless the available_promo badge count for the region is above 0. The edit
     * marks the last id as current and zeroes the count, and a successful save recalculates the
     * app icon badge.
     */
    public void clearPromoBadge() {
        if (Badge.getBadgeCount("available_promo", getRegion()) > 0) {
            Badge.editBadge("available_promo", getRegion(), new Badge.OnEditBadgeListener() {
                @Override
                public void edit(Badge badge) {
                    badge.setCurrentId(badge.getLastId());
                    badge.setBadge(0);
                }

                @Override
                public void success() {
                    PaprikaApi.setAccurateAppIconBadgeCount(getContext());
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is kept in a field rather than written into outState. onResume reuses it while
        // this fragment instance stays alive.
        listState = bannersList.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracked ids are cleared only after a save succeeds, so ids from a failed save remain for
        // the next pause.
        if (adapter != null) {
            BannerImpression.saveImpression(new BannerImpression(getString(R.string.impression_banners_main_tab), adapter.getTrackedIds()), new BannerImpression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    adapter.clearTrackedIds();
                }
            });

            // Header impressions are stored under their own name, and only when the header has
            // tracked ids.
            if (adapter.getHeaderTrackedIds() != null) {
                BannerImpression.saveImpression(new BannerImpression(getString(R.string.impression_banners_personalized), adapter.getHeaderTrackedIds()), new BannerImpression.OnSaveImpressionCallback() {
                    @Override
                    public void onSuccess() {
                        adapter.clearHeaderTracked();
                    }
                });
            }
        }
    }
}
