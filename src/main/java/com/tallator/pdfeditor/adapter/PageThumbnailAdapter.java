/*
 * Shows thumbnails for a chosen subset of a document's pages, one row per entry in a list of page
 * numbers. Rendering and tap reporting are delegated to ThumbnailHolder.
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

import java.util.ArrayList;

public class PageThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {
	/**
	 * Zero-based page indexes in display order; the list is held by reference and its size is the
	 * row count.
	 */
	private ArrayList<Integer> pageNumbers;
	private Context context;
	private DocumentCore document;
	private SelectionListener listener;

	public PageThumbnailAdapter(Context context, DocumentCore document, ArrayList<Integer> items, SelectionListener listener) {
		this.context = context;
		this.document = document;
		this.pageNumbers = items;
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
		// Maps the row to a page through the list: with [4, 7], row 1 renders page 7, labels it 8
		// and reports 7 on tap.
		holder.bind(context, document, pageNumbers.get(holder.getAdapterPosition()), listener);
	}

	@Override
	public int getItemCount() {
		return pageNumbers.size();
	}
}
