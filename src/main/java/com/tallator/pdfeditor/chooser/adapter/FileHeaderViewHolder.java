/*
 * Holds a date-header row whose inflated root view is itself the TextView; file is the header
 * entry whose lastModified is shown as the date.
 */
package com.tallator.pdfeditor.chooser.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallator.pdfeditor.chooser.model.PdfFile;

public class FileHeaderViewHolder extends RecyclerView.ViewHolder {
    PdfFile file;
    TextView dateText;

    public FileHeaderViewHolder(View itemView) {
        super(itemView);

        dateText = (TextView) itemView;
    }
}
