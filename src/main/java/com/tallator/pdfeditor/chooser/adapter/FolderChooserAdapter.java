/*
 * Lists PDF folders in a RecyclerView, showing each folder's name, file count, total size and a
 * badge of selected files, and reports taps to a listener. The folders list keeps the full set,
 * and visibleFolders keeps the rows shown. The filter builds a name-matching subset off the main
 * thread and swaps it into visibleFolders on publish. Counts and sizes come from each folder's
 * cached totals, so they reflect its last updateTotals and countSelected calls.
 */
package com.tallator.pdfeditor.chooser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.model.PdfFolder;
import com.tallator.pdfeditor.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderChooserAdapter extends RecyclerView.Adapter implements Filterable {
    private Context context;
    /**
     * This is the full, unfiltered list; the filter always searches it, never visibleFolders.
     */
    private List<PdfFolder> folders;
    /**
     * These are the rows actually shown; the field starts as the same list object as folders and
     * is replaced by each filter result.
     */
    private List<PdfFolder> visibleFolders;
    private OnFolderClickListener listener;
    private boolean selectable;

    public FolderChooserAdapter(Context context, List<PdfFolder> folders, OnFolderClickListener listener, boolean selectable) {
        this.context = context;
        this.folders = folders;
        this.visibleFolders = folders;
        this.listener = listener;
        this.selectable = selectable;
    }

    /**
     * position indexes visibleFolders, not folders, so the bound folder is the one at that row of
     * the filtered list.
     */
    public void bindFolder(final FolderViewHolder holder, int position) {
        holder.folder = visibleFolders.get(position);
        holder.titleView.setText(holder.folder.getName());
        // More than one file uses the plural format with the count and size; one file, or a count
        // of zero, uses the one-file format with only the size. Example: 3 files totalling 2 MB
        // fill chooser_folder_description with 3 and the formatted size.
        holder.descriptionView.setText(holder.folder.getFileCount() > 1 ? String.format(this.context.getString(R.string.chooser_folder_description), holder.folder
                .getFileCount(), FileUtils.formatFileSize(holder.folder.getTotalSize())) : String.format(this.context.getString(R.string
                .chooser_folder_description_one_file), FileUtils.formatFileSize(holder.folder.getTotalSize())));
        int selectedCount = holder.folder.getSelectedCount();
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a folder with nothing selected hides the
        // badge but keeps its space.
        holder.selectedCountView.setVisibility(selectedCount > 0 ? 0 : 4);
        holder.selectedCountView.setText(String.valueOf(selectedCount));
        if (holder.folder.hasSelection()) {
            holder.selectedCountView.setText(String.valueOf(holder.folder.getSelectedCount()));
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FolderChooserAdapter.this.listener != null) {
                    // getAdapterPosition is read at click time, so it is the row's current index
                    // in visibleFolders, which differs from the index in folders while a filter is
                    // active; during a pending layout update it can be RecyclerView.NO_POSITION.
                    FolderChooserAdapter.this.listener.onFolderClick(holder.folder, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * viewType is ignored, because every row here is a folder row.
     */
    public FolderViewHolder createFolderViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(this.context).inflate(R.layout.chooser_item_folder, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return visibleFolders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFolderViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates a FolderViewHolder.
        bindFolder((FolderViewHolder) viewHolder, i);
    }

    public interface OnFolderClickListener {
        void onFolderClick(PdfFolder pdfFolder, int i);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the result is built aside and only
                // publishResults, on the main thread, swaps it in.
                List<PdfFolder> matched;
                if (charString.isEmpty()) {
                    // An empty query shows the full list again.
                    matched = folders;
                } else {
                    ArrayList<PdfFolder> filteredList = new ArrayList<>();
                    for (PdfFolder folder : folders) {
                        // This is a case-insensitive substring match on the folder name; for
                        // example, the query doc matches both Documents and MyDocs.
                        if (folder.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(folder);
                        }
                    }
                    matched = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matched;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The unchecked cast holds because values is the list built in performFiltering.
                visibleFolders = (List<PdfFolder>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
