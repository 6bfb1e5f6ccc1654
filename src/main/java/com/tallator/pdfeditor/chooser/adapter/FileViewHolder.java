/*
 * Caches the subviews of one file row, found once by id when the row is inflated, so later rebinds
 * skip the lookups. The adapter replaces file on every bind. The row's click listener reads it
 * when clicked, so a recycled row acts on the entry it currently shows, not the one it was first
 * created for.
 */
package com.tallator.pdfeditor.chooser.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.model.PdfFile;

public class FileViewHolder extends RecyclerView.ViewHolder {
    TextView pageView;
    TextView sizeView;
    TextView titleView;
    RoundedImageView thumbView;
    AppCompatCheckBox checkBox;
    /**
     * This is set by the adapter before each bind; it is null until the first bind.
     */
    PdfFile file;
    View rootView;

    public FileViewHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;
        this.titleView = (TextView) this.rootView.findViewById(R.id.chooser_item_file_title);
        this.thumbView = (RoundedImageView) this.rootView.findViewById(R.id.chooser_item_file_thumb);
        this.pageView = (TextView) this.rootView.findViewById(R.id.chooser_item_file_page);
        this.sizeView = (TextView) this.rootView.findViewById(R.id.chooser_item_file_size);
        this.checkBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.choose_item_file_check);
    }
}
