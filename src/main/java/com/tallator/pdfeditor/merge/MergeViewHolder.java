/*
 * Holds the views of one merge row and the File it shows. MergeAdapter sets file and wires the
 * buttons, and the ItemSelectionListener callbacks toggle the row's selected state.
 */
package com.tallator.pdfeditor.merge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.touch.ItemSelectionListener;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;

import java.io.File;

public class MergeViewHolder extends RecyclerView.ViewHolder implements ItemSelectionListener {
    File file;
    /**
     * Holds the same view as the inherited itemView.
     */
    View itemView;
    PdfThumbnailPreview thumbnail;
    TextView nameText;
    ImageView deleteButton;
    ImageView dragHandle;

    public MergeViewHolder(View view) {
        super(view);
        this.itemView = view;
        this.thumbnail = itemView.findViewById(R.id.merge_item_thumbnail);
        this.nameText = itemView.findViewById(R.id.merge_item_name);
        this.deleteButton = itemView.findViewById(R.id.merge_item_delete);
        this.dragHandle = itemView.findViewById(R.id.merge_item_drag);
    }

    @Override
    public void onItemSelected() {
        // The selected state lets state-based backgrounds mark the row.
        itemView.setSelected(true);
    }

    @Override
    public void onItemClear() {
        itemView.setSelected(false);
    }
}
