/*
 * Hosts the referral tabs in a ViewPager linked to a TabLayout. The first tab's fragment starts
 * the referral form through this activity with referralRequestCode. When the form returns
 * RESULT_OK, this activity sets referralSubmitted and moves the pager to its second tab.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.adapter.feed.ReferralTabAdapter;
import id.paprika.paprika.base.BaseActivity;

public class OutletReferralActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    protected TabLayout tabLayoutView;
    @BindView(R.id.view_pager)
    protected ViewPager viewPagerView;

    private ReferralTabAdapter pagerAdapter;

    /**
     * Public flag set once a form submission has returned RESULT_OK.
     */
    public boolean referralSubmitted;

    /**
     * Shared with OutletReferralFragment, which starts the form with this code so the result
     * arrives here.
     */
    public static int referralRequestCode = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        ButterKnife.bind(this);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.refer_outlet_header));
        showBackButton();

        pagerAdapter = new ReferralTabAdapter(this, getSupportFragmentManager());
        viewPagerView.setAdapter(pagerAdapter);
        tabLayoutView.setupWithViewPager(viewPagerView);
    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The pagerAdapter check keeps the tab switch from running before onCreate has set up the
        // pager.
        if (requestCode == referralRequestCode && resultCode == RESULT_OK && pagerAdapter != null) {
            referralSubmitted = true;
            // Index 1 is the second tab of ReferralTabAdapter.
            viewPagerView.setCurrentItem(1);
        }
    }
}
