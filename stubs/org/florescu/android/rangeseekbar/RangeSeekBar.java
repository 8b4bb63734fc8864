// Stand-in for the RangeSeekBar library (org.florescu.android.rangeseekbar): the version the app
// calls (a range with a step) is not served. A bar with two thumbs: a touch moves the nearer thumb,
// snapped to the step, and the listener hears the selected range.
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holds bounds, step and selection as doubles and turns them back into the type of the minimum
 * passed to setRangeValues, rounding for Integer and Long. Until setRangeValues is called, touches
 * are ignored. Any touch, not only a press on a thumb, moves whichever thumb is nearer, and the
 * thumbs are drawn as plain circles in one fixed red.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T absoluteMin, absoluteMax;
    private double min = 0, max = 100, step = 1, selectedMin = 0, selectedMax = 100;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (32 * context.getResources().getDisplayMetrics().density));
    }

    public void setRangeValues(T minValue, T maxValue, T stepValue) {
        absoluteMin = minValue;
        absoluteMax = maxValue;
        min = minValue.doubleValue();
        max = maxValue.doubleValue();
        step = stepValue == null || stepValue.doubleValue() <= 0 ? 1 : stepValue.doubleValue();
        resetSelectedValues();
    }

    public void resetSelectedValues() {
        selectedMin = min;
        selectedMax = max;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getAbsoluteMinValue() {
        return absoluteMin;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    public void setSelectedMinValue(T value) {
        selectedMin = Math.max(min, Math.min(value.doubleValue(), selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.min(max, Math.max(value.doubleValue(), selectedMin));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMin instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    private double valueAt(float x) {
        int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        double fraction = Math.max(0, Math.min(1, (x - getPaddingLeft()) / width));
        double value = min + Math.round(fraction * (max - min) / step) * step;
        return Math.min(max, value);
    }

    private float xOf(double value) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (float) (max > min ? (value - min) / (max - min) * width : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMin == null) return false;
        double value = valueAt(event.getX());
        if (Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) && value <= selectedMax) {
            selectedMin = value;
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        int action = event.getActionMasked();
        if (listener != null && (notifyWhileDragging || action == MotionEvent.ACTION_UP)) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(y / 4);
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint);
        canvas.drawCircle(xOf(selectedMin), y, y / 2, paint);
        canvas.drawCircle(xOf(selectedMax), y, y / 2, paint);
    }
}
