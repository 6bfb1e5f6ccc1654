/*
 * Shows a folder's PDF entries in a RecyclerView as one flat list, where entries with a known date
 * act as day headers and the rest as file rows. The files list starts as the folder's own list,
 * and getFilter replaces it with a query-matched list that keeps each match under its header. A
 * tap on a row does one of two things. If selection is allowed, it changes that file's selection,
 * recounts the folder's selected files and notifies the listener. Otherwise it reports the clicked
 * file. setSelectionMode decides whether a selecting tap flips or clears the flag.
 */
package com.tallator.pdfeditor.chooser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.bumptech.glide.Glide;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.chooser.model.PdfFolder;
import com.tallator.pdfeditor.util.FileUtils;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class FileChooserAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    private final PdfFolder folder;
    /**
     * When true, checkboxes are shown and taps change selection instead of calling onFileClick; it
     * is fixed at construction.
     */
    private boolean selectable;
    /**
     * Only read when selectable is true: true lets a tap flip a file's selection, false makes
     * every tap clear it.
     */
    private boolean selectionMode;
    /**
     * Rows are drawn from this list: the folder's own list at first and after an empty query,
     * otherwise the filtered list built in getFilter.
     */
    private List<PdfFile> files;
    private OnFileSelectListener listener;

    public FileChooserAdapter(Context context, PdfFolder folder, OnFileSelectListener listener, boolean selectable) {
        this.context = context;
        this.folder = folder;
        this.files = folder.getFiles();
        this.listener = listener;
        this.selectable = selectable;
    }

    private void bindItem(final FileViewHolder holder) {
        Glide.with(this.context).load("thumbnail:" + holder.file.getPath()).into(holder.thumbView);
        holder.titleView.setText(holder.file.getName());
        // A page count of zero or less shows the single-page text; for example, 12 pages fills the
        // chooser_file_page format with 12.
        holder.pageView.setText(holder.file.getPages() > 0 ? String.format(context.getString(R.string.chooser_file_page), holder.file.getPages()) : context
                .getString(R.string.chooser_file_page_single));
        holder.sizeView.setText(FileUtils.formatFileSize(holder.file.getSize()));
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the checkbox's space, so
        // rows line up whether or not selection is allowed.
        holder.checkBox.setVisibility(this.selectable ? 0 : 4);
        holder.checkBox.setChecked(holder.file.isSelected());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FileChooserAdapter.this.selectable) {
                    // Example: with selectionMode on, a selected file becomes unselected and an
                    // unselected one becomes selected; with it off, the file ends up unselected
                    // whatever it was.
                    holder.file.setSelected(FileChooserAdapter.this.selectionMode ? !holder.file.isSelected() : false);
                    holder.checkBox.setChecked(holder.file.isSelected());
                    // The recount comes before the listener call, so a listener reading the
                    // folder's selected count sees the new value.
                    FileChooserAdapter.this.folder.countSelected();
                    if (FileChooserAdapter.this.listener != null) {
                        FileChooserAdapter.this.listener.onSelectionChanged();
                    }
                } else if (FileChooserAdapter.this.listener != null) {
                    FileChooserAdapter.this.listener.onFileClick(holder.file);
                }
            }
        });
    }

    private void bindHeader(FileHeaderViewHolder viewHolder) {
        Format dateFormat = DateFormat.getMediumDateFormat(this.context);
        // lastModified is boxed because Format.format takes an Object; the date uses the device's
        // medium date style.
        viewHolder.dateText.setText(dateFormat.format(Long.valueOf(viewHolder.file.getLastModified())));
    }

    // View type 222 is a date header row, 111 a file row.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case 111:
                return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.chooser_item_file, viewGroup, false));
            case 222:
                return new FileHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.chooser_item_file_header, viewGroup, false));
            default:
                // Any other view type falls back to a file row.
                return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.chooser_item_file, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        if (baseViewHolder instanceof FileViewHolder) {
            FileViewHolder viewHolder = (FileViewHolder) baseViewHolder;
            // This reads from files, so while a query is active the positions index the filtered
            // list, not the folder's list.
            viewHolder.file = this.files.get(i);
            bindItem(viewHolder);
        } else if (baseViewHolder instanceof FileHeaderViewHolder) {
            FileHeaderViewHolder viewHolder2 = (FileHeaderViewHolder) baseViewHolder;
            viewHolder2.file = this.files.get(i);
            bindHeader(viewHolder2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Entries with a known date become header rows; all other entries become file rows.
        return this.files.get(position).isDateKnown() ? 222 : 111;
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }


    public void setSelectionMode(boolean on) {
        this.selectionMode = on;
    }

    public PdfFolder getFolder() {
        return folder;
    }

    public interface OnFileSelectListener {
        void onFileClick(PdfFile pdfFile);

        void onSelectionChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the result is built aside and only
                // publishResults, on the main thread, swaps it in.
                List<PdfFile> matched;
                // An empty query restores the folder's own list object; the filtered list holds
                // the same PdfFile objects, so selection flags set while filtered are kept.
                if (charString.isEmpty()) {
                    matched = folder.getFiles();
                } else {
                    // Each matching file is listed under the date header it belongs to.
                    boolean dayAdded = false;
                    // This is the index, in the folder list, of the last header seen; it starts at
                    // 0, the first entry.
                    int currentDayHeaderIndex = 0;
                    ArrayList<PdfFile> filteredList = new ArrayList<>();
                    for (int i = 0; i < folder.getFiles().size(); i++) {
                        PdfFile file = folder.getFiles().get(i);
                        if (file.isDateKnown()) {
                            currentDayHeaderIndex = i;
                            dayAdded = false;
                        } else if (file.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(file);
                            if (!dayAdded) {
                                // Inserts the current header just before the file that was just
                                // added, and only for the first match under that header. Example:
                                // for entries [H1, a.pdf, b.pdf, H2, c.pdf], the query c gives
                                // [H2, c.pdf], and the query pdf gives [H1, a.pdf, b.pdf, H2,
                                // c.pdf].
                                filteredList.add(filteredList.size() - 1, folder.getFiles().get(currentDayHeaderIndex));
                            }
                            dayAdded = true;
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
                // The unchecked cast holds because values is always the List built in
                // performFiltering.
                files = (List<PdfFile>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
