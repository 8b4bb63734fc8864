/*
 * Shows a list of recommended outlets, fetched with a token that arrives in the intent, under an
 * optional toolbar title. onCreate binds the views and sets up the toolbar and swipe-to-refresh.
 * onRefresh turns on the spinner, creates the adapter on first use and starts a load; the
 * adapter's load listener turns the spinner off. Resume logs a screen event, pause saves the ids
 * of seen outlets as an impression, and destroy cancels the adapter's calls.
 */
package id.paprika.paprika;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.HomeRecommendationOutletsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.SwipeRefreshLayout;

import java.util.List;

public class ListHomeRecommendationActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Intent extra keys, both read in onCreate.
     */
    private static final String INTENT_TOKEN = "token";
    private static final String INTENT_TITLE = "title";

    @BindView(R.id.objects_list) protected RecyclerView outletsList;
    @BindView(R.id.swipe_layout) protected SwipeRefreshLayout swipeLayout;

    private HomeRecommendationOutletsAdapter adapter;
    /**
     * Handed unchanged to the adapter constructor; it is null if the extra is absent.
     */
    private String token;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recycler_refresh);
        ButterKnife.bind(this);

        token = getIntent().getStringExtra(INTENT_TOKEN);
        title = getIntent().getStringExtra(INTENT_TITLE);

        setupToolbar();
        showDefaultToolbar();

        // Without a title extra the default toolbar title is kept.
        if (title != null) {
            setToolbarTitle(title);
        }

        showBackButton();
        outletsList.setLayoutManager(new LinearLayoutManager(this));
        swipeLayout.setOnRefreshListener(this);
        // If the adapter already exists it is only reattached without reloading. Otherwise
        // onRefresh creates it and starts the first load.
        if (adapter != null) {
            setupAdapter();
        } else {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on before loading. It is switched off by onSuccess or by a
        // failure with no work in progress.
        swipeLayout.setRefreshing(true);
        setupAdapter();
        adapter.loadObjects();
    }

    private void setupAdapter() {
        // Listeners are attached only when the adapter is first created, so repeated refreshes
        // reuse a single adapter and do not add duplicate listeners.
        if (adapter == null) {
            adapter = new HomeRecommendationOutletsAdapter(this, Glide.with(this), token);
            adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener<Outlet>() {
                @Override
                public void onItemClick(Outlet outlet) {
                    // The adapter's paused state is passed along when the outlet detail screen
                    // opens.
                    ShowOutletActivity.start(ListHomeRecommendationActivity.this, outlet, adapter.pause());
                }
            });
            adapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    // This goes through onRefresh, which reattaches the adapter and calls
                    // loadObjects.
                    onRefresh();
                }
            });
            adapter.addOnQueryLoadListener(new PaprikaApiRecyclerAdapter.OnQueryLoadListener<Outlet>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(List<Outlet> objects) {
                    swipeLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Throwable t, boolean workInProgress) {
                    // While work is still in progress the spinner keeps running.
                    if (!workInProgress) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            });
        }

        // Runs on every call, so each refresh reattaches the same adapter to the list.
        adapter.setInfiniteLoadTo(outletsList);
        outletsList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        initLayout();
    }

    @Override
    public void initLayout() {
        Analytics.logEvent(getString(R.string.track_screen_home_recommendation), getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Seen ids are saved on every pause. They are cleared only after a successful save, so if
        // a save fails they carry over to the next pause.
        if (adapter != null) {
            Impression.saveImpression(new Impression(
                            getString(R.string.impression_outlets_home_recommendation),
                            adapter.getSeenOutletIds()), new Impression.OnSaveImpressionCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.clearSeenOutletIds();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is asked to cancel its calls once the activity is destroyed.
        if (adapter != null) {
            adapter.cancelCalls();
        }
    }
}
