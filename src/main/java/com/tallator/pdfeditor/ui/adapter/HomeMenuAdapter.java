/*
 * Shows the home menu as a list in which each non-null ActionType becomes a clickable row with its
 * icon and title, and each null entry becomes a separator line. getItemViewType sorts positions
 * into the two kinds, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only item rows and passes their clicks to the listener.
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
import com.tallator.pdfeditor.model.ActionType;

import java.util.ArrayList;

public class HomeMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ActionType> items;
    private OnHomeMenuClickListener listener;

    public HomeMenuAdapter(Context context, ArrayList<ActionType> items, OnHomeMenuClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read before the type check and is null for a separator; it is only
        // dereferenced inside the item branch.
        final ActionType item = items.get(position);
        if (holder instanceof HomeMenuItemViewHolder) {
            HomeMenuItemViewHolder itemHolder = (HomeMenuItemViewHolder) holder;
            itemHolder.titleView.setText(item.title);
            itemHolder.icon.setImageResource(item.iconRes);
            // The handler keeps this position's ActionType, so a click reports the item bound
            // here.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks a separator: for items [A, null, B] the types are 0, 1, 0.
        if (items.get(position) != null) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_menu_item_view, parent, false);
                return new HomeMenuItemViewHolder(view);
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_menu_item_line, parent, false);
                return new HomeMenuLineViewHolder(view);
        }
        // getItemViewType only returns 0 or 1, so this null return is not reached through it.
        return null;
    }

    public interface OnHomeMenuClickListener {
        void onMenuItemClick(ActionType item);
    }

    /**
     * A separator holds no views to bind.
     */
    public class HomeMenuLineViewHolder extends RecyclerView.ViewHolder {
        public HomeMenuLineViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HomeMenuItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView icon;
        private TextView titleView;

        public HomeMenuItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.home_menu_item_icon);
            titleView = itemView.findViewById(R.id.home_menu_item_title);
        }
    }

}
