package com.tallator.pdfeditor.model;

/**
 * Pairs an index with its label. Both are kept as passed, with no range or null check.
 */
public class LabelEntry {

    public LabelEntry (int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int index;
    public String label;
}
