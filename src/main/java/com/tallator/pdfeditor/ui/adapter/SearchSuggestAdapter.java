/*
 * Shows a list of search suggestion strings in a RecyclerView and reports the tapped keyword to a
 * listener. onCreateViewHolder inflates each row through createSuggestHolder, and onBindViewHolder
 * fills it through bindSuggestHolder, which hides an empty keyword by giving its row zero height.
 * setSuggestions replaces the list contents in place and redraws every row.
 */
package com.tallator.pdfeditor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

import java.util.ArrayList;

public class SearchSuggestAdapter extends RecyclerView.Adapter {

    public class SuggestViewHolder extends RecyclerView.ViewHolder {
        private TextView suggestText;
        private LinearLayout suggestRoot;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            suggestText = itemView.findViewById(R.id.search_text_suggest);
            suggestRoot = itemView.findViewById(R.id.search_root);
        }

    }

    private Context context;
    /**
     * Held by reference, so the list passed to the constructor is the same one that setSuggestions
     * clears and refills.
     */
    private ArrayList<String> suggestions;
    private OnSuggestionClickListener listener;

    public SearchSuggestAdapter(Context context, ArrayList<String> suggestions, OnSuggestionClickListener listener) {
        this.context = context;
        this.suggestions = suggestions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
     * layout params.
     */
    public SuggestViewHolder createSuggestHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.home_fragment_search_item_suggest, parent, false);
        return new SuggestViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SuggestViewHolder rows.
        bindSuggestHolder((SuggestViewHolder)viewHolder, position);
    }

    public void bindSuggestHolder(SuggestViewHolder holder, int position) {
        final String keyword = suggestions.get(position);
        if (!TextUtils.isEmpty(keyword)) {
            // A recycled holder may have been collapsed for an empty keyword.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.suggestText.setText(keyword);
        } else {
            // Collapse rows without text
            holder.itemView.getLayoutParams().height = 0;
        }

        // Set on every bind, collapsed rows included, so a recycled row always reports the keyword
        // of its current position rather than an earlier one.
        holder.suggestRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSuggestionClick(keyword);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSuggestHolder(parent, viewType);
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String content);
    }

    public void setSuggestions(ArrayList<String> suggestions) {
        // Changes the list in place rather than swapping the reference, then notifyDataSetChanged
        // rebinds all rows because no finer-grained change is known.
        this.suggestions.clear();
        this.suggestions.addAll(suggestions);
        notifyDataSetChanged();
    }

}
