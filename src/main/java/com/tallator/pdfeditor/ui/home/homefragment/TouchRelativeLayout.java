/*
 * A RelativeLayout that shrinks to 95% scale when touched and springs back on release or cancel,
 * each over 50 ms, and turns the release into a click.
 */
package com.tallator.pdfeditor.ui.home.homefragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout {
    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void pressDown() {
        // Cancelling first lets a new press start from the current scale, even mid-release.
        cancelAnimation();
        animate().scaleY(0.95f).scaleX(0.95f)
                .setDuration(50)
                .start();
    }

    private void release() {
        cancelAnimation();
        animate().scaleY(1f).scaleX(1f)
                .setDuration(50)
                .start();
    }

    private void cancelAnimation() {
        this.animate().cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressDown();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                release();
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        // Returning true claims every gesture, so UP and CANCEL always reach this view; the click
        // fires on UP even if the finger has left the bounds.
        return true;
    }
}
