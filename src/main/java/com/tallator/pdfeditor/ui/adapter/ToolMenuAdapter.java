/*
 * Lists tool menu items, each a LabelEntry with an icon resource and a label, and reports the
 * tapped tool's label and position to a listener. createToolHolder inflates the rows and
 * bindToolHolder fills them, collapsing null list slots to zero height instead of removing them.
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
import com.tallator.pdfeditor.model.LabelEntry;

import java.util.ArrayList;

public class ToolMenuAdapter extends RecyclerView.Adapter {

    class ToolViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView toolIcon;
        private TextView toolName;

        public ToolViewHolder(View itemView) {
            super(itemView);
            toolIcon = itemView.findViewById(R.id.tool_item_menu_icon);
            toolName = itemView.findViewById(R.id.tool_item_menu_text_name);
        }
    }

    private Context context;
    /**
     * Held by reference; null elements are allowed and render as zero-height rows.
     */
    private ArrayList<LabelEntry> tools;
    private OnToolClickListener listener;

    public ToolMenuAdapter(Context context, ArrayList<LabelEntry> tools, OnToolClickListener listener) {
        this.context = context;
        this.tools = tools;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    public ToolViewHolder createToolHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.home_fragment_tool_item_menu, parent, false);
        return new ToolViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns ToolViewHolder rows.
        bindToolHolder((ToolViewHolder)viewHolder, position);
    }

    /**
     * holder is final so the click listener can read its adapter position at tap time instead of
     * the position passed here.
     */
    public void bindToolHolder(final ToolViewHolder holder, int position) {
        final LabelEntry item = tools.get(position);
        if (item == null) {
            // Collapse empty slots
            holder.itemView.getLayoutParams().height = 0;
        } else {
            // A recycled holder may have been collapsed for a null slot.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // iconRes must be a drawable resource id.
            holder.toolIcon.setImageResource(item.iconRes);
            holder.toolName.setText(item.label);
            // The label is fixed when the row is bound but the position is read on each tap, so if
            // items shift without a rebind the two values can come from different moments.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The label identifies the tool to the listener. The position comes from
                        // holder.getAdapterPosition() at click time.
                        listener.onToolClick(item.label, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createToolHolder(parent, viewType);
    }

    public interface OnToolClickListener {
        void onToolClick(String content, int position);
    }
}
