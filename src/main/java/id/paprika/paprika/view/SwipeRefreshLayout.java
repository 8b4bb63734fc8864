/*
 * A pull-to-refresh container with a four-colour spinner and a 24 dp end offset. It decides
 * whether a pull should refresh by asking a registered ListView, or else a registered ScrollView,
 * whether it can still scroll toward its top. It also shields touch handling from
 * IllegalArgumentException thrown by the parent.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

import id.paprika.paprika.R;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    private ListView listView;
    private ScrollView scrollView;

    public SwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setColorSchemeResources(
                R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4
        );
        // The spinner travels from 0 to 24 dp; at density 3 that is 72 px.
        setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24,
                getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean canChildScrollUp() {
        // The list wins when both are set. Direction -1 means toward the top, and returning true
        // lets the child scroll instead of starting a refresh.
        if(listView != null) {
            return listView.canScrollVertically(-1);
        } else if(scrollView != null) {
            return scrollView.canScrollVertically(-1);
        } else {
            return super.canChildScrollUp();
        }
    }

    // Pointer index errors thrown by the parent are swallowed
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the parent throws, the event still counts as handled.
        boolean result = true;
        try {
            result = super.onTouchEvent(ev);
        } catch(IllegalArgumentException e) {
        }
        return result;
    }
}
