/*
 * Tabbed social feed screen: FeedTabAdapter fills a ViewPager, and a TabLayout mirrors its pages.
 * The launching intent's source and optional postId decide how the adapter is built. A later
 * intent carrying postId is passed on through a local broadcast instead of rebuilding the pager.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.feed.FeedTabAdapter;
import id.paprika.paprika.base.BaseActivity;

public class SocialFeedActivity extends BaseActivity {

    @BindView(R.id.tab_layout) protected TabLayout tabLayoutView;
    @BindView(R.id.view_pager) protected ViewPager viewPagerView;

    private FeedTabAdapter adapter;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager);

        ButterKnife.bind(this);
        setReturnToMainOnBack(true);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.social_feed_title));
        showBackButton();

        source = getIntent().getStringExtra("source");
        // Without a postId the adapter is built from source alone; otherwise the postId is passed
        // as well.
        if (!getIntent().hasExtra("postId")) {
            adapter = new FeedTabAdapter(this, getSupportFragmentManager(), source);
        } else {
            adapter = new FeedTabAdapter(this, getSupportFragmentManager(), source, getIntent().getStringExtra("postId"));
        }
        viewPagerView.setAdapter(adapter);

        // Runs after setAdapter so the tab layout can read the adapter's pages.
        tabLayoutView.setupWithViewPager(viewPagerView);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("postId")) {
            // The postId is delivered by a local broadcast to receivers registered in this
            // process, and the pager stays as it is.
            Intent intentBroadcast = new Intent(getString(R.string.broadcast_action_open_comment_dialog));
            intentBroadcast.putExtra("postId", intent.getStringExtra("postId"));

            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);

            // getIntent still returns the original launch intent, because onNewIntent does not
            // replace it. This drops the postId that onCreate may have used, and the new intent is
            // left untouched.
            getIntent().removeExtra("postId");
        }
    }

    @Override
    public void initLayout() {

    }
}
