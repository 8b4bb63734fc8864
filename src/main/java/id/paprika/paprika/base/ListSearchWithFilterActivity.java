/*
 * Runs a text search, with optional sort and filter settings, and gets the device location first
 * when the chosen sort needs it. A search starts from the keyboard search action, the filter
 * screen's result or a location retry, and each goes through performSearch. performSearch writes
 * the query into requestFilter and then either waits for a LocationFinder callback before calling
 * the subclass's loadResults, or clears the coordinates and calls loadResults at once. When
 * permission or location is missing, requestLocationView takes the list's place, and its link
 * starts a permission request (code 12) or opens location settings (code 13). Both answers come
 * back through onRequestPermissionsResult or onActivityResult and lead into performSearch again.
 */
package id.paprika.paprika.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.FilterActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.model.Filter;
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
import java.util.Random;

/**
 * A search activity with filter
 */
public abstract class ListSearchWithFilterActivity extends BaseActivity implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.search_query_input)
    protected EditText searchView;
    @BindView(R.id.search_back)
    protected ImageButton backButton;
    @BindView(R.id.search_clear)
    protected ImageButton clearButton;
    @BindView(R.id.search_filters)
    protected ImageButton filterButton;
    @BindView(R.id.outlet_request_location)
    protected EmptyView requestLocationView;
    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeLayout;
    @BindView(R.id.list_outlets)
    protected RecyclerView itemsList;

    /**
     * When true, performSearch runs even if the query text is empty.
     */
    private boolean forceSearch = false;

    protected boolean autoShowKeyboard = true;
    /**
     * Holds the query, sort and coordinates for the next load. A valid filter-screen result
     * replaces the whole object.
     */
    protected RequestFilter requestFilter = RequestFilter.newSearchFilter();
    /**
     * Drives the filter button tint and is passed to onFilterStateChanged.
     */
    protected boolean filterApplied;
    private Random random = new Random();
    /**
     * Passed with sorts to the filter screen. When both lists are empty, the filter button is
     * hidden in onCreate and openFilter does nothing.
     */
    protected List<Filter> filters = new ArrayList<>();
    protected List<Sort> sorts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_with_filter);
        ButterKnife.bind(this);

        hideToolbar();

        swipeLayout.setColorSchemeResources(
                R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);

        // The pull gesture is turned off, so the spinner only appears when setRefreshing(true) is
        // called, as performSearch does.
        swipeLayout.setEnabled(false);
        itemsList.setLayoutManager(new LinearLayoutManager(this));

        // Visibility is decided once, here, from the lists as they stand at this point.
        if (!hasActiveFilters()) filterButton.setVisibility(View.GONE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilter();
            }
        });

        setupSearchViews();

        updateFilterButtonTint();
    }

    /**
     * Sets up the search input, the clear button and the back button
     */
    private void setupSearchViews() {
        // Selects any existing text, so typing replaces it rather than appending to it.
        searchView.selectAll();
        if (autoShowKeyboard) showKeyboard(searchView);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setText("");
                searchView.requestFocus();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Perform search of searchView's text
     */
    protected void performSearch() {
        // A search runs if there is text, forceSearch is set, or requestFilter is not empty.
        // Example: empty text, forceSearch false and an empty filter return here, leaving the
        // keyboard and spinner untouched.
        boolean canPerformSearch = !searchView.getText().toString().isEmpty() || forceSearch;
        canPerformSearch = canPerformSearch || !requestFilter.isEmpty();
        if (!canPerformSearch) return;

        hideKeyboard();

        // The query is stored before any location lookup, so the deferred loadResults in the
        // callback sees it.
        requestFilter.setQuery(searchView.getText().toString());
        // The spinner stays on until loadResults' caller or one of the location views turns it
        // off.
        swipeLayout.setRefreshing(true);

        // Location-based sorts need coordinates before loading, so the load waits for the location
        // callback.
        if (requestFilter.getSort().isNeedLocation()) {
            LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
                @Override
                public void onLocation(final Location location) {
                    // The result is dropped when the user is no longer logged in.
                    if (!isLoggedIn()) return;
                    // Posting to the UI thread keeps the filter and view changes on the main
                    // thread, whichever thread delivers the location.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (location != null) {
                                requestFilter.setLat(location.getLatitude());
                                requestFilter.setLng(location.getLongitude());
                                loadResults();
                            } else {
                                // A null location shows the retry view instead of loading without
                                // coordinates.
                                showLocationRefreshView();
                            }
                        }
                    });
                }
            };

            LocationFinder locationFinder = new LocationFinder();
            // A false return is treated as missing permission, and the permission prompt is shown
            // instead.
            boolean hasPermission = locationFinder.start(this, locationCallback);

            if (!hasPermission) showLocationPermissionView();
        } else {
            // Clears coordinates left by an earlier location sort, so they are not sent with a
            // sort that doesn't need them.
            requestFilter.setLng(null);
            requestFilter.setLat(null);
            loadResults();
        }
    }

    /**
     * Load the results
     */
    protected abstract void loadResults();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is handled as the filter screen's result. On RESULT_OK, the "filter" extra
        // replaces requestFilter, "hasFilter" sets the applied state, and the search reruns.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                requestFilter = data.getParcelableExtra("filter");
                setFilterApplied(data.getBooleanExtra("hasFilter", false));
                performSearch();
            }
        } else if (requestCode == 13) {
            if (LocationHelper.isLocationEnabled(this) && PermissionHelper.isGranted(this, PermissionHelper.Permission.LOCATION)) {
                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("Source", getSourceName());
                Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_success), data1, Analytics.Type.MIXPANEL);
                performSearch();
            }
        } else if (requestCode == 12) {
            PermissionHelper.notifyPermissionResult(this, PermissionHelper.Permission.LOCATION, getPermissionRationale(), new PermissionHelper.PermissionRequestCallback() {
                @Override
                public void onAllowed() {
                    if (LocationHelper.isLocationEnabled(ListSearchWithFilterActivity.this)) {
                        performSearch();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 12:
                PermissionHelper.handlePermissionResultDefault(this, PermissionHelper.Permission.LOCATION,
                        getText(R.string.request_permission_nearby_message),
                        12, getPermissionRationale(), grantResults, new PermissionHelper.PermissionResultCallback() {
                            @Override
                            public void onAllowed() {
                                // Permission alone is not enough: with location off, settings
                                // open, and their result returns under 13.
                                if (!LocationHelper.isLocationEnabled(ListSearchWithFilterActivity.this)) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 13);
                                } else {
                                    performSearch();
                                }
                            }

                            @Override
                            public void onDenied() {
                                // Denial and "never show again" both end with the same toast, and
                                // the search is not retried.
                                Toast.makeText(ListSearchWithFilterActivity.this, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNeverShowAgain() {
                                Toast.makeText(ListSearchWithFilterActivity.this, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Show the {@link #requestLocationView} with link for navigating to Location Settings.
     */
    private void showLocationPermissionView() {
        // Stops the spinner started by performSearch, because no load will follow until permission
        // is given.
        swipeLayout.setRefreshing(false);
        requestLocationView.setHeader(getString(R.string.activate_location_header));
        requestLocationView.setMessage(getString(R.string.activate_location_hint));
        requestLocationView.setLink(getString(R.string.activate_location));
        requestLocationView.setLinkAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasPermission = PermissionHelper.requestPermission(ListSearchWithFilterActivity.this, PermissionHelper.Permission.LOCATION,
                        getText(R.string.request_permission_nearby_message),
                        12, getPermissionRationale());
                // When requestPermission returns true, the click is tracked and location settings
                // open under 13. Otherwise the answer to the request arrives in
                // onRequestPermissionsResult under the same 12.
                if (hasPermission) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("Source", getSourceName());
                    Analytics.logEventWithProperties(getString(R.string.track_event_activate_location_click), data, Analytics.Type.MIXPANEL);
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 13);
                }
            }
        });
        // The prompt and the list are never visible together; this path hides the list.
        requestLocationView.setVisibility(View.VISIBLE);
        itemsList.setVisibility(View.GONE);
    }

    /**
     * Update the tint color depend on {@link #filterApplied}
     */
    private void updateFilterButtonTint() {
        // Turquoise marks an applied filter, and grey marks none. The null check skips tinting if
        // the button is not bound.
        int tintColor = filterApplied ? R.color.paprika_turquoise : R.color.paprika_icon_grey;
        int tint = ContextCompat.getColor(this, tintColor);
        if (filterButton != null) filterButton.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Update {@link #filterApplied} and call {@link #onFilterStateChanged(boolean)} method
     *
     * @param filterApplied new value for {@link #filterApplied}
     */
    private void setFilterApplied(boolean filterApplied) {
        // The subclass hook runs before the tint update, both with the new value.
        this.filterApplied = filterApplied;
        onFilterStateChanged(filterApplied);
        updateFilterButtonTint();
    }

    /**
     * Show the {@link #requestLocationView} with retry button to get location every time retry clicked.
     */
    private void showLocationRefreshView() {
        // Reached when a location lookup returns null. Each retry calls performSearch, which
        // starts a fresh lookup.
        swipeLayout.setRefreshing(false);
        requestLocationView.setHeader(getString(R.string.refresh_location_header));
        requestLocationView.setMessage(getString(R.string.refresh_location_hint));
        requestLocationView.setLink(getString(R.string.refresh_location));
        requestLocationView.setLinkAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        requestLocationView.setVisibility(View.VISIBLE);
        itemsList.setVisibility(View.GONE);
    }

    /**
     * Called on filter state changed.
     *
     * @param filterApplied whether a filter is applied
     */
    protected abstract void onFilterStateChanged(boolean filterApplied);

    @Override
    protected void onDestroy() {
        // Only delegates; this class releases nothing itself.
        super.onDestroy();
    }

    /**
     * Inits the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first.
        initLayout();
    }

    /**
     * Returns permission rationale text for request location permission.
     *
     * @return permission rationale text
     */
    protected abstract String getPermissionRationale();

    /**
     * Returns source name for tracking.
     *
     * @return the source name to be used in mixpanel tracking
     */
    protected abstract String getSourceName();

    /**
     * Returns the category name passed to the filter screen.
     *
     * @return the category name
     */
    protected abstract String getCategoryName();

    /**
     * Open the filter view
     */
    private void openFilter() {
        // Does nothing without sorts or filters. The category name is passed as the last launch
        // argument.
        if (hasActiveFilters())
            FilterActivity.launch(this, sorts, filters, requestFilter, getCategoryName());
    }

    /**
     * Reset RequestFilter into default value, update the filter state and reload the results
     */
    protected void resetFilter() {
        // Logs the reset event with an empty property map.
        HashMap<String, Object> data = new HashMap<>();
        Analytics.logEventWithProperties(getString(R.string.track_event_reset_filter), data, Analytics.Type.MIXPANEL);
        // The reset is applied in place, and filterApplied is then recomputed from the filter's
        // own hasFilter.
        requestFilter.resetFilter();
        setFilterApplied(requestFilter.hasFilter());
        // Calls loadResults directly, so searchView is not re-read and the location is not
        // refreshed, unlike performSearch.
        loadResults();
    }

    /**
     * Return true when have sort or filter
     *
     * @return boolean
     */
    protected boolean hasActiveFilters() {
        // True if at least one sort or filter exists. Example: no sorts and two filters give true.
        return !sorts.isEmpty() || !filters.isEmpty();
    }

    /**
     * Set {@link #forceSearch} value, if true then search is triggered even if the query is empty
     * @param forceSearch value of {@link #forceSearch}
     */
    protected void setForceSearch(boolean forceSearch) {
        // Read only by performSearch's empty-query check.
        this.forceSearch = forceSearch;
    }
}
