/*
 * Pairs a zero-based page index with a rotation in degrees, which PageRotateTask negates and
 * converts to radians before turning that page.
 */
package com.vincent.b.a.a.model;

public class PageRotation {

    private int pageIndex;
    private float rotation;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    public float getRotation() {
        return rotation;
    }


    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
