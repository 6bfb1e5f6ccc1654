/*
 * Backs a reorderable list of document pages for editing, each row showing a thumbnail, its page
 * number and its rotation. The adapter changes the PageRotation list it was handed in place, not a
 * copy. The delete button and onItemDismiss remove entries, onItemMove swaps them, and the rotate
 * button changes an entry's rotation through the holder. Drags start from the row's handle through
 * dragStartListener, and taps and deletions report a position to actionListener when one is set.
 */
package com.tallator.pdfeditor.edit;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallator.pdfeditor.R;
import com.vincent.b.a.a.model.PageRotation;
import com.tallator.pdfeditor.touch.DragStartListener;
import com.tallator.pdfeditor.touch.ItemTouchListener;

import java.util.Collections;
import java.util.List;

public class EditAdapter extends RecyclerView.Adapter implements ItemTouchListener {

    private final List<PageRotation> pages;
    private String documentKey;
    private final DragStartListener dragStartListener;
    private EditActionListener actionListener;

    public EditAdapter(String documentKey, List<PageRotation> pages, DragStartListener dragStartListener, EditActionListener actionListener) {
        this.documentKey = documentKey;
        this.pages = pages;
        this.dragStartListener = dragStartListener;
        this.actionListener = actionListener;
    }


    /**
     * Needs holder.page set first, as bindItem does. Click handlers are replaced on each bind and
     * read getAdapterPosition when they fire, so they follow the row after moves without a rebind.
     */
    private void bindItemContent(EditViewHolder holder) {

        // The string passed is "page:" + documentKey + ";" + the page index, for example
        // "page:abc;3", so the thumbnail follows the page when the row moves.
        Glide.with(holder.itemView.getContext().getApplicationContext())
            .load("page:" + documentKey + ";" + holder.page.getPageIndex())
            .apply(new RequestOptions().placeholder(R.drawable.test))
            .into(holder.thumbnail);

        // Shows the page's own index plus one, e.g. index 0 as 1, so the label stays with the page
        // after it is moved instead of showing the row position.
        holder.pageNumberText.setText(String.valueOf(holder.page.getPageIndex() + 1));

        holder.thumbnail.setRotation(holder.page.getRotation());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onPositionChanged(holder.getAdapterPosition());
                }
            }
        });

        holder.rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.rotatePage();
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the item before the removed one becomes the current position
                int selectedPos = holder.getAdapterPosition();
                // A row already being removed, e.g. on a second quick tap, has no position.
                if (selectedPos == RecyclerView.NO_POSITION) return;
                // Example: deleting the row at 3 reports 2; deleting the row at 0 reports 0, which
                // after removal is the page that was at 1.
                if(selectedPos != 0) selectedPos -= 1;
                pages.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                if(actionListener != null) {
                    actionListener.onPositionChanged(selectedPos);
                }
            }
        });

        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.startDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so other handling of the event
                // still goes on.
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        return pages.size();
    }

    public EditViewHolder createEditViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new  EditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbox_item_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EditViewHolder holder = (EditViewHolder) viewHolder;
        bindItem(holder,  position);
    }

    public void bindItem(EditViewHolder  holder, int position) {
        // The page must be stored before bindItemContent reads it.
        holder.page = pages.get(position);
        bindItemContent(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEditViewHolder(parent, viewType);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping is the same as moving when the two positions are neighbours, e.g. 2 and 3;
        // notifyItemMoved then lets RecyclerView animate the row.
        Collections.swap(pages, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Unlike the delete button, a dismiss does not report a new position to actionListener.
        pages.remove(position);
        notifyItemRemoved(position);
    }

    public interface EditActionListener{
        void onPositionChanged(int newPosition);
    }
}
