/*
 * Backs a two-tab pager for offers. Position 0 lists banners for the given category through
 * ListBannerFragment.newInstance, position 1 lists purchased banners with no category, and titles
 * come from string resources.
 */
package id.paprika.paprika.adapter.feed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import id.paprika.paprika.ListBannerFragment;
import id.paprika.paprika.ListPurchasedBannerFragment;
import id.paprika.paprika.R;
import id.paprika.paprika.base.ToolbarFragment;

public class OfferTabAdapter extends FragmentPagerAdapter {
    private Context context;
    private String category;


    /**
     * Unlike the other tab adapters here, this constructor takes FragmentManager before Context.
     */
    public OfferTabAdapter(FragmentManager fm, Context context, String category) {
        super(fm);
        this.context = context;
        this.category = category;
    }

    @Override
    public Fragment getItem(int position) {
        ToolbarFragment f = null;
        // Positions beyond 0 and 1 yield null; getCount returns 2, so the pager only asks for
        // those two.
        switch (position) {
            case 0:
                f = ListBannerFragment.newInstance(category);
                break;

            case 1:
                f = ListPurchasedBannerFragment.newInstance();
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
        String title = null;
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.tab_available_offer);
                break;

            case 1:
                title = context.getResources().getString(R.string.tab_purchased_offer);
                break;
        }

        return title;
    }
}
