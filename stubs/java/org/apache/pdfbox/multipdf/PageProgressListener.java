package org.apache.pdfbox.multipdf;

/**
 * Stand-in for the progress hooks of the PDFBox build the app was made with: PDFBox 2.0.37 has
 * none, so ProgressPDFMergerUtility, ProgressPageExtractor and ProgressSplitter add them.
 */
public interface PageProgressListener {
    void onPageProgress(int pageNumber);
}
