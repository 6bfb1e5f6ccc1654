/*
 * Binds a list of cloud entries to rows that show the path, an optional date-and-size line and a
 * file or folder icon, and reports row clicks to a listener with the entry and its position.
 */
package com.tallator.pdfeditor.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.util.FileUtils;
import com.vincent.cloud.entry.CloudFile;

import java.util.List;

public class CloudFileAdapter extends RecyclerView.Adapter<CloudFileAdapter.CloudFileViewHolder> {

    /**
     * The caller's list is used directly; its size and order drive getItemCount and bind.
     */
    private List<CloudFile> items;
    private OnCloudItemClickListener listener;

    public CloudFileAdapter(List<CloudFile> items, OnCloudItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CloudFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_fragment_cloud_item_file_data, parent, false);
        return new CloudFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CloudFileViewHolder holder, int position) {
        holder.bind(position);
    }

    public interface OnCloudItemClickListener {
        void onItemClick(CloudFile file, int position);
    }

    class CloudFileViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView descriptionView;
        ImageView rightIconView;
        CloudFile file;

        public CloudFileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_cloud_list_action_icon);
            titleView = itemView.findViewById(R.id.tv_cloud_list_title);
            descriptionView = itemView.findViewById(R.id.tv_cloud_list_description);
            rightIconView = itemView.findViewById(R.id.iv_cloud_list_right_icon);
        }

        /**
         * Every bind resets visibility and icons first, because a recycled holder keeps the state
         * of the row it showed before.
         */
        public void bind(final int position) {
            file = items.get(position);
            titleView.setText(file.getPath());
            descriptionView.setVisibility(View.VISIBLE);
            // The description is hidden only when there is neither a modified value nor a nonzero
            // size; otherwise it reads as the date, then the size, joined by a space.
            if (file.getModified() == null && file.getSize() == 0) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(String.format("%s %s",
                        FileUtils.formatDate(file.getModified()),
                        FileUtils.formatFileSize(file.getSize())));
            }
            iconView.setImageResource(R.drawable.cloud_file_icon);
            rightIconView.setVisibility(View.GONE);

            // Folders override the file defaults set above: no description, the folder icon, and
            // the right-hand icon shown.
            if (file.isFolder()) {
                titleView.setText(file.getPath());
                descriptionView.setVisibility(View.GONE);
                iconView.setImageResource(R.drawable.cloud_folder_icon);
                rightIconView.setVisibility(View.VISIBLE);
            }

            // The handler keeps the position passed to this bind and reads the holder's file field
            // when the click happens, which this bind has just set.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(file, position);
                    }
                });
            }
        }
    }
}
