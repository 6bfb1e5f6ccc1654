/*
 * Shows search results as rows with a file name and a more button, and each click reports the file
 * and its current adapter position to a listener. The adapter owns its result list: setResults
 * replaces the contents and redraws everything, and null entries are collapsed to zero height
 * rather than removed.
 */
package com.tallator.pdfeditor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.model.PdfFile;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    private Context context;
    /**
     * Created empty in the constructor and never replaced, so getResults always returns this same
     * instance.
     */
    private ArrayList<PdfFile> results;
    private OnSearchResultActionListener listener;

    public SearchResultAdapter(Context context, OnSearchResultActionListener listener) {
        this.context = context;
        this.results = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_fragment_search_item_result, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchResultViewHolder holder, int position) {
        final PdfFile file = results.get(position);
        if (file == null) {
            // A null entry keeps its position but takes no height, so it does not show.
            holder.itemView.getLayoutParams().height = 0;
        } else {
            // A recycled holder may have been collapsed for a null entry.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.fileName.setText(file.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at click time, so it reflects moves made
                        // after binding.
                        listener.onResultClick(file, holder.getAdapterPosition());
                    }
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResultMoreClick(file, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Copies the given elements into the owned list, so later changes to the argument do not
     * affect the adapter; clear runs first, so a null argument empties the list before addAll
     * throws.
     */
    public void setResults(ArrayList<PdfFile> results) {
        this.results.clear();
        this.results.addAll(results);
        // A full notify is used because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it show up only after a notify call.
     */
    public ArrayList<PdfFile> getResults() {
        return results;
    }

    public interface OnSearchResultActionListener {
        void onResultClick(PdfFile file, int position);

        void onResultMoreClick(PdfFile file, int position);
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView thumbnail;
        private TextView fileName;
        private AppCompatImageView moreButton;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.search_item_result_image_pdf);
            fileName = itemView.findViewById(R.id.search_item_result_text_file_name);
            moreButton = itemView.findViewById(R.id.search_item_result_image_more);
        }
    }

}
