/*
 * Holds one thumbnail row. bind loads a page image through Glide into the image view, sets the
 * one-based page label, and wires taps on the touch layout to a SelectionListener with the
 * zero-based page number.
 */
package com.tallator.pdfeditor.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.artifex.mupdf.viewer.core.DocumentCore;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.pagelist.listener.SelectionListener;
import com.tallator.pdfeditor.util.AppUtils;

public class ThumbnailHolder extends RecyclerView.ViewHolder {

    private AppCompatImageView thumbnailView;
    private RelativeLayout touchLayout;
    private TextView pageText;

    public ThumbnailHolder(View itemView) {
        super(itemView);
        touchLayout = itemView.findViewById(R.id.preview_realtive_touch_layout);
        thumbnailView = itemView.findViewById(R.id.preview_imgage_thumbnail);
        pageText = itemView.findViewById(R.id.preview_text_page);
    }

    /**
     * A progress drawable shows while the image loads, a failed load falls back to the PDF icon,
     * and fitCenter scales the page to fit inside the view while keeping its aspect ratio.
     */
    public void bind(final Context context, DocumentCore document, final int pageNumber, final SelectionListener listener) {
        // The model key identifies the document and page to render.
        Glide.with(context)
                .load("page:" + document.getPath() + ";" + pageNumber)
                .apply(new RequestOptions()
                        .placeholder(AppUtils.createProgressDrawable(context))
                        .error(R.drawable.commom_ic_pdf)
                        .fitCenter())
                .into(thumbnailView);

        // pageNumber is zero-based, so page 0 is labelled 1.
        pageText.setText(String.valueOf(pageNumber+1));

        // The listener is replaced on every bind, so a recycled holder reports the page it
        // currently shows.
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPageSelected(pageNumber);
            }
        });
    }
}
