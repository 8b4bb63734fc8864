/*
 * Turns a RecyclerView into a paged carousel that advances one page per timer tick and shows the
 * current page in a row of indicator dots. A PagerSnapHelper settles each page in place, and
 * getCurrentIndex reads the page back from the snapped view. A Handler holds one delayed message;
 * on each tick it scrolls to the next page and posts the message again, so a single pending
 * message drives the whole loop. startAutoScroll, stopAutoScroll, window attach and detach, and
 * touch events each clear or repost that message. When a scroll settles, the scroll listener
 * recolours the indicator's children for the new page.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import id.paprika.paprika.R;

public class AutoScrollRecyclerView extends RecyclerView {
    /**
     * What code of the one message the handler acts on; every start, stop and detach removes
     * pending messages by this code.
     */
    private static int scrollMessage = 0;
    /**
     * Default delay in milliseconds between page advances, copied into interval at construction.
     */
    private static int defaultInterval = 5000;

    private SnapHelper snapHelper;
    private MessageHandler scrollHandler;
    private int interval;
    private SlideIndicator indicator;
    private int indicatorIndex;
    /**
     * When true the last page jumps back to position 0; when false the carousel stays on the last
     * page, though ticks keep being rescheduled.
     */
    private boolean looping = true;
    /**
     * Records that auto-scroll was requested, so reattaching to a window restarts the timer and
     * touch handling knows whether to pause it.
     */
    private boolean autoScrolling;
    /**
     * Set only when a touch down paused auto-scroll, so a release resumes only what the touch
     * itself stopped.
     */
    private boolean touchStopped;

    /**
     * Relays each message to a callback so the scrolling logic can sit in initialize next to the
     * view's state.
     */
    private static class MessageHandler extends Handler {
        public interface MessageCallback {
            void onMessage(Message msg);
        }

        private MessageCallback callback;

        public MessageHandler(MessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            callback.onMessage(msg);
        }
    }

    public AutoScrollRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        snapHelper = new PagerSnapHelper();
        // PagerSnapHelper refuses to attach while the view already has a fling listener, so any
        // existing one is cleared first.
        setOnFlingListener(null);
        snapHelper.attachToRecyclerView(this);
        interval = defaultInterval;
        scrollHandler = new MessageHandler(new MessageHandler.MessageCallback() {
            @Override
            public void onMessage(Message message) {
                // Each tick moves forward one page; e.g. with 4 items, index 3 goes to 0 when
                // looping and otherwise stays put.
                if (message.what == scrollMessage) {
                    if (getCurrentIndex() == getCount() - 1) {
                        if (looping) {
                            smoothScrollToPosition(0);
                        }
                    } else {
                        smoothScrollToPosition(getCurrentIndex() + 1);
                    }
                    // Reposting from inside the tick keeps the loop going; stopAutoScroll breaks
                    // it by removing this pending message.
                    scrollHandler.sendEmptyMessageDelayed(scrollMessage, interval);
                }
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dots update only once scrolling settles, when the snapped view reflects the
                // final page.
                if (newState == SCROLL_STATE_IDLE) {
                    setupIndicatorState(getCurrentIndex());
                }
            }
        });
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Clearing first keeps at most one pending tick, so repeated calls restart the delay
        // instead of speeding up the carousel.
        scrollHandler.removeMessages(scrollMessage);
        scrollHandler.sendEmptyMessageDelayed(scrollMessage, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        scrollHandler.removeMessages(scrollMessage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are dropped on detach, but autoScrolling stays set, so onAttachedToWindow
        // resumes the loop.
        scrollHandler.removeMessages(scrollMessage);
        super.onDetachedFromWindow();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    private int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    public SlideIndicator getSlideIndicator() {
        return indicator;
    }

    public void setSlideIndicator(SlideIndicator indicator) {
        this.indicator = indicator;
        // Builds the dots for the current item count and page; the indicator is used here without
        // a null check, so it must be non-null.
        indicator.setIndicators(getCount(), getCurrentIndex());
    }

    public void setupIndicatorState(int index) {
        if (indicator != null) {
            // Stored only when an indicator exists; an index past the last child leaves every dot
            // inactive.
            indicatorIndex = index;

            for (int i = 0; i < indicator.getChildCount(); i++) {
                if (i == index) {
                    indicator.getChildAt(i).setBackgroundResource(R.drawable.slide_indicator_active);
                } else {
                    indicator.getChildAt(i).setBackgroundResource(R.drawable.slide_indicator_inactive);
                }
            }
        }
    }

    public int getCurrentIndicatorIndex() {
        return indicatorIndex;
    }

    /**
     * Position of the view the snap helper would settle on, or 0 when there is no layout manager
     * or no snapped view.
     */
    public int getCurrentIndex() {
        if (getLayoutManager() != null) {
            View snapView = snapHelper.findSnapView(getLayoutManager());
            return snapView == null ? 0 : getLayoutManager().getPosition(snapView);
        } else {
            return 0;
        }
    }

    // Stop auto-scrolling on touch down and restart it on release.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch down stops the timer only while the flag set by startAutoScroll is true. Release
        // restarts it only when touch down stopped it. The event always reaches super.
        if (android.support.v4.view.MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN && autoScrolling) {
            stopAutoScroll();
            touchStopped = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !autoScrolling && touchStopped) {
            touchStopped = false;
            startAutoScroll();
        }

        return super.dispatchTouchEvent(ev);
    }
}
