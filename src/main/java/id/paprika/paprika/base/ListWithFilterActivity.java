/*
 * Lists items under a toolbar whose filter button opens the sort and filter screen, and gets the
 * location first when the chosen sort needs it. loadData and the pull gesture both lead to
 * onRefresh. onRefresh either waits for a LocationFinder callback or clears the coordinates, and
 * then calls the subclass's loadResults. Subclasses are expected to call onContentLoaded or
 * onContentRefreshed to stop the spinner and show the list. Filter results, location settings (13)
 * and permission answers (12) all lead back to loadData(true). The list's scroll state is saved in
 * onPause and restored in onResume after reloadOnResume runs.
 */
package id.paprika.paprika.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.FilterActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.helper.PermissionHelper;
import id.paprika.paprika.helper.LocationFinder;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract activity to be implemented for listing activity with filter
 */
public abstract class ListWithFilterActivity extends BaseActivity implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.items_list)
    protected RecyclerView itemsList;
    @BindView(R.id.request_location_view)
    protected EmptyView requestLocationView;
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    /**
     * Has no initial value here. A subclass must set it before the first onRefresh, which reads
     * its sort.
     */
    protected RequestFilter requestFilter;
    protected boolean filterApplied;
    /**
     * Replaced by applyMetadata when a non-null list arrives. Both lists feed hasActiveFilters and
     * the filter screen.
     */
    private List<Filter> filters = new ArrayList<>();
    private List<Sort> sorts = new ArrayList<>();

    /**
     * Cleared just before the filter screen opens, and set back to true at the end of each
     * onResume.
     */
    protected boolean refreshOnResume;

    /**
     * Written in onPause and passed back to the layout manager in onResume.
     */
    private Parcelable layoutState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_with_filter);
        ButterKnife.bind(this);
        setupToolbarWithFilterButton();

        itemsList.setLayoutManager(new LinearLayoutManager(this));

        // Unlike the search screen, the pull gesture is enabled here and calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);
        // Converts 24 dp to pixels for the spinner's end position. Example: at density 2.0, the
        // offset is 48 px.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        updateFilterButtonTint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is handled as the filter screen's result: the returned filter replaces
        // requestFilter, and the data reloads.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                requestFilter = data.getParcelableExtra("filter");
                setFilterApplied(data.getBooleanExtra("hasFilter", false));
                loadData(true);
            }
        } else if (requestCode == 13) {
            if (LocationHelper.isLocationEnabled(this) && PermissionHelper.isGranted(this, PermissionHelper.Permission.LOCATION)) {
                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("Source", getAnalyticsSource());
                // The category is added only when non-null, so the event may carry Source alone.
                if (getCategoryName() != null) {
                    data1.put("Category", getCategoryName());
                }
                Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_success), data1, Analytics.Type.MIXPANEL);
                loadData(true);
            }
        } else if (requestCode == 12) {
            PermissionHelper.notifyPermissionResult(this, PermissionHelper.Permission.LOCATION, getPermissionRationale(), new PermissionHelper.PermissionRequestCallback() {
                @Override
                public void onAllowed() {
                    // With location on, the data reloads; otherwise settings open, and their
                    // result returns under 13.
                    if (LocationHelper.isLocationEnabled(ListWithFilterActivity.this)) {
                        loadData(true);
                        return;
                    } else {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 13);
                    }
                }

                @Override
                public void onDenied() {
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position before the activity leaves the foreground, for onResume to
        // restore.
        layoutState = itemsList.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Matches code 12 passed to requestPermission in showLocationPermissionView. Allowed with
            // location off opens location settings, whose result returns under 13.
            case 12:
                PermissionHelper.handlePermissionResultDefault(this, PermissionHelper.Permission.LOCATION,
                        getText(R.string.request_permission_nearby_message),
                        12, getPermissionRationale(), grantResults, new PermissionHelper.PermissionResultCallback() {
                            @Override
                            public void onAllowed() {
                                if (!LocationHelper.isLocationEnabled(ListWithFilterActivity.this)) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 13);
                                } else {
                                    loadData(true);
                                }
                            }

                            @Override
                            public void onDenied() {
                                Toast.makeText(ListWithFilterActivity.this, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNeverShowAgain() {
                                Toast.makeText(ListWithFilterActivity.this, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the list drop its adapter when the activity is destroyed.
        itemsList.setAdapter(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        // Shown even when the pull gesture started the refresh, so programmatic calls show it too.
        swipeRefreshLayout.setRefreshing(true);

        // Location sorts wait for coordinates before loading; other sorts load at once.
        if (requestFilter.getSort().isNeedLocation()) {
            final LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
                @Override
                public void onLocation(final Location location) {
                    // The location is ignored when the user is no longer logged in.
                    if (!isLoggedIn()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (location != null) {
                                requestFilter.setLat(location.getLatitude());
                                requestFilter.setLng(location.getLongitude());
                                loadResults();
                            } else {
                                // A null location swaps the list for the retry view instead of
                                // loading without coordinates.
                                showLocationRefreshView();
                            }
                        }
                    });
                }
            };

            LocationFinder locationFinder = new LocationFinder();
            boolean hasPermission = locationFinder.start(this, locationCallback);

            // A false start is treated as missing permission.
            if (!hasPermission) showLocationPermissionView();
        } else {
            // Stale coordinates from an earlier location sort are cleared so they are not sent.
            requestFilter.setLng(null);
            requestFilter.setLat(null);
            loadResults();
        }
    }

    /**
     * Stops the spinner and brings the list back in place of any location prompt.
     */
    private void showItems() {
        swipeRefreshLayout.setRefreshing(false);
        requestLocationView.setVisibility(View.GONE);
        itemsList.setVisibility(View.VISIBLE);
    }

    /**
     * Stops refreshing and shows the item list
     */
    protected void onContentLoaded() {
        showItems();
    }

    /**
     * Stops refreshing and shows the item list
     */
    protected void onContentRefreshed() {
        showItems();
    }

    /**
     * set filter and sort metadatas
     *
     * @param header  the header
     * @param filters the filters to be populated
     * @param sorts   the sorts to be populated
     */
    protected void applyMetadata(Header header, List<Filter> filters, List<Sort> sorts) {
        // Null arguments keep the previous lists, so partial metadata does not wipe them.
        if (filters != null) this.filters = filters;
        if (sorts != null) {
            this.sorts = sorts;
            // request each sort icon at 100x100
            for (Sort sort : this.sorts) {
                // Preloads each sort icon at 100x100 only while logged in, checked for each sort.
                if (isLoggedIn()) Glide.with(this).load(sort.getIconUrl()).preload(100, 100);
            }
        }
        // The header is applied only while logged in.
        if (isLoggedIn()) applyHeader(header);
    }

    /**
     * Load the data.
     */
    protected void loadData(boolean showPreloader) {
        // showPreloader is not read, so every call runs a full refresh with the spinner shown.
        this.onRefresh();
    }

    /**
     * Updates the toolbar title when a header is given
     */
    protected void applyHeader(Header header) {
        // Only the header's presence matters; the title still comes from getScreenTitle.
        if (header != null) updateToolbarTitle();
    }

    /**
     * Setup toolbar with filter button
     */
    protected void setupToolbarWithFilterButton() {
        setupToolbar();
        showDefaultToolbar();
        updateToolbarTitle();
        showBackButton();
        // Clicking the toolbar item opens the filter screen, which does nothing when there are no
        // sorts or filters.
        addToolbarItem(1, ContextCompat.getDrawable(this, R.drawable.icon_filter), 13, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });
    }

    /**
     * Update the toolbar title based on the condition
     */
    private void updateToolbarTitle() {
        // A null title is replaced by a single space.
        setToolbarTitle(getScreenTitle() != null ? getScreenTitle() : " ");
    }

    /**
     * Get title of current selected category
     *
     * @return the title
     */
    protected abstract String getScreenTitle();

    /**
     * Returns the permission rationale.
     *
     * @return the permission rationale
     */
    protected abstract String getPermissionRationale();

    /**
     * Returns the analytics source to be used in tracking.
     *
     * @return the source name
     */
    protected abstract String getAnalyticsSource();

    /**
     * Returns category name for tracking.
     *
     * @return the category name to be used in mixpanel tracking
     */
    protected abstract String getCategoryName();

    /**
     * Returns source name for tracking and for the filter screen.
     *
     * @return the source name
     */
    protected abstract String getSourceName();

    /**
     * Open the filter view.
     */
    private void openFilter() {
        // Returns early when there are no sorts or filters, so refreshOnResume keeps its value.
        if (!hasActiveFilters()) return;
        refreshOnResume = false;
        // Passes the source name as the last argument, where the search screen passes its category
        // name.
        FilterActivity.launch(this, sorts, filters, requestFilter, getSourceName());
    }

    /**
     * Reset request filter into default value, update the filter state and reload the data.
     */
    protected void resetFilter() {
        HashMap<String, Object> data = new HashMap<>();
        // Unlike the search screen's reset, the event carries the Source property.
        data.put("Source", getSourceName());
        Analytics.logEventWithProperties(getString(R.string.track_event_reset_filter), data, Analytics.Type.MIXPANEL);
        requestFilter.resetFilter();
        setFilterApplied(requestFilter.hasFilter());
        // Reloads through loadData, so the location is fetched again if the sort needs it.
        loadData(true);
    }

    /**
     * Update the tint color depend on {@link #filterApplied}
     */
    protected void updateFilterButtonTint() {
        // Turquoise marks an applied filter; otherwise the default toolbar item color is used.
        int tintColor = filterApplied ? R.color.paprika_turquoise : R.color.paprika_toolbar_item_color;
        int tint = ContextCompat.getColor(this, tintColor);
        // Skips tinting while no right button exists.
        if (getRightButton() != null) {
            getRightButton().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Set the filter applied state
     *
     * @param filterApplied boolean value
     */
    protected void setFilterApplied(boolean filterApplied) {
        // No subclass hook runs here, only the tint update.
        this.filterApplied = filterApplied;
        updateFilterButtonTint();
    }

    /**
     * Returns true if filter has applied
     */
    public boolean isFilterApplied() {
        return filterApplied;
    }

    /**
     * Return true when have sort or filter
     *
     * @return boolean
     */
    private boolean hasActiveFilters() {
        // True if at least one sort or filter exists.
        return !sorts.isEmpty() || !filters.isEmpty();
    }

    /**
     * Show the {@link #requestLocationView} with link for navigating to Location Settings.
     */
    protected void showLocationPermissionView() {
        // Stops the spinner and replaces the list with a prompt whose link asks for location
        // permission under 12.
        swipeRefreshLayout.setRefreshing(false);
        requestLocationView.setHeader(getString(R.string.activate_location_header));
        requestLocationView.setMessage(getString(R.string.activate_location_hint));
        requestLocationView.setLink(getString(R.string.activate_location));
        requestLocationView.setLinkAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasPermission = PermissionHelper.requestPermission(ListWithFilterActivity.this, PermissionHelper.Permission.LOCATION,
                        getText(R.string.request_permission_nearby_message),
                        12, getPermissionRationale());
                // When requestPermission returns true, the click is tracked and location settings
                // open under 13. Otherwise the request's answer is handled in
                // onRequestPermissionsResult under 12.
                if (hasPermission) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("Source", getAnalyticsSource());
                    if (getCategoryName() != null) {
                        data.put("Category", getCategoryName());
                    }
                    Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_click), data, Analytics.Type.MIXPANEL);
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 13);
                }
            }
        });
        requestLocationView.setVisibility(View.VISIBLE);
        itemsList.setVisibility(View.GONE);
    }

    /**
     * Show the {@link #requestLocationView} with retry button to get location every time retry clicked.
     */
    protected void showLocationRefreshView() {
        // Reached on a null location. Each retry calls onRefresh, which starts a new lookup.
        swipeRefreshLayout.setRefreshing(false);
        requestLocationView.setHeader(getString(R.string.refresh_location_header));
        requestLocationView.setMessage(getString(R.string.refresh_location_hint));
        requestLocationView.setLink(getString(R.string.refresh_location));
        requestLocationView.setLinkAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListWithFilterActivity.this.onRefresh();
            }
        });
        requestLocationView.setVisibility(View.VISIBLE);
        itemsList.setVisibility(View.GONE);
    }

    /**
     * Called from {@link #onResume()}.
     */
    protected abstract void reloadOnResume();

    /**
     * Perform loading results from api
     */
    protected abstract void loadResults();

    /**
     * Reloads the content and restores the list position.
     */
    @Override
    public void onResume() {
        // The order matters: the subclass reloads first, and then the saved scroll state is
        // restored. On the first resume, layoutState is still null because onPause has not run.
        super.onResume();
        reloadOnResume();
        itemsList.getLayoutManager().onRestoreInstanceState(layoutState);
        // Set last, after the reload and restore have run.
        refreshOnResume = true;
    }
}
