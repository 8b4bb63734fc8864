// Stand-in for android-gif-drawable's GifDrawable (native decoder): shows the GIF's first frame,
// decoded by BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /** Sets how often the animation repeats, 0 for ever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
