package org.apache.pdfbox.multipdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Stand-in (see PageProgressListener): reports 1, 2, ... as each page is split off.
 */
public class ProgressSplitter extends Splitter {
    private PageProgressListener listener;
    private int processed;

    public void setPageProgressListener(PageProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void processPage(PDPage page) throws IOException {
        super.processPage(page);
        if (listener != null) listener.onPageProgress(++processed);
    }
}
