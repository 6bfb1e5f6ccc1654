package stubs.mupdf;

import com.vincent.pdf.mupdf.Cookie;
import com.vincent.pdf.mupdf.Device;
import com.vincent.pdf.mupdf.DisplayList;
import com.vincent.pdf.mupdf.Link;
import com.vincent.pdf.mupdf.Matrix2;
import com.vincent.pdf.mupdf.Page;
import com.vincent.pdf.mupdf.Rect2;
import com.vincent.pdf.mupdf.SearchResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the native renderer (see ShadowDocument): one page. Coordinates are points with
 * the origin at the top-left of the page's crop box.
 */
@Implements(Page.class)
public class ShadowPage {
    PDDocument pdf;
    int index;

    void set(PDDocument pdf, int index) {
        this.pdf = pdf;
        this.index = index;
    }

    private PDRectangle box() {
        return pdf.getPage(index).getCropBox();
    }

    @Implementation
    protected Rect2 getBounds() {
        PDPage page = pdf.getPage(index);
        boolean turned = page.getRotation() % 180 != 0;
        PDRectangle box = box();
        return new Rect2(0, 0, turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }

    @Implementation
    protected DisplayList toDisplayList(boolean useAnnots) {
        DisplayList list = new DisplayList();
        Shadow.<ShadowDisplayList>extract(list).set(pdf, index);
        return list;
    }

    @Implementation
    protected void run(Device device, Matrix2 ctm, Cookie cookie) {
        // The cookie is ignored here, so drawing cannot be aborted through it as in MuPDF.
        ShadowDisplayList.draw(pdf, index, device, ctm);
    }

    /** Links to a page of the document, with their boxes. */
    @Implementation
    protected Link[] getLinks() throws IOException {
        List<Link> links = new ArrayList<>();
        PDRectangle box = box();
        for (PDAnnotation annotation : pdf.getPage(index).getAnnotations()) {
            if (!(annotation instanceof PDAnnotationLink)) continue;
            PDAnnotationLink link = (PDAnnotationLink) annotation;
            Object destination = link.getAction() instanceof PDActionGoTo
                    ? ((PDActionGoTo) link.getAction()).getDestination() : link.getDestination();
            // Links to a URI or any other target that is not a page are dropped here, whereas
            // MuPDF's page links also include external URIs.
            if (!(destination instanceof PDPageDestination)) continue;
            Link result = new Link();
            PDRectangle r = link.getRectangle();
            result.bounds = new Rect2(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
                    r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY());
            result.pageNumber = ((PDPageDestination) destination).retrievePageNumber();
            links.add(result);
        }
        return links.toArray(new Link[0]);
    }

    /** The box of each match, ignoring case. */
    @Implementation
    protected SearchResult[] search(String needle) throws IOException {
        final List<TextPosition> positions = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String string, List<TextPosition> textPositions) {
                for (TextPosition position : textPositions) {
                    positions.add(position);
                    text.append(position.getUnicode().charAt(0));
                }
                positions.add(null);
                text.append(' ');
            }
        };
        stripper.setStartPage(index + 1);
        stripper.setEndPage(index + 1);
        stripper.writeText(pdf, new StringWriter());
        List<SearchResult> hits = new ArrayList<>();
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        String query = needle.toLowerCase(Locale.ROOT);
        for (int at = query.isEmpty() ? -1 : haystack.indexOf(query); at >= 0; at = haystack.indexOf(query, at + 1)) {
            Rect2 bounds = null;
            for (int i = at; i < at + query.length(); i++) {
                TextPosition p = positions.get(i);
                if (p == null) continue;
                Rect2 r = new Rect2(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(), p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj());
                bounds = bounds == null ? r : new Rect2(Math.min(bounds.left, r.left), Math.min(bounds.top, r.top),
                        Math.max(bounds.right, r.right), Math.max(bounds.bottom, r.bottom));
            }
            if (bounds != null) hits.add(new SearchResult(bounds));
        }
        return hits.toArray(new SearchResult[0]);
    }
}
