package com.artifex.mupdf.viewer.search;

import android.content.Context;
import android.os.AsyncTask;

import com.artifex.mupdf.viewer.core.DocumentCore;
import com.tallator.pdfeditor.R;
import com.vincent.pdf.mupdf.Rect2;

/**
 * Searches page by page off the main thread, from the shown page in the given direction (1 or -1),
 * and reports progress and the first page with hits on the main thread. A search that repeats from
 * the last hit's page starts on the next page.
 */
public abstract class SearchTask {
    private final Context context;
    private final DocumentCore core;
    private AsyncTask<Void, Integer, SearchResult> task;

    public SearchTask(Context context, DocumentCore core) {
        this.context = context;
        this.core = core;
    }

    protected void onAccuracyChanged(int accuracy) {
    }

    protected abstract void onResult(SearchResult result);

    protected void onMessage(String message) {
    }

    protected void onProgressChanged(int progress) {
    }

    public void start(final String query, final int direction, int displayedPage, int lastHitPage) {
        stop();
        final int pageCount = core.countPages();
        final int startPage = lastHitPage == displayedPage ? displayedPage + direction : displayedPage;
        task = new AsyncTask<Void, Integer, SearchResult>() {
            @Override
            protected SearchResult doInBackground(Void... params) {
                int searched = 0;
                for (int page = startPage; page >= 0 && page < pageCount && !isCancelled(); page += direction) {
                    publishProgress(100 * ++searched / pageCount);
                    Rect2[] boxes = core.searchPage(page, query);
                    if (boxes.length > 0) return new SearchResult(query, page, boxes);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                onProgressChanged(values[0]);
            }

            @Override
            protected void onPostExecute(SearchResult result) {
                onProgressChanged(100);
                if (result != null) {
                    onResult(result);
                } else {
                    onMessage(context.getString(R.string.read_pdf_search_not_found));
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stop() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
