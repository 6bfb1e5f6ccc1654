package org.apache.pdfbox.multipdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Stand-in (see PageProgressListener): reports 1, 2, ... as each source is appended.
 */
public class ProgressPDFMergerUtility extends PDFMergerUtility {
    private PageProgressListener listener;
    private int appended;

    public void setPageProgressListener(PageProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void appendDocument(PDDocument destination, PDDocument source) throws IOException {
        super.appendDocument(destination, source);
        // Counts appendDocument calls, not pages, and keeps counting across merges.
        if (listener != null) listener.onPageProgress(++appended);
    }
}
