/*
 * Shows a refreshable list of banners matching a filter passed in the intent, with the title also
 * taken from the intent. Creation sets up the toolbar and swipe layout, then starts the first
 * load. onRefresh builds the adapter on first use through loadAdapter and asks it to load, and
 * tapping a banner opens its detail screen. Pausing saves banner impressions, and destroying
 * cancels the adapter's calls.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.FilteredBannersAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.SwipeRefreshLayout;

import java.util.List;

public class ListPersonalizedBannersActivity extends BaseActivity implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.objects_list)
    protected RecyclerView itemsList;
    @BindView(R.id.swipe_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;

    FilteredBannersAdapter adapter;
    String title;
    RequestFilter filter;

    /**
     * The filter travels as a Parcelable extra and is read back with getParcelableExtra in
     * onCreate.
     */
    public static void start(Context context, String title, RequestFilter filter) {
        Intent intent = new Intent(context, ListPersonalizedBannersActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recycler_refresh);
        ButterKnife.bind(this);

        title = getIntent().getStringExtra("title");
        filter = (RequestFilter) getIntent().getParcelableExtra("filter");

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(title);
        showBackButton();

        itemsList.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);
        // Converts 24dp to pixels for the spinner's end position; for example, on a screen with
        // density 2.0 this gives 48 pixels.
        float offset = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) offset);

        // adapter is still null on every new instance at this point, so creation always takes the
        // onRefresh path here.
        if (adapter == null) onRefresh();
        else loadAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any calls still running on the adapter once the activity is destroyed.
        if (adapter != null) adapter.cancelCalls();
    }

    @Override
    public void initLayout() {
        Analytics.logEvent(getString(R.string.track_screen_personalized_offers), getAnalyticsType());
    }

    @Override
    public void onRefresh() {
        // loadAdapter must come before loadObjects, because it creates the adapter when none
        // exists yet.
        swipeRefreshLayout.setRefreshing(true);
        loadAdapter();
        adapter.loadObjects();
    }

    private void loadAdapter() {
        // Listeners are attached only when the adapter is created; attaching it to the list and
        // setting up infinite loading below run on every call.
        if (adapter == null) {

            adapter = new FilteredBannersAdapter(this, Glide.with(this), filter);
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Banner>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Banner> banners) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Throwable e, boolean unauthorized) {
                    // An unauthorized failure leaves the spinner running.
                    if (!unauthorized) swipeRefreshLayout.setRefreshing(false);
                }
            });
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface item) {
                    openBanner((Banner) item);
                }

                public void openBanner(Banner banner) {
                    ShowBannerActivity.startWithBanner(
                            ListPersonalizedBannersActivity.this, banner,
                            getString(R.string.track_property_show_offer_source_personalized_offers));
                }
            });
            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    onRefresh();
                }
            });
        }

        itemsList.setAdapter(adapter);
        adapter.setInfiniteLoadTo(itemsList);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracked banner ids are cleared only after the save succeeds, so a failed save keeps them
        // in the adapter.
        if (adapter != null) {
            BannerImpression.saveImpression(
                    new BannerImpression(getString(R.string.impression_banners_personalized),
                            adapter.getTrackedIds()), new BannerImpression.OnSaveImpressionCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.clearTrackedIds();
                        }
                    });
        }
    }
}
