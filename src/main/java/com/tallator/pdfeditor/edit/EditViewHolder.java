/*
 * Holds the views of one edit row and the PageRotation it shows. EditAdapter fills page and wires
 * the buttons, and the ItemSelectionListener callbacks toggle the row's selected state.
 */
package com.tallator.pdfeditor.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.vincent.b.a.a.model.PageRotation;
import com.tallator.pdfeditor.touch.ItemSelectionListener;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;

public class EditViewHolder extends RecyclerView.ViewHolder implements ItemSelectionListener {
    PageRotation page;
    /**
     * Holds the same view as the inherited itemView and is set in the constructor.
     */
    View itemView;
    PdfThumbnailPreview thumbnail;
    TextView pageNumberText;
    ImageView rotateButton;
    ImageView deleteButton;
    ImageView dragHandle;

    public EditViewHolder(View view) {
        super(view);
        this.itemView = view;
        this.thumbnail = itemView.findViewById(R.id.edit_item_thumbnail);
        this.pageNumberText = itemView.findViewById(R.id.edit_item_page_num);
        this.rotateButton = itemView.findViewById(R.id.edit_item_rotate);
        this.deleteButton = itemView.findViewById(R.id.edit_item_delete);
        this.dragHandle = itemView.findViewById(R.id.edit_item_drag);
    }

    @Override
    public void onItemSelected() {
        itemView.setSelected(true);
    }

    @Override
    public void onItemClear() {
        itemView.setSelected(false);
    }

    public void rotatePage(){
        // Rotation grows by 90 on each tap without wrapping, e.g. 270 becomes 360 and then 450;
        // the thumbnail view is turned to the same angle.
        page.setRotation(page.getRotation() + 90.0F);
        thumbnail.setRotation(page.getRotation());
    }
}
