/*
 * Callback by which a page grid reports the tapped page's position.
 */
package com.tallator.pdfeditor.pagelist.listener;

public interface SelectionListener {
    void onPageSelected(int position);
}
