package id.paprika.paprika.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LayoutManager to disable view height adjustment.
 * 
 */

public class FixedSizeLayoutManager extends LinearLayoutManager {

    public FixedSizeLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * isAutoMeasureEnabled() is overridden to always return false, whatever the orientation or list state.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }
}
