/*
 * Holds the position, size and shape of a highlighted hole for a showcase overlay, plus the usable
 * screen size. The constructor measures the focused view's window location and size, or leaves the
 * geometry empty when no view is given. setRoundedRect and setCircle can later overwrite it. The
 * drawing view reads the getters on each draw, and the *At methods grow the hole outward by step
 * times a scale to make it pulse.
 */
package id.paprika.paprika.view;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import me.toptas.fancyshowcase.FocusShape;

/**
 * Object which contains the geometry configuration of a showcase drawn on screen
 */
class FocusGeometry {

    //Center and radius of the focus, relative to the window
    private int centerX;
    private int centerY;
    /**
     * Half the view's diagonal times increaseRadius when built from a view; read by the circle
     * drawing path.
     */
    private int radius;

    //Rectangle width and height
    private int focusWidth;
    private int focusHeight;

    private FocusShape shape;

    //Screen dimensions
    private final int screenWidth;
    private final int screenHeight;

    /**
     * False only when the constructor got a null view and no setter has run since; the overlay
     * then draws no hole.
     */
    private boolean hasFocus;

    FocusGeometry(Activity activity, FocusShape shape, View focusedView,
                  double increaseRadius, boolean fullScreen) {

        //Get Physical Screen dimensions
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int physicalWidth = metrics.widthPixels;
        final int physicalHeight = metrics.heightPixels;
        screenWidth = physicalWidth;
        // When not full screen, e.g. heightPixels 1920 with a 75 px status bar gives screenHeight
        // 1845.
        screenHeight = physicalHeight - (fullScreen ? 0 : StatusBarUtils.getStatusBarHeight(activity));

        if (focusedView != null) {
            // Below API 21 the status bar height is subtracted even in full-screen mode; only full
            // screen on API 21 or later gives a zero offset.
            final int offset = fullScreen && Build.VERSION.SDK_INT >= 21 ? 0 : StatusBarUtils.getStatusBarHeight(activity);
            int[] coordinates = new int[2];
            focusedView.getLocationInWindow(coordinates);

            focusWidth = focusedView.getWidth();
            focusHeight = focusedView.getHeight();
            this.shape = shape;
            centerX = coordinates[0] + focusWidth / 2;
            // Example: a view at (100, 200) sized 300x400 gives centre (250, 400 - offset).
            centerY = coordinates[1] + focusHeight / 2 - offset;
            // Same view: hypot(300, 400) = 500, halved and truncated to 250, then times
            // increaseRadius 1.2 gives 300.
            radius = (int) ((int) (Math.hypot(focusedView.getWidth(), focusedView.getHeight()) / 2) * increaseRadius);
            hasFocus = true;
        } else {
            hasFocus = false;
        }
    }

    //Setter methods to make a rectangle or a circle as the show case
    public void setRoundedRect(int centerX, int centerY, int width, int height) {
        this.centerX = centerX;
        this.centerY = centerY;
        focusWidth = width;
        focusHeight = height;
        shape = FocusShape.ROUNDED_RECTANGLE;
        hasFocus = true;
    }

    /**
     * Leaves focusWidth and focusHeight as they were; the circle is drawn from centre and radius
     * alone.
     */
    public void setCircle(int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.radius = radius;
        this.centerY = centerY;
        shape = FocusShape.CIRCLE;
        hasFocus = true;
    }

    //Getter methods
    FocusShape getShape() {
        return shape;
    }

    //Rect hole focus controls
    int getFocusWidth() {
        return focusWidth;
    }

    int getFocusHeight() {
        return focusHeight;
    }

    //Center x axis and center y axis for the focus
    int getCenterX() {
        return centerX;
    }

    int getCenterY() {
        return centerY;
    }

    //Radius of the focus which can be increased
    int getRadius() {
        return radius;
    }

    boolean isVisible() {
        return hasFocus;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Pulse radius: radius 300, step 20, scale 1 gives 320.
     */
    float getRadiusAt(int step, double pulseAnimation) {
        return (float) (radius + step * pulseAnimation);
    }

    /**
     * Half width uses integer division before the pulse is subtracted; e.g. centreX 250, width
     * 300, step 20, scale 1 gives 250 - 150 - 20 = 80. The top, right and bottom edges mirror
     * this.
     */
    float getLeftAt(int step, double pulseAnimation) {
        return (float) (centerX - focusWidth / 2 - step * pulseAnimation);
    }

    float getTopAt(int step, double pulseAnimation) {
        return (float) (centerY - focusHeight / 2 - step * pulseAnimation);
    }

    float getRightAt(int step, double pulseAnimation) {
        return (float) (centerX + focusWidth / 2 + step * pulseAnimation);
    }

    float getBottomAt(int step, double pulseAnimation) {
        return (float) (centerY + focusHeight / 2 + step * pulseAnimation);
    }
}
