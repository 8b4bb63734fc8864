// Stand-in for glide-transformations' RoundedCornersTransformation: a Glide 3 transformation that
// rounds the corners of a bitmap, leaving the corners outside the corner type square.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws the source, inset by margin and rounded, into a new ARGB_8888 bitmap of the source's size,
 * then squares bottom corners: TOP both, OTHER_BOTTOM_LEFT the right one, OTHER_BOTTOM_RIGHT the
 * left one.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    public enum CornerType {
        TOP, OTHER_BOTTOM_RIGHT, OTHER_BOTTOM_LEFT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = source.getWidth() - margin;
        float bottom = source.getHeight() - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // Squares over the corners that stay sharp.
        if (cornerType != CornerType.OTHER_BOTTOM_LEFT) {
            canvas.drawRect(margin, bottom - radius, margin + radius, bottom, paint);
        }
        if (cornerType != CornerType.OTHER_BOTTOM_RIGHT) {
            canvas.drawRect(right - radius, bottom - radius, right, bottom, paint);
        }
        return bitmap;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
