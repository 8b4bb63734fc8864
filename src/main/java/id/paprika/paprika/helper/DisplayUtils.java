/*
 * Converts dp to pixels and reads the screen width and height from the context's display metrics.
 * Several methods are aliases: dpToPixels forwards to dpToPx, and screenWidth and
 * getDisplayDimension both forward to getScreenWidth.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Density-independent pixels to pixels for the context's display, e.g. 8 dp at density 3
     * gives 24 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayDimension(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Dialogs take six sevenths of the screen width.
     */
    public static int getDialogWidth(Context context) {
        // Multiplying before dividing keeps precision in integer math. A 1080 px screen gives 6480
        // / 7 = 925 px, where 1080 / 7 * 6 would give 924.
        return getScreenWidth(context) * 6 / 7;
    }
}
