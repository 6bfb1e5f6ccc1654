/*
 * Spaces list rows and draws a divider under each visible row. getItemOffsets puts marginH on both
 * sides and marginV above and below every item. onDraw paints the theme's list divider across the
 * width, less marginH on each side. Both margins come from dimension resources read once in the
 * constructor.
 */
package com.tallator.pdfeditor.ui.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.tallator.pdfeditor.R;

public class ListDividerDecoration extends DividerItemDecoration {
  private static final int[] dividerAttrs = new int[]{android.R.attr.listDivider};

  private Drawable divider;
  int marginH, marginV;

  public ListDividerDecoration(Context context, int orientation) {
    super(context, orientation);
    this.marginH = context.getResources().getDimensionPixelSize(R.dimen.chooser_list_folder_margin_h);
    this.marginV = context.getResources().getDimensionPixelSize(R.dimen.chooser_list_folder_margin_v);

    // The drawable comes from the theme's android:attr/listDivider. recycle releases the
    // TypedArray once the drawable has been taken.
    TypedArray a = context.obtainStyledAttributes(dividerAttrs);
    divider = a.getDrawable(0);
    a.recycle();
  }

  @Override
  public void setOrientation(int orientation) {
    super.setOrientation(orientation);
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = marginH;
    int right = parent.getWidth() - marginH;

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      // The divider starts marginV below the child's view bottom, at the end of that item's bottom
      // offset. With marginV 8 and a child bottom of 100, it spans 108 to 108 plus the drawable's
      // height.
      int top = child.getBottom() + marginV;
      int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    outRect.set(marginH, marginV, marginH, marginV);
  }
}
