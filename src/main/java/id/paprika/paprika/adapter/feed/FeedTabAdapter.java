/*
 * Supplies a two-page tab pager. Position 0 builds a PublicFeedFragment and position 1 a
 * MyFeedFragment, and each tab title is read from string resources through the held Context. Every
 * fragment gets a Bundle carrying the source string. The optional postId goes only to whichever
 * page the pager builds first, and is then dropped.
 */
package id.paprika.paprika.adapter.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import id.paprika.paprika.MyFeedFragment;
import id.paprika.paprika.PublicFeedFragment;
import id.paprika.paprika.R;
import id.paprika.paprika.base.BaseFragment;

public class FeedTabAdapter extends FragmentPagerAdapter {
    private Context context;
    private String source;
    /**
     * Used by the first getItem call and then set to null. It starts out null with the
     * three-argument constructor.
     */
    private String postId;

    public FeedTabAdapter(Context context, FragmentManager fm, String source) {
        super(fm);

        this.context = context;
        this.source = source;
    }

    public FeedTabAdapter(Context context, FragmentManager fm, String source, String postId) {
        super(fm);

        this.context = context;
        this.source = source;
        this.postId = postId;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment f = null;

        Bundle bundle = new Bundle();

        bundle.putString("source", this.source);

        // Clearing postId here means only the first fragment created receives it; a page built
        // later, or rebuilt, gets only source.
        if (postId != null) {
            bundle.putString("postId", this.postId);
            this.postId = null;
        }

        // Positions other than 0 and 1 return null, but getCount keeps the pager from asking for
        // them.
        switch (position) {
            case 0:
                f = new PublicFeedFragment();
                f.setArguments(bundle);
                break;

            case 1:
                f = new MyFeedFragment();
                f.setArguments(bundle);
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
                title = context.getResources().getString(R.string.tab_public_feed);
                break;

            case 1:
                title = context.getResources().getString(R.string.tab_my_feed);
                break;
        }

        return title;
    }
}
