package com.tallator.pdfeditor.touch;

/**
 * The row side of a drag: told when it is picked up and when it is let go.
 */
public interface ItemSelectionListener {
    void onItemSelected();

    void onItemClear();
}
