/*
 * Calls onLoadMore on scroll once the last visible item nears the end of the list. The view's
 * layout manager must be a LinearLayoutManager, or the cast throws.
 */
package id.paprika.paprika.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollDownListener extends RecyclerView.OnScrollListener {
    private final int mVisibleThreshold;

    public EndlessScrollDownListener() {
        this(1);
    }

    public EndlessScrollDownListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

        int itemCount = layoutManager.getItemCount();
        // With threshold 1 and 20 items, this fires once position 19 shows (20 <= 19 + 1), and
        // again on each later scroll event.
        if (itemCount <= layoutManager.findLastVisibleItemPosition() + mVisibleThreshold) {
            // Request the next page near the end of the list
            onLoadMore();
        }
    }
}
