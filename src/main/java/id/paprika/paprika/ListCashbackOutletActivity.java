/*
 * Lists outlets that offer cashback by reusing OutletListActivity's list screen with a
 * cashback-only request filter and a titled outlet adapter. onCreate sets the tracking source, the
 * filter and the outlet tracking source before it calls super.onCreate. setupAdapter creates the
 * adapter once and routes its load, metadata, click, error and empty-state callbacks into the
 * parent's methods. Each resume logs a screen event. Each pause can save the seen outlet ids as an
 * impression, and the ids are cleared once the save succeeds.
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

public class ListCashbackOutletActivity extends OutletListActivity {
    private String source;
    private String trackingSource;

    /**
     * The "source" extra becomes the Source property of the screen event logged on each resume.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, ListCashbackOutletActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance to the front instead of stacking a new
     * one. No "source" extra is set, so a fresh launch this way logs a null source.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, ListCashbackOutletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything here runs before super.onCreate, so requestFilter and trackingSource are
        // already set when the parent's setup runs.
        Uri deeplink = getIntent().getData();
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (deeplink != null && deeplink.getScheme().equals("paprika") && deeplink.getHost().equals("cashback")) {
            source = getString(R.string.track_property_cashback_outlets_source_deeplink);
        }

        requestFilter = RequestFilter.newCashbackOnlyFilter();
        trackingSource = getResources().getString(R.string.track_property_show_outlet_source_cashback_outlets);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupAdapter() {
        // The adapter is built only once. The rebinding and settings after this block run on every
        // call.
        if (adapter == null) {
            adapter = showItems();
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onSuccess(List<Outlet> objects) {
                    onContentLoaded();
                    // Clears the parent's pendingLoad once the outlets have arrived.
                    pendingLoad = false;
                }

                @Override
                public void onFailure(Throwable e, boolean fromCache) {
                    // A failure served from cache does not end the refresh state. Only other
                    // failures do.
                    if (!fromCache) {
                        onContentRefreshed();
                    }
                }
            });
            adapter.setFilterListener(new BaseQueryAdapter.HeaderFilterListener() {
                @Override
                public void onFiltersChanged(Header header, List<Filter> filters, List<Sort> sortOptions) {
                    // Header, filter and sort data reported by the adapter are handed to the
                    // parent through applyMetadata.
                    applyMetadata(header, filters, sortOptions);
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    openOutlet((Outlet) object);
                }

                public void openOutlet(Outlet outlet) {
                    // The adapter is paused as the outlet screen opens, and the value returned by
                    // pause is passed to that screen.
                    ShowOutletActivity.start(ListCashbackOutletActivity.this, outlet, adapter.pause(), "ListCashbackOutlet");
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
                    // toolbar title is updated.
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
        // The filter state is copied into the adapter on every setup. The empty-state click uses
        // it to choose between resetting the filter and updating the title.
        adapter.setFiltered(isFilterApplied());
        adapter.setInfiniteLoadTo(itemsList);
    }

    @Override
    protected QueryOutletsAdapter showItems() {
        // The factory that setupAdapter calls when no adapter exists. The adapter is given the
        // cashback filter and the outlet tracking source set in onCreate.
        return new TitledOutletsAdapter(this, Glide.with(this), requestFilter, trackingSource);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.home_menu_cashback);
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_cashback_outlets);
    }

    @Override
    protected String getAnalyticsSource() {
        return getString(R.string.track_property_activate_location_source_cashback_outlets);
    }

    @Override
    protected String getCategoryName() {
        // This screen is not scoped to any category, so no category name is returned.
        return null;
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_filter_source_cashback_outlets);
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLayout logs the cashback screen event on every resume, including returns from other
        // screens.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Source", source);
        Analytics.logEventWithProperties(getString(R.string.track_screen_cashback_outlets), properties, getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Impressions are saved only when the parent's refreshOnResume flag is set.
        if (adapter != null && refreshOnResume) {
            Impression.saveImpression(new Impression(getString(R.string.impression_outlets_cashback), adapter.getSeenOutletIds()), new Impression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    adapter.clearSeenOutletIds();
                }
            });
        }
    }
}
