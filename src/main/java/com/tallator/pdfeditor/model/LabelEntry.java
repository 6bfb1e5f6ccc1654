package com.tallator.pdfeditor.model;

/**
 * Pairs an icon with its label. Both are kept as passed, with no range or null check.
 */
public class LabelEntry {

    public LabelEntry (int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int iconRes;
    public String label;
}
