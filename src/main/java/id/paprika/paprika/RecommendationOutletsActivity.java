/*
 * Shows a scrolling list of recommended outlets for one recommendation id and records which
 * outlets the user has seen. onCreate reads the id from the launching intent and hands it to a
 * single RecommendedOutletsAdapter built in loadOutlets. That adapter loads more items as the list
 * scrolls and opens an outlet on tap. On each pause the seen outlet ids are saved as an impression
 * and cleared only after the save succeeds, and each resume logs a screen event.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.adapter.query.RecommendedOutletsAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DividerDecoration;
import id.paprika.paprika.service.Analytics;

public class RecommendationOutletsActivity extends BaseActivity {
    public static void startWithRecommendation(Context context, String recommendationId) {
        final Intent intent = new Intent(context, RecommendationOutletsActivity.class);
        // onCreate reads this back under the same key.
        intent.putExtra("recommendationId", recommendationId);
        context.startActivity(intent);
    }

    /**
     * Puts no recommendation id, so recommendationId is null in onCreate and the adapter is built
     * with null. The flags bring back an existing instance, closing activities above it, instead
     * of creating another.
     */
    public static void startNewTask(Context context) {
        final Intent intent = new Intent(context, RecommendationOutletsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @BindView(R.id.items_list) protected RecyclerView outletsList;

    /**
     * Created once and kept, so retries reuse it along with the seen outlet ids it has collected.
     */
    private RecommendedOutletsAdapter outletAdapter;
    private String recommendationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_recycler_only);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.recommendations));
        showBackButton();
        showLoadingBackButton();

        if (getIntent() != null) {
            recommendationId = getIntent().getStringExtra("recommendationId");
        } else {
            onBackPressed();
        }
        outletsList.setLayoutManager(new LinearLayoutManager(this));
        outletsList.addItemDecoration(new DividerDecoration(this, 16, R.color.paprika_grey_20));
        loadOutlets();
    }

    private void loadOutlets() {
        // The null check stops the adapter and its listeners from being rebuilt when loadOutlets
        // runs again from the error retry.
        if (outletAdapter == null) {
            outletAdapter = new RecommendedOutletsAdapter(this, Glide.with(this), recommendationId);
            outletAdapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PaprikaObjectInterface object) {
                    openOutlet((Outlet) object);
                }

                public void openOutlet(Outlet outlet) {
                    // The adapter's pause() result is passed to ShowOutletActivity along with the
                    // recommendation id and a fixed source label.
                    ShowOutletActivity.start(RecommendationOutletsActivity.this, outlet, outletAdapter.pause(), recommendationId, "RecommendationOutlets");
                }
            });
            outletAdapter.setErrorClickListener(new PaprikaApiRecyclerAdapter.OnErrorClickListener() {
                @Override
                public void onErrorClick() {
                    // Retrying calls loadOutlets again, which reattaches the existing adapter to
                    // the list and asks it to load once more.
                    loadOutlets();
                }
            });
        }
        // Infinite loading is tied to the list before the adapter is attached and loading starts.
        outletAdapter.setInfiniteLoadTo(outletsList);
        outletsList.setAdapter(outletAdapter);
        outletAdapter.loadObjects();
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_recommendation_outlets), getAnalyticsType());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (outletAdapter != null) {
            // Built from the outlet ids the adapter has collected since the last successful save.
            Impression impression = new Impression(getString(R.string.impression_outlets_notification_recommendation), outletAdapter.getSeenOutletIds());
            Impression.saveImpression(impression, new Impression.OnSaveImpressionCallback() {
                @Override
                public void onSuccess() {
                    // Ids are cleared only on success, so a failed save leaves them in place for
                    // the next pause to send again.
                    outletAdapter.clearSeenOutletIds();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLayout runs on every resume, so the screen event is logged each time the activity
        // returns to the foreground, not only when it is created.
        initLayout();
    }
}
