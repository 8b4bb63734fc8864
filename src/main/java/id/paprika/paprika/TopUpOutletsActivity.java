/*
 * Top-up outlet list that fixes its request filter to RequestFilter.newTopUpFilter, supplies a
 * TopUpOutletsAdapter, and overrides setupAdapter and onRefresh. When the current sort needs a
 * location, refreshing first fetches one and writes its coordinates into requestFilter before
 * loadResults; otherwise it clears the coordinates and loads at once. Each resume logs a screen
 * event. Each pause with refreshOnResume set saves the adapter's seen outlet ids as an Impression
 * and clears them once the save succeeds.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.QueryOutletsAdapter;
import id.paprika.paprika.adapter.query.TopUpOutletsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.helper.LocationFinder;
import id.paprika.paprika.service.Analytics;

import java.util.List;

public class TopUpOutletsActivity extends OutletListActivity {
    {
        // Instance initializer, so requestFilter is set before onCreate and before any adapter is
        // built from it.
        requestFilter = RequestFilter.newTopUpFilter();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, TopUpOutletsActivity.class);
        context.startActivity(starter);
    }

    public static void startClearTop(Context context) {
        Intent starter = new Intent(context, TopUpOutletsActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task, if one exists, and
        // finishes the activities above it instead of stacking a new copy.
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    protected QueryOutletsAdapter showItems() {
        return new TopUpOutletsAdapter(this, Glide.with(this), requestFilter);
    }

    @Override
    protected void updateToolbarTitle() {
        super.updateToolbarTitle();
        // Reached from the empty-state click when no filter is applied, so an empty unfiltered
        // list sends the user to outlet search.
        SearchOutletActivity.start(this);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.top_up_outlets);
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_top_up_outlets);
    }

    @Override
    protected String getAnalyticsSource() {
        return getString(R.string.track_property_activate_location_source_top_up_outlets);
    }

    @Override
    protected String getCategoryName() {
        return null;
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_filter_source_top_up_outlets);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the screen event is logged each time the activity returns to
        // the foreground, not only on creation.
        initLayout();

    }

    @Override
    public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_top_up_outlets), getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter null check covers a pause that happens before setupAdapter has ever run.
        if (adapter != null && refreshOnResume) {
            Impression.saveImpression(new Impression(getString(R.string.impression_outlets_top_up), adapter.getSeenOutletIds()), new Impression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    // The ids are cleared only when the save succeeds; a failed save does not
                    // clear them here.
                    adapter.clearSeenOutletIds();
                }
            });
        }
    }

    /**
     * Same wiring as OutletListActivity.setupAdapter, except that opening an outlet also passes
     * the "TopUpOutlets" source string to ShowOutletActivity.
     */
    @Override
    protected void setupAdapter() {
        if (adapter == null) {
            adapter = showItems();
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Outlet> objects) {
                    onContentLoaded();
                    pendingLoad = false;
                }

                @Override
                public void onFailure(Throwable t, boolean empty) {
                    if (!empty) {
                        onContentRefreshed();
                    }
                }
            });
            adapter.setFilterListener(new BaseQueryAdapter.HeaderFilterListener() {
                @Override
                public void onFiltersChanged(Header header, List<Filter> currentFilters, List<Sort> currentSorts) {
                    applyMetadata(header, currentFilters, currentSorts);
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    openOutlet((Outlet) object);
                }

                public void openOutlet(Outlet object) {
                    ShowOutletActivity.start(TopUpOutletsActivity.this, object, adapter.pause(), "TopUpOutlets");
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
                    if (adapter.isFiltered()) {
                        resetFilter();
                    } else {
                        updateToolbarTitle();
                    }
                }
            });
        }
        itemsList.setAdapter(adapter);
        adapter.setRequestFilter(requestFilter);
        adapter.setFiltered(isFilterApplied());
        adapter.setInfiniteLoadTo(itemsList);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // When the sort needs a location, loadResults is deferred until LocationFinder reports
        // back.
        if (requestFilter.getSort().isNeedLocation()) {
            LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
                @Override
                public void onLocation(final Location location) {
                    // Filter updates and view changes are posted to the UI thread, whichever
                    // thread delivers the location.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (location != null) {
                                requestFilter.setLat(location.getLatitude());
                                requestFilter.setLng(location.getLongitude());
                                loadResults();
                            } else {
                                // A null location shows the location refresh view instead of
                                // loading results.
                                showLocationRefreshView();
                            }
                        }
                    });
                }
            };
            LocationFinder locationFinder = new LocationFinder();
            // A false return from start leads to the permission view instead of waiting for a
            // location.
            if (!locationFinder.start(TopUpOutletsActivity.this, locationCallback)) {
                showLocationPermissionView();
            }
        } else {
            // Coordinates from an earlier location-based refresh are cleared so they do not carry
            // over into this request.
            requestFilter.setLng(null);
            requestFilter.setLat(null);
            loadResults();
        }
    }
}
