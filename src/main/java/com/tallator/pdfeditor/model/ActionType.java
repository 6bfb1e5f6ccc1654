package com.tallator.pdfeditor.model;

/**
 * One entry of the file action sheet: id picks the action, iconRes and title show it.
 */
public class ActionType {
    public int id;
    public int iconRes;
    public String title;

    public ActionType(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }
}
