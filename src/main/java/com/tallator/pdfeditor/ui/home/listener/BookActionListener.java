package com.tallator.pdfeditor.ui.home.listener;

import com.tallator.pdfeditor.chooser.model.PdfFile;

/**
 * Callbacks for opening, deleting or renaming one PdfFile.
 */
public interface BookActionListener {
    public void onFileOpen(PdfFile pdfFile);
    public void onFileDelete(PdfFile pdfFile);
    public void onFileRename(PdfFile pdfFile);
}
