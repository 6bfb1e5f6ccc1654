/*
 * Stores both thumbs as fractions from 0 to 1 of the span between the bounds, and converts them to
 * values of T only when they are read and to pixels only when they are drawn or touched.
 * setRangeValues must be called before values mean anything: until then the getters return null
 * and touches are ignored. A touch picks one thumb on ACTION_DOWN and moves only that thumb for
 * the rest of the gesture.
 */
package com.tallator.pdfeditor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum. Values set from
 * code are clamped into that range and keep min <= max; only a drag reports a change.
 */
public class RangeSeekBar<T extends Number> extends View {
    private static final int THUMB_RADIUS_DP = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * Both positions are fractions of the range from 0 to 1, and selectedMin <= selectedMax holds
     * at all times.
     */
    private double selectedMin = 0d;
    private double selectedMax = 1d;
    private boolean notifyWhileDragging;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = THUMB_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setRangeValues(T min, T max) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        // New bounds reset the selection to the whole range.
        selectedMin = 0d;
        selectedMax = 1d;
        invalidate();
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    /**
     * The new min is clamped to the current max, so to move a range upward past the old max, set
     * the max first: from [0.2, 0.4], asking for min 0.6 first leaves the min at 0.4.
     */
    public void setSelectedMinValue(T value) {
        selectedMin = Math.min(toNormalized(value), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(toNormalized(value), selectedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double toNormalized(T value) {
        // Example: bounds 1 to 11 and value 6 give (6 - 1) / 10 = 0.5. Before bounds are set, or
        // when both bounds are equal, every value maps to 0.
        if (absoluteMinValue == null) return 0d;
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        if (max == min) return 0d;
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        if (absoluteMinValue == null) return null;
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        // The result takes the boxed type of the minimum bound; Integer and Long round, so 0.55 of
        // 1 to 11 gives 6.5, which becomes 7.
        if (absoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMinValue instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    private float toScreen(double normalized) {
        // Thumb centres are inset by one radius, so a thumb at either end is drawn fully inside
        // the view.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout, or when the view is narrower than two thumbs, every touch maps to 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a height of three thumb radii, shrunk to the given size unless the parent
        // leaves the height unspecified.
        int height = (int) (thumbRadius * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, y - 2, getWidth() - thumbRadius, y + 2, paint);
        paint.setColor(Color.rgb(230, 74, 25));
        canvas.drawRect(toScreen(selectedMin), y - 2, toScreen(selectedMax), y + 2, paint);
        canvas.drawCircle(toScreen(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(toScreen(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMinValue == null) return false;
        double value = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken. On a tie, as when both thumbs sit together, a touch
                // left of them takes the min thumb and any other touch takes the max thumb.
                draggingMin = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                        || (value < selectedMin);
                // Keeps parents such as scroll views from taking over the gesture while a thumb is
                // held.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) selectedMin = Math.min(value, selectedMax);
                else selectedMax = Math.max(value, selectedMin);
                invalidate();
                if (notifyWhileDragging) notifyChange();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release always reports, whether or not changes were reported during the drag.
                notifyChange();
                return true;
            default:
                return true;
        }
    }

    private void notifyChange() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }
}
