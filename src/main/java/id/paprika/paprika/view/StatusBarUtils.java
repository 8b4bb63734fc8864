package id.paprika.paprika.view;

import android.app.Activity;

class StatusBarUtils {

    /**
     * The system's status bar height in pixels, or 0 where the system defines none.
     */
    static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
