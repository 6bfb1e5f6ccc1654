/*
 * Callback that receives one selected index as an int.
 */
package com.tallator.pdfeditor.ui.home.listener;

public interface OnIndexSelectedListener {
    public void onIndexSelected(int index);
}
