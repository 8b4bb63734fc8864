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
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;
import id.paprika.paprika.service.Analytics;

import java.util.HashMap;
import java.util.List;

public class ListDiscountOutletActivity extends OutletListActivity {

    /**
     * Property key under which initLayout logs the launch source.
     */
    private static final String PROP_SOURCE = "Source";

    /**
     * Stays null when the activity is opened by start() and not by a matching deep link, so a null
     * value is then logged under PROP_SOURCE.
     */
    private String source;
    private String showOutletSource;

    /**
     * The "source" extra set here takes priority over any deep link in onCreate.
     */
    public static void startWithSource(Context context, String source) {
        Intent discountOutletIntent = new Intent(context, ListDiscountOutletActivity.class);
        discountOutletIntent.putExtra("source", source);
        context.startActivity(discountOutletIntent);
    }

    /**
     * Sets no source extra. With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the
     * activities above it cleared and is reused instead of a second one being created.
     */
    public static void start(Context context) {
        Intent discountOutletIntent = new Intent(context, ListDiscountOutletActivity.class);
        discountOutletIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(discountOutletIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        // An extra wins outright. A deep link counts only when both the scheme is "paprika" and
        // the host is "discount"; any other URI leaves source unset.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (uri != null && uri.getScheme().equals("paprika") && uri.getHost().equals("discount")) {
            source = getString(R.string.track_property_discount_outlets_source_deeplink);
        }

        // Both values are set before super.onCreate because showItems and setupAdapter read them.
        requestFilter = RequestFilter.newDiscountOnlyFilter();
        showOutletSource = getResources().getString(R.string.track_property_show_outlet_source_discount_outlets);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupAdapter() {
        // The adapter and its listeners are created only once. Later calls skip this block, so
        // repeated setup does not stack extra load listeners through addOnQueryLoadListener.
        if (adapter == null) {
            adapter = showItems();
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Outlet> objects) {
                    onContentLoaded();
                    // Cleared only after the parent has been told the content loaded.
                    pendingLoad = false;
                }

                @Override
                public void onFailure(Throwable t, boolean workInProgress) {
                    // While workInProgress is true the refresh state is left alone. Only a failure
                    // with no work in progress ends it.
                    if (!workInProgress) {
                        onContentRefreshed();
                    }
                }
            });
            adapter.setFilterListener(new BaseQueryAdapter.HeaderFilterListener() {
                @Override
                public void onFiltersChanged(Header header, List<Filter> filters, List<Sort> sorts) {
                    // The header, filters and sorts from the server response are passed on to the
                    // parent to apply.
                    applyMetadata(header, filters, sorts);
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener<Outlet>() {
                @Override
                public void onItemClick(Outlet outlet) {
                    // The outlet opens with the adapter's paused state, and "ListDiscountOutlet"
                    // is passed as the origin label.
                    ShowOutletActivity.start(ListDiscountOutletActivity.this, outlet, adapter.pause(), "ListDiscountOutlet");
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
                    // A true result from isFiltered triggers a full reload. Otherwise only the
                    // toolbar title is updated.
                    if (adapter.isFiltered()) {
                        resetFilter();
                    } else {
                        updateToolbarTitle();
                    }
                }
            });
        }

        // This runs on every call, not only the first. It reattaches the adapter and pushes the
        // current requestFilter and filter flag, so a changed filter takes effect on the existing
        // adapter.
        itemsList.setAdapter(adapter);
        adapter.setRequestFilter(requestFilter);
        adapter.setFiltered(isFilterApplied());
        adapter.setInfiniteLoadTo(itemsList);
    }

    @Override
    protected QueryOutletsAdapter showItems() {
        return new TitledOutletsAdapter(this, Glide.with(this), requestFilter, showOutletSource);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.home_menu_discount);
    }

    @Override
    protected String getPermissionRationale() {
        return getString(R.string.track_property_request_permission_source_discount_outlets);
    }

    @Override
    protected String getAnalyticsSource() {
        return getString(R.string.track_property_activate_location_source_discount_outlets);
    }

    @Override
    protected String getCategoryName() {
        // The discount list belongs to no category, so null is returned.
        return null;
    }

    @Override
    protected String getSourceName() {
        return getString(R.string.track_property_filter_source_discount_outlets);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging from onResume records the screen on every return to it, not just on creation.
        initLayout();
    }

    @Override
    public void initLayout() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put(PROP_SOURCE, source);
        Analytics.logEventWithProperties(
                getString(R.string.track_screen_discount_outlets),
                properties, getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Impressions are saved only when an adapter exists and refreshOnResume is set. Seen ids
        // are cleared only in the success callback, so if a save fails they are kept and sent
        // again with the next save.
        if (adapter != null && refreshOnResume) {
            Impression.saveImpression(
                    new Impression(getString(R.string.impression_outlets_discount), adapter.getSeenOutletIds()),
                    new Impression.OnSaveImpressionCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.clearSeenOutletIds();
                        }
                    });
        }
    }
}
