/*
 * Hosts a PageListView and a SearchTask, both built from a DocumentCore that is attached through
 * setMuPDFCore. Layout attributes set the scroll direction, page margin and maximum scale; the
 * setters store new values and pass them on to the page list if one exists, so values set before a
 * core is attached still reach the page list built later. Search callbacks record the hit as the
 * current SearchResult, jump the page list to its page and report to the listener. Methods that
 * use pageListView or searchTask without a null check need a core attached first.
 */
package com.artifex.mupdf.viewer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tallator.pdfeditor.R;
import com.artifex.mupdf.viewer.adapter.PageAdapter;
import com.artifex.mupdf.viewer.core.DocumentCore;
import com.artifex.mupdf.viewer.listener.ReaderViewListener;
import com.artifex.mupdf.viewer.search.SearchResult;
import com.artifex.mupdf.viewer.search.SearchTask;

public class ReadPdfView extends FrameLayout {
    /**
     * Static, so every ReadPdfView shares these fallbacks for layouts that leave the attributes
     * unset.
     */
    private static boolean defaultHorizontalScrolling = true;
    private static int defaultPageMargin = 5;

    private Context context;
    private DocumentCore core;
    private SearchTask searchTask;
    private PageListView pageListView;
    private ReaderViewListener readerListener;

    private int pageMargin;
    private boolean horizontalScrolling;
    private float maxScale;


    public ReadPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context ctx, AttributeSet attrs){
        this.context = ctx;
        TypedArray tA;
        tA = ctx.obtainStyledAttributes(attrs, R.styleable.ReadPdfView);
        horizontalScrolling = tA.getBoolean(R.styleable.ReadPdfView_ReadPdfView_horizontal_scrolling, defaultHorizontalScrolling);
        pageMargin = tA.getInt(R.styleable.ReadPdfView_ReadPdfView_page_margin, defaultPageMargin);
        // With no max_scale attribute in the layout, the maximum scale is 64.
        maxScale = tA.getFloat(R.styleable.ReadPdfView_ReadPdfView_max_scale, 64.0f);
        // The styled attribute array must be recycled after its values are read.
        tA.recycle();
    }

    /**
     * The search task and page view are both built from the core, so the core must be stored
     * first. An earlier core is released, with its search and page view, before the new one
     * takes their place.
     */
    private void attachCore(DocumentCore core){
        // Comparing against the incoming core means that setting the same core again does not
        // destroy the core still in use.
        if (this.core != null && this.core != core) {
            stopSearch();
            destroyCore();
        }
        // The old page list is removed here because initPageView only adds a new child, so
        // otherwise two page lists would be stacked.
        if (pageListView != null) {
            removeView(pageListView);
        }
        this.core = core;
        this.createSearchTask();
        this.initPageView();
    }

    private void createSearchTask(){
        // Each callback reads readerListener when it fires, so a listener set after the task is
        // created still receives events.
        searchTask = new SearchTask(context, core) {
            @Override
            protected void onAccuracyChanged(int accuracy) {
                if (readerListener != null){
                    readerListener.onSearchAccuracy(accuracy);
                }
            }

            @Override
            protected void onResult(SearchResult result) {
                // Storing the hit as current lets the next search() pass this page as the previous
                // hit's page.
                SearchResult.setCurrent(result);
                setDisplayedViewIndex(result.pageNumber);
                refresh();
                if (readerListener != null){
                    readerListener.onSearchResultPage(result.pageNumber);
                }
            }

            @Override
            protected void onMessage(String message) {
                if (readerListener != null){
                    readerListener.onSearchMessage(message);
                }
            }

            @Override
            protected void onProgressChanged(int progress) {
                if (readerListener != null){
                    readerListener.onSearchProgress(progress);
                }
            }
        };
    }

    /**
     * Uses the stored core, listener and settings. Called directly, it does not remove an existing
     * page list.
     */
    public void initPageView(){
        PageAdapter pageAdapter = new PageAdapter(context, core);
        pageListView = new PageListView(context);
        pageListView.setReadPdfListener(readerListener);
        pageListView.setHorizontalScrolling(horizontalScrolling);
        pageListView.setMaxScale(maxScale);
        pageListView.setPageMargin(pageMargin);
        pageListView.setAdapter(pageAdapter);
        addView(pageListView);
    }

    public void search(String query, int direction){
        int displayedIndex = this.getDisplayedViewIndex();
        SearchResult result = SearchResult.getCurrent();

        // page of the previous search hit, -1 when there is none
        int searchPage = -1;

        if (result != null){
            searchPage = result.pageNumber;
        }

        // Example: the view shows page 5 and the last hit was on page 3, so this calls
        // start(query, direction, 5, 3); with no earlier hit the last argument is -1.
        searchTask.start(query, direction, displayedIndex, searchPage);
    }

    /**
     * Before a core is attached pageListView is null, so this call and the other unchecked
     * delegations need setMuPDFCore first.
     */
    public boolean isBusy(){
        return pageListView.isBusy();
    }

    public void refresh(){
        pageListView.refresh();
    }

    public void stopSearch(){
        if (searchTask != null){
            searchTask.stop();
        }
    }

    /**
     * The core field keeps pointing at the destroyed core, so it must not be used after this
     * unless a new core is set.
     */
    public void destroyCore(){
        if (core != null){
            core.destroy();
        }
    }


    public int getDisplayedViewIndex(){
        return this.pageListView.getDisplayedViewIndex();
    }

    public float getMaxScale(){
        return this.maxScale;
    }

    public DocumentCore getMuPDFCore(){
        return this.core;
    }

    public int getPageMargin(){
        return this.pageMargin;
    }

    public void setDisplayedViewIndex(int pageIndex){
        this.pageListView.setDisplayedViewIndex(pageIndex);
    }

    public void setHorizontalScrolling(boolean isHorizontal){
        this.horizontalScrolling = isHorizontal;

        if (pageListView != null){
            this.pageListView.setHorizontalScrolling(isHorizontal);
        }
    }

    public void setLinksEnabled(boolean isEnable){
        this.pageListView.setLinksEnabled(isEnable);
    }

    public void setMaxScale(float maxScale){
        this.maxScale = maxScale;
        if (pageListView != null){
            this.pageListView.setMaxScale(maxScale);
        }
    }

    /**
     * A null core is ignored and the current core and page list stay in place.
     */
    public void setMuPDFCore(DocumentCore core){
        if (core != null) {
            this.attachCore(core);
        }
    }

    public void setPageMargin(int margin){
        this.pageMargin = margin;

        if (pageListView != null){
            this.pageListView.setPageMargin(margin);
        }
    }

    public void setReaderViewListener(ReaderViewListener listener){
        this.readerListener = listener;
        // The listener is also passed to page lists built later, because initPageView reads
        // readerListener.
        if (pageListView != null){
            this.pageListView.setReadPdfListener(readerListener);
        }
    }
}
