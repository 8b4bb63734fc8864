/*
 * Backs a two-tab pager for outlet referrals. Position 0 creates an OutletReferralFragment and
 * position 1 a ListOutletReferralFragment, neither with arguments, and each title is read from
 * resources through the stored Context.
 */
package id.paprika.paprika.adapter.feed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import id.paprika.paprika.ListOutletReferralFragment;
import id.paprika.paprika.OutletReferralFragment;
import id.paprika.paprika.R;
import id.paprika.paprika.base.BaseFragment;

public class ReferralTabAdapter extends FragmentPagerAdapter {
    private Context context;

    public ReferralTabAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment f = null;
        // Any position other than 0 or 1 returns null; getCount fixes the count at 2, so only
        // those two are requested.
        switch (position) {
            case 0:
                f = new OutletReferralFragment();
                break;

            case 1:
                f = new ListOutletReferralFragment();
                break;
        }

        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same position mapping as getItem; any other position gives a null title.
        String title = null;
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.tab_refer_outlet);
                break;

            case 1:
                title = context.getResources().getString(R.string.tab_refer_outlet_history);
                break;
        }

        return title;
    }
}
