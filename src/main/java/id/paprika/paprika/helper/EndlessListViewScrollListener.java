package id.paprika.paprika.helper;

import android.widget.AbsListView;

/**
 * Infinite loading for a ListView: asks for the next page once the last visible row comes within
 * the threshold of the end, then waits until the item count grows before asking again.
 */
public abstract class EndlessListViewScrollListener implements AbsListView.OnScrollListener {
    private final int mVisibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    /**
     * The default threshold is 5.
     */
    public EndlessListViewScrollListener() {
        this(5);
    }

    public EndlessListViewScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrinking count means the list was reloaded, so paging starts again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
