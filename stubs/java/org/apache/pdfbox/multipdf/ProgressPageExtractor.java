package org.apache.pdfbox.multipdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Stand-in (see PageProgressListener): copies pages start to end (1-based) and reports each
 * source page number.
 */
public class ProgressPageExtractor extends PageExtractor {
    private final PDDocument source;
    private PageProgressListener listener;

    public ProgressPageExtractor(PDDocument source, int startPage, int endPage) {
        super(source, startPage, endPage);
        this.source = source;
    }

    public void setPageProgressListener(PageProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public PDDocument extract() throws IOException {
        PDDocument extracted = new PDDocument();
        extracted.setDocumentInformation(source.getDocumentInformation());
        for (int i = getStartPage(); i <= Math.min(getEndPage(), source.getNumberOfPages()); i++) {
            PDPage page = source.getPage(i - 1);
            extracted.importPage(page).setResources(page.getResources());
            if (listener != null) listener.onPageProgress(i);
        }
        return extracted;
    }
}
