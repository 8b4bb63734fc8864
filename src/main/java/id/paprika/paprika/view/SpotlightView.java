/*
 * Draws a full-size tinted overlay with a transparent hole cut over a focus region, optionally
 * outlined and pulsing. setFocus must be called before the first draw, since onDraw reads the
 * FocusGeometry without a null check. setStroke, setCornerRadius and setAnimated tune the look.
 * Each draw paints a cached tinted bitmap, erases a circle or rounded rectangle with a CLEAR
 * paint, and, when animated, advances the pulse step and asks for another draw.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import me.toptas.fancyshowcase.FocusShape;

class SpotlightView extends ImageView {

    private int fillColor = Color.TRANSPARENT;
    private int strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private FocusGeometry focus;

    /**
     * Created and filled with fillColor on the first draw, then reused, so the view size and
     * fillColor at that moment stay fixed in it.
     */
    private Bitmap buffer;
    private Paint fillPaint;

    private Paint clearPaint;
    private Paint strokePaint;
    /**
     * Current pulse offset in pixels before scaling; it bounces between 0 and 20.
     */
    private int pulseStep = 20;
    private int cornerRadius = 20;
    private int pulseDirection = 1;
    private double pulseScale = 1;
    private boolean animated = true;

    //Reused for showing rectangle and path
    private RectF rect;
    private Path path;
    float left;
    float top;
    float right;
    float bottom;

    public SpotlightView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws into its own layer so the CLEAR paint below punches a transparent hole in this
            // overlay.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setAlpha(255);

        clearPaint = new Paint();
        // CLEAR ignores colour and sets every covered pixel to fully transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAlpha(255);

        path = new Path();

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        rect = new RectF();
    }

    public void setFocus(int fillColor, FocusGeometry focus) {
        this.fillColor = fillColor;
        this.pulseScale = 1;
        this.focus = focus;
    }

    public void setStroke(int strokeColor, int strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setCornerRadius(int corner) {
        this.cornerRadius = corner;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buffer == null) { // only draw this once
            buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            buffer.eraseColor(fillColor);

        }

        canvas.drawBitmap(buffer, 0, 0, fillPaint);

        if (focus.isVisible()) {
            if (focus.getShape().equals(FocusShape.CIRCLE)) {
                drawCircleFocus(canvas);
            } else {
                drawRoundedFocus(canvas);
            }
            if (animated) {
                // Starting at 20, the step falls by one per frame to 0 and then rises back to 20,
                // so at scale 1 the hole swings between its base size and 20 px larger.
                if(pulseStep == 20) {
                    pulseDirection = -1;
                } else if(pulseStep == 0) {
                    pulseDirection = 1;
                }
                pulseStep += pulseDirection;
                // Schedules the next frame, so the pulse keeps running while animated stays true
                // and the focus is visible.
                postInvalidate();
            }
        }
    }

    private void drawCircleFocus(Canvas canvas) {
        // The clear and the outline use the same scaled radius, so the stroke sits on the hole's
        // edge.
        canvas.drawCircle(focus.getCenterX(), focus.getCenterY(), focus.getRadiusAt(pulseStep, pulseScale), clearPaint);
        // The outline is drawn only when setStroke gave a positive width; the default width is 0.
        if (strokeWidth > 0) {
            path.reset();
            path.moveTo(focus.getCenterX(), focus.getCenterY());
            path.addCircle(focus.getCenterX(), focus.getCenterY(), focus.getRadiusAt(pulseStep, pulseScale), Path.Direction.CW);
            canvas.drawPath(path, strokePaint);
        }
    }

    private void drawRoundedFocus(Canvas canvas) {
        left = focus.getLeftAt(pulseStep, pulseScale);
        top = focus.getTopAt(pulseStep, pulseScale);
        right = focus.getRightAt(pulseStep, pulseScale);
        bottom = focus.getBottomAt(pulseStep, pulseScale);

        rect.set(left, top, right, bottom);
        // cornerRadius defaults to 20 px on both axes.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, clearPaint);
        if (strokeWidth > 0) {
            path.reset();
            path.moveTo(focus.getCenterX(), focus.getCenterY());
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, strokePaint);
        }
    }
}
