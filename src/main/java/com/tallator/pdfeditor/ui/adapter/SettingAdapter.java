/*
 * Binds a list of OutlineEntry items to setting rows showing a title, a description and an icon,
 * and passes the tapped entry to a listener. Rows are inflated by createSettingHolder and filled
 * by bindSettingHolder, and empty text fields are hidden with GONE so the row shrinks around what
 * is left. The list is kept by reference, and the adapter has no method to replace it.
 */
package com.tallator.pdfeditor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.model.OutlineEntry;

import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter {

    class SettingViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView descriptionText;
        private AppCompatImageView iconImage;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.setting_text_tittle);
            descriptionText = itemView.findViewById(R.id.setting_text_description);
            iconImage = itemView.findViewById(R.id.setting_image_icon);
        }
    }

    private Context context;
    private ArrayList<OutlineEntry> settings;
    private OnSettingClickListener listener;

    public SettingAdapter(Context context, ArrayList<OutlineEntry> settings, OnSettingClickListener listener) {
        this.context = context;
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    public SettingViewHolder createSettingHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.home_fragment_setting_item, parent, false);
        return new SettingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns SettingViewHolder rows.
        bindSettingHolder((SettingViewHolder)viewHolder, position);
    }

    public void bindSettingHolder(SettingViewHolder holder, int position) {
        final  OutlineEntry entry = settings.get(position);

        // Both branches set visibility because a recycled holder may still carry GONE from an
        // earlier entry; a row first bound to an entry with no title and then to one titled
        // "About" would otherwise keep its title hidden.
        if (entry.title != null && !TextUtils.isEmpty(entry.title)) {
            holder.titleText.setText(entry.title);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // The entry's uri is what fills the description line.
        if (entry.uri != null && !TextUtils.isEmpty(entry.uri)) {
            holder.descriptionText.setText(entry.uri);
            holder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionText.setVisibility(View.GONE);
        }

        // level is passed straight to setImageResource, so it must hold a drawable resource id.
        holder.iconImage.setImageResource(entry.level);

        // The whole row is the touch target, and the listener receives the entry captured at bind
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSettingClick(entry);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSettingHolder(parent, viewType);
    }

    public interface OnSettingClickListener {
        void onSettingClick(OutlineEntry entry);
    }
}
