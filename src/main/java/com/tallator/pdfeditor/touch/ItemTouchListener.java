package com.tallator.pdfeditor.touch;

/**
 * The adapter side of a drag or swipe.
 */
public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
