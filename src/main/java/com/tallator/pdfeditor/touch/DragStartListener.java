package com.tallator.pdfeditor.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Asks the list's ItemTouchHelper to start dragging a row, when its drag handle is touched.
 */
public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
