package com.artifex.mupdf.viewer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.tallator.pdfeditor.model.OutlineEntry;
import com.vincent.pdf.mupdf.Cookie;
import com.vincent.pdf.mupdf.DisplayList;
import com.vincent.pdf.mupdf.Document;
import com.vincent.pdf.mupdf.DrawDevice;
import com.vincent.pdf.mupdf.Link;
import com.vincent.pdf.mupdf.Matrix2;
import com.vincent.pdf.mupdf.Outline;
import com.vincent.pdf.mupdf.Page;
import com.vincent.pdf.mupdf.Rect2;
import com.vincent.pdf.mupdf.SearchResult;

import java.util.ArrayList;

/**
 * One open document on the renderer. Rendering, search and thumbnails share it, so every call is
 * synchronized.
 */
public class DocumentCore {
    private final String path;
    private Document document;

    public DocumentCore(String path, Context context) {
        this.path = path;
        this.document = Document.open(path, context);
    }

    public String getPath() {
        return path;
    }

    public synchronized boolean needsPassword() {
        return document.needsPassword();
    }

    public synchronized boolean authenticatePassword(String password) {
        return document.authenticatePassword(password);
    }

    public synchronized int countPages() {
        return document.countPages();
    }

    /**
     * The page size in points.
     */
    public synchronized PointF getPageSize(int pageIndex) {
        Page page = document.loadPage(pageIndex);
        Rect2 bounds = page.getBounds();
        page.destroy();
        return new PointF(bounds.right - bounds.left, bounds.bottom - bounds.top);
    }

    /**
     * Draws the page, scaled to pageWidth x pageHeight pixels, into the bitmap; the bitmap's
     * top-left corner shows the point (patchX, patchY) of the scaled page.
     */
    public synchronized void drawPage(Bitmap bitmap, int pageIndex, int pageWidth, int pageHeight, int patchX, int patchY) {
        Page page = document.loadPage(pageIndex);
        Rect2 bounds = page.getBounds();
        Matrix2 ctm = new Matrix2(pageWidth / (bounds.right - bounds.left), pageHeight / (bounds.bottom - bounds.top));
        DisplayList list = page.toDisplayList(false);
        DrawDevice device = new DrawDevice(bitmap, patchX, patchY);
        Cookie cookie = new Cookie();
        list.run(device, ctm, new Rect2(patchX, patchY, patchX + bitmap.getWidth(), patchY + bitmap.getHeight()), cookie);
        device.close();
        device.destroy();
        cookie.destroy();
        list.destroy();
        page.destroy();
    }

    /**
     * The boxes of every match of text on the page, in page coordinates.
     */
    public synchronized Rect2[] searchPage(int pageIndex, String text) {
        Page page = document.loadPage(pageIndex);
        SearchResult[] hits = page.search(text);
        page.destroy();
        Rect2[] boxes = new Rect2[hits == null ? 0 : hits.length];
        for (int i = 0; i < boxes.length; i++) boxes[i] = hits[i].bounds;
        return boxes;
    }

    public synchronized Link[] getPageLinks(int pageIndex) {
        Page page = document.loadPage(pageIndex);
        Link[] links = page.getLinks();
        page.destroy();
        return links == null ? new Link[0] : links;
    }

    /**
     * The outline, flattened in reading order; level is the depth.
     */
    public synchronized ArrayList<OutlineEntry> getOutline() {
        ArrayList<OutlineEntry> entries = new ArrayList<>();
        addOutline(entries, document.loadOutline(), 0);
        return entries;
    }

    private void addOutline(ArrayList<OutlineEntry> entries, Outline[] outlines, int level) {
        if (outlines == null) return;
        for (Outline outline : outlines) {
            entries.add(new OutlineEntry(outline.page, level, outline.title, outline.uri));
            addOutline(entries, outline.children, level + 1);
        }
    }

    public synchronized void destroy() {
        if (document != null) {
            document.destroy();
            document = null;
        }
    }
}
