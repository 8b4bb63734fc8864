/*
 * Calls the subclass's onLoadMore on every scroll event while the RecyclerView's first visible
 * item position is below a threshold, so more data can be fetched near the top of the list.
 */
package id.paprika.paprika.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final int mVisibleThreshold;

    public EndlessScrollListener() {
        this(1);
    }

    /**
     * With the default of 1, the condition holds only while item 0 is the first visible item; the
     * cast below requires a LinearLayoutManager.
     */
    public EndlessScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        final LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        // No guard against repeats, so onLoadMore runs again on each further scroll event, in
        // either direction, while the condition stays true.
        if (linearLayoutManager.findFirstVisibleItemPosition() < mVisibleThreshold) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

}
