package com.artifex.mupdf.viewer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdf.viewer.core.DocumentCore;
import com.artifex.mupdf.viewer.search.SearchResult;
import com.artifex.mupdf.viewer.ui.OpaqueImageView;
import com.artifex.mupdf.viewer.ui.PageListView;
import com.vincent.pdf.mupdf.Rect2;

/**
 * One PageView a page. A page fills the list's width within its margins; in a horizontal list it
 * also fits its height. Pages are drawn off the main thread.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
    private final Context context;
    private final DocumentCore core;
    private final int pageCount;
    private RecyclerView recyclerView;

    public PageAdapter(Context context, DocumentCore core) {
        this.context = context;
        this.core = core;
        this.pageCount = core.countPages();
    }

    public DocumentCore getCore() {
        return core;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(new PageView(context));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        boolean horizontal = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        PointF size = core.getPageSize(position);
        // A page and its margin on each side share the list's width (and height when horizontal).
        int margin = ((PageListView) recyclerView).getPageMargin();
        int listWidth = Math.max(1, recyclerView.getWidth() - 2 * margin);
        int listHeight = Math.max(1, recyclerView.getHeight() - 2 * margin);
        int width = listWidth;
        int height = Math.max(1, Math.round(width * size.y / size.x));
        if (horizontal && recyclerView.getHeight() > 0 && height > listHeight) {
            height = listHeight;
            width = Math.max(1, Math.round(height * size.x / size.y));
        }
        holder.pageView.setLayoutParams(new RecyclerView.LayoutParams(
                horizontal ? listWidth : width,
                horizontal ? listHeight : height));
        holder.pageView.setPage(core, position, size, width, height);
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        final PageView pageView;

        PageHolder(PageView pageView) {
            super(pageView);
            this.pageView = pageView;
        }
    }

    /**
     * A page's image, with the current search result's boxes drawn over it.
     */
    public static class PageView extends FrameLayout {
        private final OpaqueImageView imageView;
        private final Paint hitPaint = new Paint();
        private AsyncTask<Void, Void, Bitmap> renderTask;
        private int pageIndex;
        private PointF pageSize;
        private int width;

        PageView(Context context) {
            super(context);
            imageView = new OpaqueImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.WHITE);
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            hitPaint.setColor(Color.argb(96, 255, 193, 7));
            setWillNotDraw(false);
        }

        public int getPageIndex() {
            return pageIndex;
        }

        /**
         * The point of the page, in page coordinates, under (x, y) of this view.
         */
        public PointF toPagePoint(float x, float y) {
            float scale = width / pageSize.x;
            return new PointF((x - imageView.getLeft()) / scale, (y - imageView.getTop()) / scale);
        }

        void setPage(final DocumentCore core, final int pageIndex, PointF pageSize, final int width, final int height) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.width = width;
            imageView.setLayoutParams(new LayoutParams(width, height, android.view.Gravity.CENTER));
            imageView.setImageBitmap(null);
            if (renderTask != null) renderTask.cancel(true);
            renderTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    core.drawPage(bitmap, pageIndex, width, height, 0, 0);
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            SearchResult result = SearchResult.getCurrent();
            if (result == null || result.pageNumber != pageIndex || pageSize == null) return;
            float scale = width / pageSize.x;
            for (Rect2 box : result.searchBoxes) {
                canvas.drawRect(imageView.getLeft() + box.left * scale, imageView.getTop() + box.top * scale,
                        imageView.getLeft() + box.right * scale, imageView.getTop() + box.bottom * scale, hitPaint);
            }
        }
    }
}
