package id.paprika.paprika;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.feed.OfferTabAdapter;
import id.paprika.paprika.base.BaseActivity;

public class ListBannerActivity extends BaseActivity {
    /**
     * Tab indexes that callers can pass as the "currentPage" extra; defaultPage is also what
     * getIntExtra returns if that extra holds no int.
     */
    public static int defaultPage = 0;
    public static int personalizedPage = 1;

    private String source;

    @BindView(R.id.banners_tab_layout)
    protected TabLayout tabLayoutView;
    @BindView(R.id.banners_view_pager)
    protected ViewPager viewPagerView;
    @BindView(R.id.banners_search_container)
    protected View searchView;
    @BindView(R.id.app_bar_layout)
    protected AppBarLayout appBarLayout;
    OfferTabAdapter pagerAdapter;

    /**
     * Boxed so that null means no tab was requested, which leaves the pager on its first item.
     */
    private Integer currentPage;
    /**
     * The listener sets this to true only when the vertical offset is exactly 0, which means the
     * bar is fully expanded.
     */
    private boolean appBarExpanded = true;
    AppBarLayout.OnOffsetChangedListener appBarListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_banner);
        ButterKnife.bind(this);
        setReturnToMainOnBack(true);

        Uri deeplink = getIntent().getData();
        // An explicit "source" extra takes precedence over the deeplink. If neither applies,
        // source stays null and the adapter receives that null.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        } else if (deeplink != null && deeplink.getScheme().equals("paprika") && deeplink.getHost().equals("offers")) {
            source = getString(R.string.track_property_list_offers_source_deeplink);
        }

        if (getIntent().hasExtra("currentPage")) {
            currentPage = getIntent().getIntExtra("currentPage", defaultPage);
        }

        pagerAdapter = new OfferTabAdapter(getSupportFragmentManager(), this, source);
        viewPagerView.setAdapter(pagerAdapter);
        // The tabs take their count and titles from the pager's adapter, so setAdapter has to run
        // first.
        tabLayoutView.setupWithViewPager(viewPagerView);

        if (currentPage != null) {
            viewPagerView.setCurrentItem(currentPage);
        }

        appBarListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarExpanded = (verticalOffset == 0);
            }
        };

        setupToolbar();

        showDefaultToolbar();
        setToolbarTitle(getResources().getString(R.string.offers));
        showBackButton();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchBannerActivity.start(ListBannerActivity.this);
            }
        });

        // The listener is not attached yet, so appBarExpanded still holds its initial value of
        // true here.
        appBarLayout.setExpanded(appBarExpanded);

        appBarLayout.addOnOffsetChangedListener(appBarListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        initLayout();
    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Remove the listener added in onCreate()
        appBarLayout.removeOnOffsetChangedListener(appBarListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
