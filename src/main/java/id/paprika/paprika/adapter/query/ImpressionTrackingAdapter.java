/*
 * Base recycler adapter that records the ids of items that have been fully visible on screen. One
 * scroll listener is created lazily and attached when the adapter attaches to a RecyclerView and
 * on each fetch of page 1. It records on every scroll-state change except a change to settling,
 * and on each scroll event while dragging. Recording happens only while trackingEnabled is true,
 * and turning tracking on records the current screen at once. Ids collect in a set, so repeated
 * views are stored once, until clearImpressionIds empties it.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;

import java.util.HashSet;
import java.util.Set;

public abstract class ImpressionTrackingAdapter<T extends PaprikaObjectInterface> extends PaprikaApiRecyclerAdapter<T> {

    protected Set<String> impressionIds;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView.OnScrollListener scrollListener;
    /**
     * Last state seen by onScrollStateChanged; onScrolled reads it so that only drag movement
     * records.
     */
    protected int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean trackingEnabled;

    public ImpressionTrackingAdapter(Context context) {
        super(context);
        impressionIds = new HashSet<>();
    }

    @Override
    public void fetchData(int offset, final int limit, final OnQueryFinishListener<T> listener) {
        // Offset 1 is the first page, so a fresh load reattaches the listener; this method does
        // not call the listener itself.
        if (offset == 1) {
            attachScrollListener();
        }
    }

    public void attachScrollListener() {
        // Created once and reused, so each later call only reattaches the same instance.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // record visible items unless the list is settling
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                        recordVisibleImpressions();
                    }
                    // Stored after recording, so the next onScrolled sees the new state.
                    scrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // record visible items while the user drags the list
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        recordVisibleImpressions();
                    }
                }
            };
        }
        if (recyclerView != null) {
            // Removing before adding keeps the listener registered once, even though this runs on
            // attach and on every first-page fetch.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachScrollListener();
    }

    public void recordVisibleImpressions() {
        if (isTrackingEnabled() && recyclerView != null) {
            // The cast requires a LinearLayoutManager; any other manager type throws
            // ClassCastException here.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
            // Both positions are negative when no item is fully visible, so nothing is recorded;
            // with first 3 and last 5, the ids at positions 3, 4 and 5 are added.
            if (firstItem >= 0 && lastItem >= 0) {
                for (int i = firstItem; i <= lastItem; i++) {
                    // Positions with no object are skipped.
                    if (getObject(i) != null) {
                        String itemId = getObject(i).getId();
                        impressionIds.add(itemId);
                        if (getObject(i) instanceof Outlet) {
                        } else if (getObject(i) instanceof Banner){

                        }
                    }
                }
            }
        }
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
        // Enabling records the current screen immediately; disabling stops later recording but
        // keeps the ids already stored.
        if (trackingEnabled) {
            recordVisibleImpressions();
        }
    }

    /**
     * Returns the adapter's own set, so changes the caller makes show up here too.
     */
    public Set<String> getImpressionIds() {
        return impressionIds;
    }

    public void clearImpressionIds() {
        impressionIds.clear();
    }


    /**
     * Lets callers switch tracking, trigger a recording pass and read the collected ids.
     */
    public interface ImpressionTracker {
        void setTrackingEnabled(boolean enable);
        void recordVisibleImpressions();
        Set<String> getImpressionIds();
    }

}
