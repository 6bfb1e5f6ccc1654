package com.artifex.mupdf.viewer.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.artifex.mupdf.viewer.adapter.PageAdapter;
import com.artifex.mupdf.viewer.listener.ReaderViewListener;
import com.vincent.pdf.mupdf.Link;

/**
 * Scrolls the pages: one page a swipe when horizontal, a continuous column when vertical. Pinching
 * zooms the view up to the max scale; while zoomed, dragging pans. With links enabled, a tap on an
 * internal link shows its page.
 */
public class PageListView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ReaderViewListener listener;
    private ItemDecoration marginDecoration;
    private float maxScale = 64f;
    private int pageMargin;
    private float scale = 1f;
    private int displayedIndex;
    private boolean linksEnabled;

    public PageListView(Context context) {
        super(context);
        setHorizontalScrolling(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) return false;
                pan(getTranslationX() - dx * scale, getTranslationY() - dy * scale);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return linksEnabled && followLink(e.getX(), e.getY());
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateDisplayedIndex();
            }
        });
    }

    public void setReadPdfListener(ReaderViewListener listener) {
        this.listener = listener;
    }

    public void setHorizontalScrolling(boolean horizontal) {
        setLayoutManager(new LinearLayoutManager(getContext(), horizontal ? HORIZONTAL : VERTICAL, false));
        snapHelper.attachToRecyclerView(horizontal ? this : null);
        scrollToPosition(displayedIndex);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setPageMargin(final int margin) {
        pageMargin = margin;
        if (marginDecoration != null) removeItemDecoration(marginDecoration);
        marginDecoration = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(margin, margin, margin, margin);
            }
        };
        addItemDecoration(marginDecoration);
    }

    public int getPageMargin() {
        return pageMargin;
    }

    public boolean isBusy() {
        return getScrollState() != SCROLL_STATE_IDLE;
    }

    public void refresh() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public int getDisplayedViewIndex() {
        return displayedIndex;
    }

    public void setDisplayedViewIndex(int index) {
        if (getAdapter() == null || index < 0 || index >= getAdapter().getItemCount()) return;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(index, 0);
        setPage(index);
    }

    public void setLinksEnabled(boolean enabled) {
        linksEnabled = enabled;
    }

    private void setPage(int index) {
        if (index == displayedIndex) return;
        displayedIndex = index;
        if (listener != null) listener.onPageChanged(index);
    }

    private void updateDisplayedIndex() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        View center = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        int index = center == null ? NO_POSITION : getChildAdapterPosition(center);
        // Short pages may never reach the middle, so a column's ends show its first and last.
        if (manager.getOrientation() == VERTICAL && !canScrollVertically(-1)) {
            index = manager.findFirstVisibleItemPosition();
        } else if (manager.getOrientation() == VERTICAL && !canScrollVertically(1)) {
            index = manager.findLastVisibleItemPosition();
        }
        if (index != NO_POSITION) {
            setPage(index);
        }
    }

    private void setScale(float newScale) {
        scale = Math.max(1f, Math.min(maxScale, newScale));
        setScaleX(scale);
        setScaleY(scale);
        pan(getTranslationX(), getTranslationY());
    }

    /** Moves the zoomed view, keeping it over the screen. */
    private void pan(float x, float y) {
        float maxX = (scale - 1f) * getWidth() / 2f;
        float maxY = (scale - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }

    private boolean followLink(float x, float y) {
        View child = findChildViewUnder(x, y);
        if (!(child instanceof PageAdapter.PageView)) return false;
        PageAdapter.PageView pageView = (PageAdapter.PageView) child;
        PointF point = pageView.toPagePoint(x - child.getLeft(), y - child.getTop());
        for (Link link : ((PageAdapter) getAdapter()).getCore().getPageLinks(pageView.getPageIndex())) {
            if (link.bounds.contains(point.x, point.y) && link.pageNumber >= 0) {
                setDisplayedViewIndex(link.pageNumber);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return e.getPointerCount() > 1 || scale > 1f || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        boolean handled = gestureDetector.onTouchEvent(e);
        if (scale > 1f || e.getPointerCount() > 1) return true;
        return handled || super.onTouchEvent(e);
    }
}
