/*
 * Shows one thumbnail row per page of an open document in a RecyclerView. Each row is inflated
 * from the thumbnail layout and handed to ThumbnailHolder, which renders the page and reports taps
 * to the shared SelectionListener.
 */
package com.tallator.pdfeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdf.viewer.core.DocumentCore;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.pagelist.listener.SelectionListener;

public class DocumentThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {

    private Context context;
    private DocumentCore document;
    private SelectionListener listener;

    public DocumentThumbnailAdapter(Context context, DocumentCore document, SelectionListener listener) {
        this.context = context;
        this.document = document;
        this.listener = listener;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailHolder(parent, viewType);
    }

    protected ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.preview_item_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int pos) {
        bindThumbnail(holder, pos);
    }

    public void bindThumbnail(ThumbnailHolder holder, int pos) {
        // The holder's current adapter position is used directly as the zero-based page index, so
        // row 3 renders and reports page 3 and is labelled 4; the pos argument is not used.
        holder.bind(context, document, holder.getAdapterPosition(), listener);
    }

    @Override
    public int getItemCount() {
        // The item count is whatever document.countPages() returns, read again on every call.
        return document.countPages();
    }
}
