/*
 * Shows the list of newly added outlets on top of the shared outlet list screen, and reports
 * screen views and impressions to analytics. Creation picks the request filter and the source used
 * for tracking, then hands over to the parent's creation. setupAdapter builds the adapter once,
 * wires its load, filter, click, error and empty callbacks back into the parent's refresh,
 * metadata and filter methods, and reattaches it to the list on every call. Resuming logs the
 * screen, and pausing saves outlet and banner impressions, clearing the tracked data once each
 * save succeeds.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.BaseQueryAdapter;
import id.paprika.paprika.adapter.query.QueryOutletsAdapter;
import id.paprika.paprika.adapter.query.TitledOutletsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

public class ListNewOutletActivity extends OutletListActivity {

    /**
     * sourceName is the Source property of the screen-view event; categoryName is handed to the
     * adapter built in showItems.
     */
    private String sourceName, categoryName;

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, ListNewOutletActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * Reuses an existing instance of this screen if one is in the task. CLEAR_TOP closes the
     * activities above it, and SINGLE_TOP delivers the intent to it instead of recreating it. No
     * source extra is set here.
     */
    public static void startClearTask(Context context) {
        Intent intent = new Intent(context, ListNewOutletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The filter, category and source are assigned before super.onCreate, so they are already
        // set for anything the parent does while creating. An explicit source extra wins over the
        // deep link; when neither is present, sourceName stays null and is logged that way in
        // initLayout.
        if (getIntent() != null) {
            requestFilter = RequestFilter.newNewOutletFilter();
            categoryName = getResources().getString(R.string.track_property_show_outlet_source_show_category);
            Uri data = getIntent().getData();
            if (getIntent().hasExtra("source")) {
                sourceName = getIntent().getStringExtra("source");
            } else if (data != null
                    && data.getScheme().equals("paprika")
                    && data.getHost().equals("newoutlets")) {
                // Opened through the new outlets deep link
                sourceName = getString(R.string.track_property_show_category_source_deeplink);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupAdapter() {
        // Listeners are attached only when the adapter is first built; later calls reuse it and
        // redo only the attach steps below.
        if (adapter == null) {
            adapter = showItems();
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Outlet> outlets) {
                    onContentLoaded();
                    pendingLoad = false;
                }

                @Override
                public void onFailure(Throwable e, boolean unauthorized) {
                    // Unauthorized failures skip onContentRefreshed; every other failure still
                    // reports through it, as a finished load would.
                    if (!unauthorized) onContentRefreshed();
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
                    // adapter.pause() is called as the outlet screen opens, and its result is
                    // passed along with the outlet and a fixed source label.
                    ShowOutletActivity.start(ListNewOutletActivity.this, outlet, adapter.pause(), "ListNewOutlet");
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
                    // When isFiltered() returns true the filter is reset; otherwise only the
                    // toolbar title is refreshed.
                    if (adapter.isFiltered()) {
                        resetFilter();
                    } else {
                        updateToolbarTitle();
                    }
                }
            });
        }

        // Runs on every call, so the list, request filter and filtered flag are brought up to date
        // even when the adapter is reused.
        itemsList.setAdapter(adapter);
        adapter.setRequestFilter(requestFilter);
        adapter.setFiltered(isFilterApplied());
        adapter.setInfiniteLoadTo(itemsList);
    }

    @Override
    protected QueryOutletsAdapter showItems() {
        return new TitledOutletsAdapter(ListNewOutletActivity.this, Glide.with(ListNewOutletActivity.this), requestFilter, categoryName);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.new_outlets);
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_show_category);
    }

    @Override
    protected String getAnalyticsSource() {
        return getString(R.string.track_property_activate_location_source_show_category);
    }


    @Override
    protected String getCategoryName() {
        return getString(R.string.track_property_show_category_category_new);
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_filter_source_category);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging here rather than in onCreate records a screen view each time the screen returns
        // to the foreground.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Source", sourceName);
        props.put("Category", getString(R.string.track_property_show_category_category_new));
        Analytics.logEventWithProperties(getString(R.string.track_screen_show_category), props, getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Impressions are saved only when an adapter exists and refreshOnResume is set. Seen
        // outlet ids are cleared only in the success callback, so after a failed save they stay in
        // the adapter.
        if (adapter != null && refreshOnResume) {
            Impression.saveImpression(
                    new Impression(getString(R.string.impression_outlets_category), adapter.getSeenOutletIds()),
                    new Impression.OnSaveImpressionCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.clearSeenOutletIds();
                        }
                    });
            // Banner impressions are saved only when the adapter has header state, and the header
            // is updated only after that save succeeds.
            if (adapter.getHeaderState() != null) {
                BannerImpression.saveImpression(
                        new BannerImpression(getString(R.string.impression_banners_category), adapter.getHeaderState()), new BannerImpression.OnSaveImpressionCallback() {
                            @Override
                            public void onSuccess() {
                                adapter.updateHeader();
                            }
                        });
            }
        }
    }
}
