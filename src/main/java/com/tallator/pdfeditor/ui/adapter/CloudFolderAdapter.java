/*
 * Shows a list of folder records as single-line rows with their names and forwards row clicks to a
 * listener.
 */
package com.tallator.pdfeditor.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.model.FileRecord;

import java.util.List;

public class CloudFolderAdapter extends RecyclerView.Adapter<CloudFolderAdapter.CloudFolderViewHolder> {

    /**
     * The caller's list is held by reference, so changes to it appear only after the usual notify
     * calls.
     */
    private List<FileRecord> folders;
    private OnCloudFolderClickListener listener;

    public CloudFolderAdapter(List<FileRecord> folders, OnCloudFolderClickListener listener) {
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public CloudFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_fragment_cloud_item_folder, parent, false);
        return new CloudFolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CloudFolderViewHolder holder, int position) {
        holder.bind(position);
    }

    public interface OnCloudFolderClickListener {
        void onFolderItemClick(FileRecord file, int position);
    }

    class CloudFolderViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        FileRecord folder;

        public CloudFolderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_cloud_header);
            iconView = itemView.findViewById(R.id.iv_cloud_header);
        }

        void bind(final int position) {
            // The folder field is replaced on each bind, and the click handler reads it when the
            // click happens.
            folder = folders.get(position);
            titleView.setText(folder.getName());
            // The click reports getAdapterPosition at click time rather than the bound position,
            // so it reflects moves made since binding; RecyclerView returns NO_POSITION (-1) when
            // the position cannot be determined.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFolderItemClick(folder, getAdapterPosition());
                }
            });
        }
    }
}
