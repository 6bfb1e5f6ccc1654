/*
 * Callback that receives one selected piece of text.
 */
package com.tallator.pdfeditor.ui.home.listener;

public interface OnTextSelectedListener {
    public void onTextSelected(String text);
}
