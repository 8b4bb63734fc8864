/*
 * Resizes a bitmap to an exact width and height, with filtering off.
 */
package id.paprika.paprika.helper;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
