package com.tallator.pdfeditor.ui.home.listener;

import com.tallator.pdfeditor.chooser.model.PdfFile;

/**
 * Callbacks for removing one PdfFile from the recents, deleting or renaming it.
 */
public interface BookActionListener {
    public void onRemoveFromRecent(PdfFile pdfFile);
    public void onFileDelete(PdfFile pdfFile);
    public void onFileRename(PdfFile pdfFile);
}
