/*
 * Caches the subviews of one folder row, found once by id when the row is inflated. The adapter
 * replaces folder on every bind and fills the title, description and selected-count badge from it.
 */
package com.tallator.pdfeditor.chooser.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.model.PdfFolder;

public class FolderViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is reassigned on every bind; the click listener reads it at click time, so a recycled
     * row reports the folder it currently shows.
     */
    PdfFolder folder;
    View rootView;
    ImageView thumbView;
    TextView titleView;
    TextView descriptionView;
    TextView selectedCountView;

    public FolderViewHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;
        this.thumbView = (ImageView) this.rootView.findViewById(R.id.chooser_item_folder_thumb);
        this.titleView = (TextView) this.rootView.findViewById(R.id.chooser_item_folder_title);
        this.descriptionView = (TextView) this.rootView.findViewById(R.id.chooser_item_folder_description);
        this.selectedCountView = (TextView) this.rootView.findViewById(R.id.chooser_item_folder_selected_count);
    }
}
