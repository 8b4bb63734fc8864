/*
 * Search screen for outlets built on the shared list-search-with-filter activity. Each search logs
 * the keyword, builds the outlet adapter on first use, applies the current request filter and
 * loads results with infinite scrolling; unlike the offer search it does not start one on opening.
 * Filter and sort lists reported by the adapter are copied into the base class, and item taps open
 * the outlet. On pause, ids of outlets the adapter marked as seen are saved as an impression and
 * cleared once the save succeeds.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.SearchOutletsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.base.ListSearchWithFilterActivity;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

public class SearchOutletActivity extends ListSearchWithFilterActivity {

    private SearchOutletsAdapter adapter;

    public static void start(final Context context) {
        Intent intent = new Intent(context, SearchOutletActivity.class);
        context.startActivity(intent);
    }

    /**
     * If this screen is already in the task, the activities above it are closed and the existing
     * instance is reused instead of a new one being made.
     */
    public static void startClearingTop(final Context context) {
        Intent intent = new Intent(context, SearchOutletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchView.setHint(getString(R.string.search_outlet));
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_search_outlets);
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_activate_location_source_search_outlets);
    }

    @Override
    protected String getCategoryName() {
        return getString(R.string.track_property_filter_source_search_outlets);
    }

    @Override
    protected void loadResults() {
        // The base class calls this to run a search; here it logs the keyword and loads outlets.
        setupSearchViews();
    }

    @Override
    protected void onFilterStateChanged(boolean filterActive) {}

    private void setupSearchViews() {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Keyword", searchView.getText().toString());
        Analytics.logEventWithProperties(getString(R.string.track_event_search_outlets), eventProperties, Analytics.Type.MIXPANEL);

        // The adapter and its listeners are made once; later searches reuse them and only update
        // the filter before reloading.
        if (adapter == null) {
            adapter = new SearchOutletsAdapter(this, Glide.with(this), requestFilter);
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
                @Override
                public void onLoading() {}

                @Override
                public void onSuccess(List<Outlet> results) {
                    swipeLayout.setRefreshing(false);
                    // Marks the outlets now on screen so they count toward the impression saved in
                    // onPause.
                    adapter.trackVisibleOutlets();
                    if (hasActiveFilters()) {
                        filterButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, boolean forced) {
                    swipeLayout.setRefreshing(false);
                }
            });

            adapter.setFilterListener(new BaseQueryAdapter.HeaderFilterListener() {
                @Override
                public void onFiltersChanged(Header headerFilter, List<Filter> filters, List<Sort> sorts) {
                    // A null list keeps the previous filters or sorts unchanged.
                    if (filters != null) {
                        SearchOutletActivity.this.filters = filters;
                    }
                    if (sorts != null) {
                        SearchOutletActivity.this.sorts = sorts;
                        // Preload the sort icons
                        for (Sort sort : SearchOutletActivity.this.sorts) {
                            // Sort icons are preloaded at 100 by 100 pixels only for logged-in
                            // users.
                            if (isLoggedIn()) {
                                Glide.with(SearchOutletActivity.this)
                                    .load(sort.getIconUrl())
                                    .preload(100, 100);
                            }
                        }
                    }
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface item) {
                    openOutlet((Outlet) item);
                }

                public void openOutlet(Outlet outlet) {
                    // Passes the value returned by adapter.pause() on to the outlet screen, with
                    // "SearchOutlet" as the source.
                    ShowOutletActivity.start(SearchOutletActivity.this, outlet, adapter.pause(), "SearchOutlet");
                }
            });

            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    performSearch();
                }
            });
        }

        // Runs on every search so the latest keyword and filter reach the adapter before it
        // attaches to the list and loads.
        adapter.setRequestFilter(requestFilter);
        itemsList.setAdapter(adapter);
        adapter.setInfiniteLoadTo(itemsList);
        adapter.loadObjects();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void initLayout() {
        Analytics.logEvent(getString(R.string.track_screen_search_outlets), Analytics.Type.GOOGLE_ANALYTICS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            Impression impression = new Impression(
                    getString(R.string.impression_outlets_search), adapter.getSeenOutletIds());
            // Seen ids are cleared only after a successful save, so a failed save keeps them for
            // the next pause.
            Impression.saveImpression(impression, new Impression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    adapter.clearSeenOutletIds();
                }
            });
        }
    }
}
