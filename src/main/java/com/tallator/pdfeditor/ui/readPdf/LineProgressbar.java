/*
 * Draws a flat horizontal progress bar. A full-width unreached rectangle is drawn first, and a
 * reached rectangle whose right edge follows progress / max is drawn over it. Colors, max and
 * progress can come from XML style attributes read in the constructor. The setters change these
 * values later and call invalidate(), so onDraw recomputes both rectangles from the current size
 * and padding. The paints are created once in the constructor and reused by the color setters.
 */
package com.tallator.pdfeditor.ui.readPdf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tallator.pdfeditor.R;

public class LineProgressbar extends View {

    private final int defaultReachedBarColor = Color.rgb(66, 145, 241);
    private final int defaultUnreachedBarColor = Color.rgb(204, 204, 204);
    /**
     * Field initializers run after the View super constructor returns, so getResources() already
     * works inside dpToPx here.
     */
    private final float defaultReachedBarHeight = dpToPx(1.5f);
    private final float defaultUnreachedBarHeight = dpToPx(1.0f);
    private Paint reachedPaint;
    private Paint unreachedPaint;
    private RectF unreachedRect = new RectF(0, 0, 0, 0);
    private RectF reachedRect = new RectF(0, 0, 0, 0);
    private int reachedBarColor;
    private int unreachedBarColor;
    private float reachedBarHeight;
    private float unreachedBarHeight;
    private int max = 100;
    private int progress = 0;

    public LineProgressbar(Context c, AttributeSet attrs) {
        // Passes 0 as defStyle, so obtainStyledAttributes looks up no default style attribute.
        this(c, attrs, 0);
    }

    public LineProgressbar(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        TypedArray a = c.getTheme().obtainStyledAttributes(attrs, R.styleable.LineProgressbar, defStyle, 0);
        reachedBarColor = a.getColor(R.styleable.LineProgressbar_progress_reached_color, defaultReachedBarColor);
        unreachedBarColor = a.getColor(R.styleable.LineProgressbar_progress_unreached_color, defaultUnreachedBarColor);

        reachedBarHeight = a.getDimension(R.styleable.LineProgressbar_progress_reached_bar_height, defaultReachedBarHeight);
        unreachedBarHeight = a.getDimension(R.styleable.LineProgressbar_progress_unreached_bar_height, defaultUnreachedBarHeight);
        int baseLineProgress = a.getInt(R.styleable.LineProgressbar_progress_current, 0);
        // Max is applied first, so a styled progress is checked against the styled max.
        setMax(a.getInt(R.styleable.LineProgressbar_progress_max, 100));
        setProgress(baseLineProgress);

        // The TypedArray is recycled only after every attribute has been read from it.
        a.recycle();

        // The paints must exist before either color setter is called, and they start with the
        // colors read above.
        initPaints();
    }

    /**
     * EXACTLY returns the offered size. Otherwise the result is the suggested minimum plus
     * padding. Under AT_MOST the width grows to the whole offered size, while the height is capped
     * at it. For example, an AT_MOST width of 1080 gives 1080, and UNSPECIFIED gives only minimum
     * plus padding.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ?
                getPaddingLeft() + getPaddingRight() :
                getPaddingTop() + getPaddingBottom();
        if (mode != MeasureSpec.EXACTLY) {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        } else {
            result = size;
        }

        return result;
    }

    /**
     * Both rectangles span the full view height, and the reached one covers progress/max of the
     * inner width. For example, width 1000, padding 20 on each side, max 100 and progress 25 give
     * right = 960 / 100 * 25 + 20 = 260.
     */
    private void updateRects() {
        reachedRect.left = getPaddingLeft();
        reachedRect.top = 0;
        reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() + getPaddingLeft();
        reachedRect.bottom = getHeight();
        unreachedRect.set(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());
    }

    private void initPaints() {
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(reachedBarColor);
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(unreachedBarColor);
    }

    public float dpToPx(float dp) {
        // Scales by screen density and adds half a pixel without truncating, so 1.5 dp at density
        // 2 gives 3.5.
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public int getReachedBarColor() {
        return reachedBarColor;
    }

    public int getUnreachedBarColor() {
        return unreachedBarColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateRects();
        // The reached part is drawn last, over the whole bar.
        canvas.drawRect(unreachedRect, unreachedPaint);
        canvas.drawRect(reachedRect, reachedPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);

        setMeasuredDimension(width, height);
    }

    public void setMax(int maxValue) {
        // Values of zero or less are ignored, which keeps the division in updateRects away from
        // zero. The current progress is not rechecked against the new max.
        if (maxValue > 0) {
            max = maxValue;
            invalidate();
        }
    }

    public void setProgress(int value) {
        // Values outside 0..max are dropped rather than clamped, so the previous progress stays in
        // place.
        if (value <= getMax() && value >= 0) {
            progress = value;
            invalidate();
        }
    }

    public void setReachedBarColor(int barColor) {
        reachedBarColor = barColor;
        // The shared paint is updated along with the field, so the next draw uses the new color.
        reachedPaint.setColor(reachedBarColor);
        invalidate();
    }

    public void setUnreachedBarColor(int barColor) {
        unreachedBarColor = barColor;
        unreachedPaint.setColor(unreachedBarColor);
        invalidate();
    }
}
