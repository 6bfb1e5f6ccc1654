/*
 * One outline item: its zero-based target page, nesting level, title and uri, all public and
 * mutable.
 */
package com.tallator.pdfeditor.model;

public class OutlineEntry {

    public OutlineEntry (int page, int level, String title, String uri) {
        this.page = page;
        this.level = level;
        this.title = title;
        this.uri = uri;
    }

    public int page;
    public int level;
    public String title;
    public String uri;
}
