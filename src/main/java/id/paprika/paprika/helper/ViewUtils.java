/*
 * Small view helpers: padding in dp, setting a background without losing padding, and generating
 * view IDs on old API levels. ResultCallback is a success/error listener interface.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    private static final AtomicInteger sIdGenerator = new AtomicInteger(1);

    public static void setPaddingDp(View view, int padding, Context context) {
        int paddingPx = (int) DisplayUtils.dpToPx(padding, context);
        view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    /**
     * Padding is read before and reapplied after the change, because a background drawable with
     * its own padding can replace the view's padding.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        int versionCode = Build.VERSION.SDK_INT;
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (versionCode < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Below API 17, the compare-and-set loop retries whenever another thread changed the counter
     * in between, so concurrent callers get distinct values. 0x00FFFFFF is itself returned once
     * before the counter rolls over.
     */
    public static int generateViewIdCompat() {
        if (Build.VERSION.SDK_INT < 17) {
            int result;
            int newValue;
            do {
                result = sIdGenerator.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
            } while (!sIdGenerator.compareAndSet(result, newValue));
            return result;
        } else {
            return View.generateViewId();
        }
    }

    public interface ResultCallback {
        public void onSuccess();

        public void onError();
    }
}
