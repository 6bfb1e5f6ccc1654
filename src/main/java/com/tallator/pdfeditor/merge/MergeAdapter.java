/*
 * Backs a reorderable list of files to merge, each row showing a thumbnail and the file name. The
 * adapter changes the File list it was given in place: the delete button and onItemDismiss remove
 * entries, and onItemMove swaps them. A drag starts from the row's handle through
 * dragStartListener. Taps and deletions report a position to actionListener when one is set.
 */
package com.tallator.pdfeditor.merge;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.touch.DragStartListener;
import com.tallator.pdfeditor.touch.ItemTouchListener;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MergeAdapter extends RecyclerView.Adapter implements ItemTouchListener {

    private final List<File> files;
    private final DragStartListener dragStartListener;
    private MergeActionListener actionListener;

    public MergeAdapter(List<File> files, DragStartListener dragStartListener, MergeActionListener actionListener) {
        this.files = files;
        this.dragStartListener = dragStartListener;
        this.actionListener = actionListener;
    }


    /**
     * Needs holder.file set first, as bindItem does. Handlers are replaced on each bind and read
     * getAdapterPosition when they fire.
     */
    private void bindItemContent(MergeViewHolder holder) {

        holder.thumbnail.setImageResource(R.drawable.test);
        // The model string is "thumbnail:" plus the absolute path, e.g. "thumbnail:/files/a.pdf".
        Glide.with(holder.itemView.getContext().getApplicationContext())
            .load("thumbnail:" + holder.file.getAbsolutePath())
            .into(holder.thumbnail);

        // Only the name is shown, without its directory.
        holder.nameText.setText(holder.file.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onPositionChanged(holder.getAdapterPosition());
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the item before the removed one becomes the current position
                int selectedPos = holder.getAdapterPosition();
                // A row already being removed, e.g. on a second quick tap, has no position.
                if (selectedPos == RecyclerView.NO_POSITION) return;
                // Example: deleting the row at 3 reports 2; deleting the row at 0 reports 0.
                if(selectedPos != 0) selectedPos -= 1;
                files.remove(holder.getAdapterPosition());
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
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    public MergeViewHolder createMergeViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new  MergeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbox_item_merge, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MergeViewHolder holder = (MergeViewHolder) viewHolder;
        bindItem(holder,  position);
    }

    public void bindItem(MergeViewHolder  holder, int position) {
        // The file must be stored before bindItemContent reads it.
        holder.file = files.get(position);
        bindItemContent(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMergeViewHolder(parent, viewType);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping equals a move when the positions are neighbours, e.g. 2 and 3.
        Collections.swap(files, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Unlike the delete button, this does not report a new position to actionListener.
        files.remove(position);
        notifyItemRemoved(position);
    }

    public interface MergeActionListener{
        void onPositionChanged(int newPosition);
    }
}
