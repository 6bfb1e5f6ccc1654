package stubs.mupdf;

import com.vincent.pdf.mupdf.Document;
import com.vincent.pdf.mupdf.Outline;
import com.vincent.pdf.mupdf.Page;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native renderer libvincent_pdf (a renderer, which can't be had here): under
 * Robolectric the natives of com.vincent.pdf.mupdf come here, and PDFBox does the work.
 */
@Implements(Document.class)
public class ShadowDocument {
    private File file;
    private PDDocument pdf;

    @Implementation
    protected static Document openNativeWithPath(String path, Object cookie) {
        Document document = new Document();
        ShadowDocument shadow = Shadow.extract(document);
        shadow.file = new File(path);
        try {
            // PDFBox reads only PDF here, while MuPDF also opens other formats such as XPS, EPUB
            // and CBZ.
            shadow.pdf = PDDocument.load(shadow.file);
        } catch (InvalidPasswordException e) {
            shadow.pdf = null;
        } catch (IOException e) {
            throw new RuntimeException("cannot open " + path, e);
        }
        return document;
    }

    @Implementation
    protected boolean needsPassword() {
        return pdf == null;
    }

    @Implementation
    protected boolean authenticatePassword(String password) {
        try {
            pdf = PDDocument.load(file, password);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected int countPages() {
        return pdf.getNumberOfPages();
    }

    @Implementation
    protected Page loadPage(int number) {
        Page page = new Page();
        Shadow.<ShadowPage>extract(page).set(pdf, number);
        return page;
    }

    @Implementation
    protected Outline[] loadOutline() {
        PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
        return outline == null ? null : outlines(outline);
    }

    private Outline[] outlines(PDOutlineNode node) {
        List<Outline> list = new ArrayList<>();
        for (PDOutlineItem item : node.children()) {
            Outline outline = new Outline();
            outline.title = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(pdf);
                outline.page = page == null ? -1 : pdf.getPages().indexOf(page);
            } catch (IOException e) {
                outline.page = -1;
            }
            outline.children = item.hasChildren() ? outlines(item) : null;
            list.add(outline);
        }
        return list.toArray(new Outline[0]);
    }

    @Implementation
    protected void finalize() throws IOException {
        if (pdf != null) {
            pdf.close();
            pdf = null;
        }
    }
}
