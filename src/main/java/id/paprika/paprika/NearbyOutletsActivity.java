/*
 * Lists outlets near the user on top of OutletListActivity, supplying a MoreNearbyOutletsAdapter
 * plus nearby-specific titles and analytics strings. The analytics source comes from the "source"
 * extra or, when the activity is opened by a deep link with scheme paprika and host nearby, from a
 * deep-link value; it is sent with the screen event on each resume. The adapter is set up once and
 * reused, and a refresh resolves the location before loadResults when the sort needs one. On
 * pause, the outlet ids the adapter has seen are saved as an impression and cleared after the save
 * succeeds.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.MoreNearbyOutletsAdapter;
import id.paprika.paprika.adapter.query.QueryOutletsAdapter;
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

import java.util.HashMap;
import java.util.List;

public class NearbyOutletsActivity extends OutletListActivity {
    /**
     * Stays null when the intent has neither the extra nor the matching deep link, and null is
     * then logged as the Source property.
     */
    private String source;

    public NearbyOutletsActivity() {
        requestFilter = RequestFilter.newNearbyFilter();
    }

    public static void startWithSource(Context context, String source) {
        Intent intent = new Intent(context, NearbyOutletsActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, NearbyOutletsActivity.class);
        // Reuses an existing instance of this activity and clears any activities above it instead
        // of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (uri != null && uri.getScheme().equals("paprika") && uri.getHost().equals("nearby")) {
            source = getString(R.string.track_property_nearby_outlets_source_deeplink);
        }
    }

    @Override
    protected QueryOutletsAdapter showItems() {
        // Returns a new adapter on each call; setupAdapter calls it only while the adapter is
        // still null.
        return new MoreNearbyOutletsAdapter(this, Glide.with(this), requestFilter);
    }

    @Override
    protected void updateToolbarTitle() {
        super.updateToolbarTitle();
        // Besides the superclass title update, this opens outlet search, which the empty view uses
        // when no filter is applied.
        SearchOutletActivity.start(this);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.nearby_outlets);
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_nearby_outlets);
    }

    @Override
    protected String getAnalyticsSource() {
        return getString(R.string.track_property_activate_location_source_nearby_outlets);
    }

    @Override
    protected String getCategoryName() {
        // Null because this list is not tied to a category.
        return null;
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_filter_source_nearby_outlets);
    }

    @Override
    public void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Source", source);
        // Logged on every resume, so returning to this screen counts as another screen view.
        Analytics.logEventWithProperties(getString(R.string.track_screen_nearby_outlets), props, getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Impressions are saved only when refreshOnResume is set, and seen ids are cleared only
        // after a successful save, so a failed save keeps them for the next pause.
        if (adapter != null && refreshOnResume) {
            Impression impression = new Impression(getString(R.string.impression_outlets_nearby), adapter.getSeenOutletIds());
            Impression.saveImpression(impression,  new Impression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    adapter.clearSeenOutletIds();
                }
            });
        }
    }

    /**
     * Wires load, filter, click, error and empty callbacks once; on every call the adapter is
     * reattached and given the current filter, the filtered flag and infinite loading.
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
                public void onSuccess(List<Outlet> listItems) {
                    onContentLoaded();
                    // Only a successful load clears pendingLoad; a failed load leaves it set.
                    pendingLoad = false;

                }

                @Override
                public void onFailure(Throwable e, boolean cached) {
                    // onContentRefreshed runs only when no cached items were displayed.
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
                    openOutlet((Outlet) item);
                }

                public void openOutlet(Outlet outlet) {
                    ShowOutletActivity.start(NearbyOutletsActivity.this, outlet, adapter.pause(), "NearbyOutlets");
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
                   // An empty filtered list resets the filter; an empty unfiltered list goes
                   // through updateToolbarTitle, which opens outlet search.
                   if (adapter.isFiltered())
                        resetFilter();
                   else
                       updateToolbarTitle();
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
        getRightButton().setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        // For a location sort, loading waits for LocationFinder; any other sort clears lat/lng and
        // loads at once.
        if (requestFilter.getSort().isNeedLocation()) {
            LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
                @Override
                public void onLocation(final Location location) {
                    // A result that arrives while finishing is ignored; otherwise it is handled on
                    // the UI thread so views and the filter change there.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (location != null) {
                                    requestFilter.setLat(location.getLatitude());
                                    requestFilter.setLng(location.getLongitude());
                                    loadResults();
                                } else {
                                    // With no location, the right button is hidden and the
                                    // location refresh view is shown instead of loading.
                                    getRightButton().setVisibility(View.GONE);
                                    showLocationRefreshView();
                                }
                            }
                        });
                    }
                }
            };
            boolean requested = new LocationFinder().start(this, locationCallback);
            // If LocationFinder did not start a request, the permission view is shown and nothing
            // loads.
            if (!requested) {
                getRightButton().setVisibility(View.GONE);
                showLocationPermissionView();
            }
        } else {
            // Clearing both coordinates keeps a non-location sort from sending ones left over from
            // an earlier refresh.
            requestFilter.setLng(null);
            requestFilter.setLat(null);
            loadResults();
        }
    }
}
