/*
 * Draws the theme's list divider below each visible row of a RecyclerView, inset on both sides by
 * a horizontal margin from a dimension resource. Item offsets and orientation are left to
 * DividerItemDecoration, and onDraw replaces its drawing entirely.
 */
package com.tallator.pdfeditor.ui.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallator.pdfeditor.R;

public class RowDividerDecoration extends DividerItemDecoration  {

    int horizontalMargin;
    int verticalMargin;

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
    }

    private Drawable divider;

    /**
     * Single-entry attribute set, so index 0 of the resulting TypedArray is the listDivider
     * drawable.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    public RowDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.chooser_list_folder_margin_h);
        verticalMargin = context.getResources().getDimensionPixelSize(R.dimen.chooser_list_folder_margin_v);

        // The drawable is read into a field before the TypedArray is recycled, because the array
        // must not be used after recycle().
        final TypedArray array = context.obtainStyledAttributes(DIVIDER_ATTRS);
        this.divider = array.getDrawable(0);
        array.recycle();
    }

    /**
     * Only delegates, so the space reserved under each row is whatever DividerItemDecoration
     * computes.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
    /**
     * Does not call super.onDraw, so only this inset divider is painted.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the parent width minus a margin on each side; for example, a width of
        // 1080 with a margin of 16 gives a divider from x=16 to x=1064.
        final int left = horizontalMargin;
        final int right = parent.getWidth() - horizontalMargin;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Each divider starts at the child's bottom edge and is as tall as the drawable's
            // intrinsic height.
            final int top = child.getBottom();
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
