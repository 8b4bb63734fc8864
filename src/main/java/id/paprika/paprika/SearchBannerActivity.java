/*
 * Search screen for offers built on the shared list-search-with-filter activity. It starts a
 * search on opening, and each search logs the keyword, builds the banner adapter on first use,
 * applies the current request filter and loads results with infinite scrolling. Filter and sort
 * lists reported by the adapter are copied into the base class, and item taps open the offer. On
 * pause, ids of banners the adapter tracked as seen are saved as an impression and cleared once
 * the save succeeds.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.SearchBannersAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.base.ListSearchWithFilterActivity;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

public class SearchBannerActivity extends ListSearchWithFilterActivity {

    private SearchBannersAdapter adapter;

    public static void start(final Context context) {
        Intent intent = new Intent(context, SearchBannerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so the base class sees them during its own
        // setup.
        setForceSearch(true);
        autoShowKeyboard = false;
        super.onCreate(savedInstanceState);
        searchView.setHint(getString(R.string.search_offer));

        // Searches right away so offers appear without the user typing.
        performSearch();
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_search_offers);
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_activate_location_source_search_offers);
    }

    @Override
    protected String getCategoryName() {
        return getString(R.string.track_property_filter_source_search_offers);
    }

    @Override
    protected void loadResults() {
        // The base class calls this to run a search; here it is the method that logs and loads the
        // banners.
        showLocationPermissionView();
    }

    @Override
    protected void onFilterStateChanged(boolean filterActive) {
        // Null until the first search has built the adapter.
        if (adapter != null) {
            adapter.setFilterActive(filterActive);
        }
    }

    private void showLocationPermissionView() {
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Keyword", searchView.getText().toString());
        Analytics.logEventWithProperties(getString(R.string.track_event_search_offers), eventProperties, Analytics.Type.MIXPANEL);

        // The adapter and its listeners are made once and reused; later searches only swap the
        // filter and reload.
        if (adapter == null) {
            adapter = new SearchBannersAdapter(this, Glide.with(this), requestFilter);
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Banner>() {
                @Override
                public void onLoading() {}

                @Override
                public void onSuccess(List<Banner> results) {
                    swipeLayout.setRefreshing(false);
                    // Marks the banners now on screen so they count toward the impression saved in
                    // onPause.
                    adapter.trackVisibleBanners();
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
                    // A null list keeps the previous filters or sorts rather than clearing them.
                    if (filters != null) {
                        SearchBannerActivity.this.filters = filters;
                    }
                    if (sorts != null) {
                        SearchBannerActivity.this.sorts = sorts;

                        // Preload the sort icons
                        for (Sort sort : SearchBannerActivity.this.sorts) {
                            // Icons are preloaded at 100 by 100 pixels only for logged-in users.
                            if (isLoggedIn()) {
                                Glide.with(SearchBannerActivity.this)
                                    .load(sort.getIconUrl())
                                    .preload(100, 100);
                            }
                        }
                    }
                }
            });

            adapter.setEmptyClickListener(new PaprikaApiRecyclerAdapter.OnEmptyClickListener() {
                @Override
                public void onEmptyClick() {
                    // With an active filter the empty view's tap clears the filter; otherwise it
                    // calls setupSearchViews, which does nothing on this screen.
                    if (adapter.isFilterActive()) {
                        resetFilter();
                    } else {
                        setupSearchViews();
                    }
                }
            });

            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface item) {
                    openBanner((Banner) item);
                }

                public void openBanner(Banner banner) {
                    ShowBannerActivity.startWithBanner(SearchBannerActivity.this, banner,
                            getString(R.string.track_property_show_offer_source_search_offers));
                }
            });

            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    performSearch();
                }
            });
        }

        // Runs on every search so the adapter uses the latest keyword and filter before it
        // attaches to the list and loads.
        adapter.setRequestFilter(requestFilter);
        itemsList.setAdapter(adapter);
        adapter.setInfiniteLoadTo(itemsList);
        adapter.loadObjects();
    }

    @Override
    public void onRefresh() {}

    @Override
    public void initLayout() {
        Analytics.logEvent(getString(R.string.track_screen_search_offers), Analytics.Type.GOOGLE_ANALYTICS);
    }

    protected void setupSearchViews() {}

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            BannerImpression impression = new BannerImpression(
                    getString(R.string.impression_banners_search), adapter.getTrackedIds());
            // Tracked ids are cleared only on a successful save, so after a failed save they are
            // kept and sent again on the next pause.
            BannerImpression.saveImpression(impression, new BannerImpression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    adapter.clearTrackedIds();
                }
            });
        }
    }
}
