package com.artifex.mupdf.viewer.listener;

/**
 * What the reader's views report: search progress and hits, the shown page, taps.
 */
public interface ReaderViewListener {
    void onSearchAccuracy(int accuracy);

    void onSearchResultPage(int pageIndex);

    void onSearchMessage(String message);

    void onSearchProgress(int progress);

    void onPageChanged(int pageIndex);
}
