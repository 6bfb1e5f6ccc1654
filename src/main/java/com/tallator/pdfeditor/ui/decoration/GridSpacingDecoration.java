/*
 * Sets per-item margins for a two-column grid in a RecyclerView. getItemOffsets finds each child's
 * adapter position, and applyOffsets picks the rectangle from the item's view type and column.
 * Items of view type 222 get the outer horizontal margin on both sides. Other items get the outer
 * margin on their grid-edge side and the inner margin toward the other column.
 */
package com.tallator.pdfeditor.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallator.pdfeditor.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private int innerMarginH;
  private int outerMarginH;
  private final int spanCount = 2;
  private int marginV;

  public GridSpacingDecoration(Context context) {
    this.innerMarginH = context.getResources().getDimensionPixelSize(R.dimen.chooser_item_file_margin_inner_h);
    this.outerMarginH = context.getResources().getDimensionPixelSize(R.dimen.chooser_item_file_margin_outer_h);
    this.marginV = context.getResources().getDimensionPixelSize(R.dimen.chooser_item_file_margin_v);
  }

  private void applyOffsets(Rect offset, int position, RecyclerView parent) {
    if (parent == null || parent.getAdapter() == null || parent.getLayoutManager() == null) return;

    // The layout manager must be a GridLayoutManager, because it is cast without a check.
    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
    int viewType = parent.getAdapter().getItemViewType(position);
    if (viewType == 222) {
      offset.set(outerMarginH, marginV, outerMarginH, marginV);
    } else {
      // Span index 0 is the first column. With the default lookup of one span per item, the index
      // is position % 2. Position 3 therefore gets index 1 and the offsets (inner, marginV, outer,
      // marginV).
      if (layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount) == 0) {
        offset.set(outerMarginH, marginV, innerMarginH, marginV);
      } else {
        offset.set(innerMarginH, marginV, outerMarginH, marginV);
      }
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    applyOffsets(outRect, parent.getChildAdapterPosition(view), parent);
  }
}
