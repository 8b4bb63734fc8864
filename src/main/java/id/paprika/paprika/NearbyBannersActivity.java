/*
 * Lists promo banners near the user in the filterable list screen provided by
 * ListWithFilterActivity. One PromoBannersAdapter is created on the first load and reused, with
 * the shared requestFilter pushed into it before each load. A refresh first checks whether the
 * chosen sort needs a location: if so it asks LocationFinder for one, stores lat/lng and loads on
 * the UI thread; otherwise it clears lat/lng and loads at once. On pause, banner ids tracked by
 * the adapter are saved as an impression and cleared once the save succeeds, and on destroy the
 * adapter's pending calls are cancelled.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.PromoBannersAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.base.ListWithFilterActivity;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.LocationFinder;
import id.paprika.paprika.service.Analytics;

import java.util.List;

public class NearbyBannersActivity extends ListWithFilterActivity {

    /**
     * Null until the first showItems call, then kept for the life of the activity.
     */
    PromoBannersAdapter adapter;
    /**
     * True from onCreate until the first successful load; reloadOnResume uses it to choose between
     * reloading results and a full loadData.
     */
    protected boolean initialLoad;

    public NearbyBannersActivity() {
        // Starts with the nearby filter; refreshes and loads read and change this same object.
        requestFilter = RequestFilter.newNearbyFilter();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NearbyBannersActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLoad = true;
        // Adds 8dp of top padding above the first banner.
        itemsList.setPadding(0, (int) DisplayUtils.dpToPx(8, this), 0, 0);
    }

    /**
     * Creates and wires the adapter only once; every call then reattaches it and pushes the
     * current filter, the hide-link flag and infinite loading. It does not load by itself, so
     * loadResults calls loadObjects afterwards.
     */
    private void showItems() {
        if (adapter == null) {
            adapter = new PromoBannersAdapter(this, Glide.with(this), requestFilter);
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Banner>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Banner> listItems) {
                    onContentLoaded();
                    initialLoad = false;
                }

                @Override
                public void onFailure(Throwable e, boolean cached) {
                    // onContentRefreshed runs only when no cached items were displayed; with
                    // cached items showing, the failure does not call it.
                    if (!cached) {
                        onContentRefreshed();
                    }
                }
            });
            adapter.setFilterListener(new BaseQueryAdapter.HeaderFilterListener() {
                @Override
                public void onFiltersChanged(Header header, List<Filter> filters, List<Sort> sorts) {
                    applyMetadata(header, filters, sorts);
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface item) {
                    openBanner((Banner) item);
                }

                public void openBanner(Banner banner) {
                    ShowBannerActivity.startWithBanner(NearbyBannersActivity.this, banner, getString(R.string.track_property_show_offer_source_nearby_offers));
                }
            });
            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    onRefresh();
                }
            });
            adapter.setEmptyClickListener(new PaprikaApiRecyclerAdapter.OnEmptyClickListener() {
                @Override
                public void onEmptyClick() {
                    SearchBannerActivity.start(NearbyBannersActivity.this);
                }
            });
        }
        itemsList.setAdapter(adapter);
        adapter.setRequestFilter(requestFilter);
        // The link is hidden whenever a filter is applied.
        adapter.setHideLink(isFilterApplied());
        adapter.setInfiniteLoadTo(itemsList);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.nearby_offers);
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_nearby_offers);
    }

    @Override
    protected String getAnalyticsSource() {
        return getString(R.string.track_property_activate_location_source_nearby_offers);
    }

    @Override
    protected String getCategoryName() {
        return null;
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_filter_source_nearby_offers);
    }

    @Override
    public void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    protected void loadResults() {
        showItems();
        // showItems runs first so the adapter exists and carries the current filter before loading
        // starts.
        adapter.loadObjects();
    }

    @Override
    protected void reloadOnResume() {
        // After a first successful load the adapter is reloaded with the current filter; before
        // that, or with no adapter, the superclass loadData(true) path runs instead.
        if (adapter != null && !initialLoad) {
            loadResults();
        } else {
            loadData(true);
        }
    }

    @Override
    public void initLayout() {
        Analytics.logEvent(getString(R.string.track_screen_nearby_offers), getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshOnResume gates the save; ids are cleared only in the success callback, so ids
        // from a failed save stay and are sent with the next pause.
        if (adapter != null && refreshOnResume) {
            BannerImpression bannerImpression = new BannerImpression(getString(R.string.impression_banners_nearby), adapter.getTrackedIds());
            BannerImpression.saveImpression(bannerImpression,  new BannerImpression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    adapter.clearTrackedIds();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getRightButton().setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        // For example, a sort that needs a location waits for LocationFinder, while any other sort
        // loads right away without coordinates.
        if (requestFilter.getSort().isNeedLocation()) {
            LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
                @Override
                public void onLocation(final Location location) {
                    // The result is dropped if the activity is finishing; otherwise filter and
                    // view updates are posted to the UI thread, whatever thread the callback
                    // arrives on.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (location != null) {
                                    requestFilter.setLat(location.getLatitude());
                                    requestFilter.setLng(location.getLongitude());
                                    loadResults();
                                } else {
                                    // With no location, loading is skipped and the right button is
                                    // hidden while the location refresh view is shown.
                                    getRightButton().setVisibility(View.GONE);
                                    showLocationRefreshView();
                                }
                            }
                        });
                    }
                }
            };
            boolean requested = new LocationFinder().start(this, locationCallback);
            // When LocationFinder reports that no request was made, the permission view replaces
            // the list and nothing loads.
            if (!requested) {
                getRightButton().setVisibility(View.GONE);
                showLocationPermissionView();
            }
        } else {
            // Clears coordinates so a sort without location does not send ones left over from an
            // earlier refresh.
            requestFilter.setLng(null);
            requestFilter.setLat(null);
            loadResults();
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Stops outstanding requests before the activity is torn down.
            adapter.cancelCalls();
        }
        super.onDestroy();
    }
}
