/*
 * Shows a paged list of past claims for one voucher, with a loading state around it. onCreate
 * reads the voucher id and name from the launching intent, sets up the toolbar and the list, and
 * calls loadHistory. loadHistory builds the adapter once for that voucher id and starts its query.
 * The adapter's load listener switches the loading view to the list, and its error-click listener
 * runs loadHistory again, which reuses the existing adapter. Each onResume logs a screen event
 * tagged with the voucher name.
 */
package id.paprika.paprika;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.query.OfferHistoryAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.OfferHistory;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.LoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferHistoryActivity extends BaseActivity {
    @BindView(R.id.items_list)
    protected RecyclerView transactionsView;
    @BindView(R.id.loading_view)
    protected LoadingView loadingView;
    private OfferHistoryAdapter adapter;

    /**
     * Both come from intent extras. voucherId scopes the adapter's query, and voucherName only
     * labels analytics events.
     */
    private String voucherId;
    private String voucherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recycler_loading);
        ButterKnife.bind(this);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.recent_claims));
        showBackButton();
        showLoadingBackButton();

        if (getIntent() != null) {
            voucherId = getIntent()
                    .getStringExtra("voucherId");
            voucherName = getIntent()
                    .getStringExtra("voucherName");
        } else {
            onBackPressed();
        }

        transactionsView.setLayoutManager(new LinearLayoutManager(this));
        transactionsView.addItemDecoration(
                new DividerDecoration(this, 16, R.color.divider_color));

        // Runs after the layout manager and decoration are set, since loadHistory attaches the
        // adapter to this RecyclerView.
        loadHistory();
    }

    @Override
    public void initLayout() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Offer", voucherName);

        Analytics.logEventWithProperties(
                getString(R.string.track_screen_claim_offer),
                eventProperties,
                Analytics.Type.ALL
        );
    }

    public void loadHistory() {
        // Runs on every load, including retries from the error click, before any listener callback
        // can call showContent.
        loadingView.reset();

        // The adapter and its listeners are created only once, so a retry does not add a second
        // load listener. voucherId is captured from the first call.
        if (adapter == null) {
            adapter = new OfferHistoryAdapter(this, voucherId);
            adapter.addOnQueryLoadListener(
                    new PaprikaApiRecyclerAdapter
                            .OnQueryLoadListener<OfferHistory>() {
                        @Override
                        public void onLoading() {
                        }

                        @Override
                        public void onSuccess(List<OfferHistory> objects) {
                            loadingView.showContent();
                        }

                        @Override
                        public void onFailure(
                                Throwable e,
                                boolean requestIsFromSpecificServer
                        ) {
                            // A failure reported as coming from the specific server leaves the
                            // loading view as it is. Any other failure still switches it to the
                            // content.
                            if (!requestIsFromSpecificServer) {
                                loadingView.showContent();
                            }
                        }
                    }
            );

            adapter.setErrorClickListener(
                    new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                        @Override
                        public void onErrorClick() {
                            loadHistory();
                        }
                    }
            );
        }

        // Attaching the adapter and the infinite-load hookup repeat on every call, then
        // loadObjects starts the query again.
        transactionsView.setAdapter(adapter);
        adapter.setInfiniteLoadTo(transactionsView);

        adapter.loadObjects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLayout();
    }
}
