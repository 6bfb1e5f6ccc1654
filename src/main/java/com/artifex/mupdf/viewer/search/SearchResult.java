package com.artifex.mupdf.viewer.search;

import com.vincent.pdf.mupdf.Rect2;

/**
 * The hits of a query on one page, in page coordinates. The current result is drawn on its page.
 */
public class SearchResult {
    private static SearchResult current;

    public final String text;
    public final int pageNumber;
    public final Rect2[] searchBoxes;

    public SearchResult(String text, int pageNumber, Rect2[] searchBoxes) {
        this.text = text;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchResult getCurrent() {
        return current;
    }

    public static void setCurrent(SearchResult result) {
        current = result;
    }
}
