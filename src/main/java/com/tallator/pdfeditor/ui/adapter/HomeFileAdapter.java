/*
 * Lays out the home screen's PDF list as two sections, each under a header, shown either as single
 * rows or as a three-column grid of thumbnail cards. Adapter positions map straight onto the files
 * list: position 0 is the first header, the next headerCount positions are the first section,
 * position headerCount + 1 is the second header and the rest form the second section.
 * getItemViewType turns a position into a header, simple-row or grid-column type, the span lookup
 * widens headers to full rows, and the create and bind methods dispatch on those types.
 */
package com.tallator.pdfeditor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.util.AppUtils;
import com.tallator.pdfeditor.util.DebugLog;
import com.tallator.pdfeditor.util.FileUtils;

import java.util.ArrayList;

public class HomeFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PdfFile> files;
    private OnHomeFileActionListener listener;
    private boolean simpleLayout;
    /**
     * The adapter switches this view's layout manager itself, both when it is built and in
     * setSimpleLayout.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager listLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Number of files in the first section; it fixes where the second header sits, so positions
     * depend on it being set.
     */
    private int headerCount;

    public HomeFileAdapter(Context context,
                           ArrayList<PdfFile> files,
                           RecyclerView recyclerView,
                           OnHomeFileActionListener listener) {
        this.context = context;
        this.files = files;
        this.recyclerView = recyclerView;
        this.listener = listener;
        // The simple layout uses the plain LinearLayoutManager, the other one the 3-column grid.
        // setSimpleLayout follows the same mapping.
        simpleLayout = AppUtils.isSimpleLayout();
        listLayoutManager = new LinearLayoutManager(context);
        gridLayoutManager = new GridLayoutManager(context, 3);
        // Headers (type 10) take all 3 spans, so each section starts on a fresh grid row; every
        // file cell takes 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (getItemViewType(position) == 10) ? 3 : 1;
            }
        });
        if (simpleLayout) {
            this.recyclerView.setLayoutManager(listLayoutManager);
        } else {
            this.recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    private void bindHeader(HeaderViewHolder holder, int position) {
        TextView titleView = holder.titleView;
        // Position 0 gets the recent-books title, and any other header, which getItemViewType only
        // places at headerCount + 1, gets the all-books title.
        if (position == 0) {
            titleView.setText(context.getString(R.string.home_recent_book));
        } else {
            titleView.setText(context.getString(R.string.home_all_book));
        }
    }

    private void bindComplex(final ComplexFileViewHolder holder, final int position) {
        final PdfFile file = files.get(position);
        // A null entry hides the card layout instead of removing the position, so the cell still
        // counts in the grid.
        if (file == null) {
            holder.itemLayout.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            // The request model is the file path behind a "thumbnail:" prefix, not the file
            // itself; a progress drawable shows while loading, the PDF icon shows on failure, and
            // the image is cropped to fill the cell.
            Glide.with(context)
                    .load("thumbnail:" + file.getPath())
                    .apply(new RequestOptions()
                            .placeholder(AppUtils.createProgressDrawable(context))
                            .error(R.drawable.commom_ic_pdf)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .centerCrop())
                    .into(holder.thumbnail);

            // With lastPage 3 and totalPage 12 this shows " (3/12)". INVISIBLE rather than GONE
            // keeps the cell's layout space when there is no page count.
            if (file.getTotalPage() > 0) {
                holder.recentPage.setText(" (" + file.getLastPage() + "/" + file.getTotalPage() + ")");
                holder.recentPage.setVisibility(View.VISIBLE);
            } else {
                holder.recentPage.setVisibility(View.INVISIBLE);
            }

            String formatSize = FileUtils.formatFileSize(file.getSize());
            holder.fileSize.setText(formatSize);
            holder.fileName.setText(file.getName());

            // The more button reports the holder's current adapter position at click time,
            // together with the file captured at bind time.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileMoreClick(holder.getAdapterPosition(), file);
                    }
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileClick(file);
                    }
                }
            });
        }
    }

    private void bindSimple(final SimpleFileViewHolder holder, int position) {
        final PdfFile file = files.get(position);
        // Simple rows show only the name; the thumbnail view is not touched here.
        if (file != null) {
            holder.title.setText(file.getName());
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileMoreClick(holder.getAdapterPosition(), file);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileClick(file);
                    }
                }
            });
        } else {
            // A recycled row keeps nothing of the file it showed before.
            holder.title.setText(null);
            holder.moreButton.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The count equals the files list size, headers included, so the list must carry an entry
        // at each header position; bindHeader never reads those entries.
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the view type.
        if (holder instanceof HeaderViewHolder) {
            bindHeader(((HeaderViewHolder) holder), position);
        } else if (holder instanceof SimpleFileViewHolder) {
            bindSimple(((SimpleFileViewHolder) holder), position);
        } else if (holder instanceof ComplexFileViewHolder) {
            bindComplex(((ComplexFileViewHolder) holder), position);
        }
    }

    /**
     * Swapping the manager does not change holders already created; since view types depend on
     * simpleLayout, rows take the new types only when the adapter rebinds or recreates them.
     */
    public void setSimpleLayout(boolean simpleLayout) {
        if (listLayoutManager == null || gridLayoutManager == null) return;
        this.simpleLayout = simpleLayout;
        if (simpleLayout) {
            this.recyclerView.setLayoutManager(listLayoutManager);
        } else {
            this.recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    // 10: section header, 9: simple row, 0..2: column of a complex grid item
    @Override
    public int getItemViewType(int position) {
        // Worked example with headerCount = 4: position 0 is a header and positions 1..4 give
        // (p-1)%3 = 0,1,2,0. Position 5 is a header, and positions 6,7,8 give (p-6)%3 = 0,1,2.
        // Each section therefore restarts at the left column. In the simple layout every file row
        // is type 9.
        if (position == 0 || position == (headerCount + 1)) {
            return 10;
        }
        // With the default headerCount of 0, positions 0 and 1 are both headers and position 2
        // gives (2 - 2 - 0) % 3 = 0, so an empty first section still shows its header.
        return (simpleLayout) ? 9 : (((position < (1 + headerCount)) ? position - 1 : position - 2 - headerCount) % 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 0, 1 and 2 share ComplexFileViewHolder but inflate the left, center and right cell
        // layouts; 9 and 10 are handled in the inner switch, and any other type returns null.
        switch (viewType) {
            case 0:
                DebugLog.log("onCreateViewHolder", "home_fragment_home_item_complex_left: ");
                view = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_complex_left, parent, false);
                return new ComplexFileViewHolder(view);
            case 1:
                DebugLog.log("onCreateViewHolder", "home_fragment_home_item_complex_center: ");
                view = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_complex_center, parent, false);
                return new ComplexFileViewHolder(view);
            case 2:
                DebugLog.log("onCreateViewHolder", "home_fragment_home_item_complex_right: ");
                view = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_complex_right, parent, false);
                return new ComplexFileViewHolder(view);
            default:
                switch (viewType) {
                    case 9:
                        view = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_simple, parent, false);
                        return new SimpleFileViewHolder(view);
                    case 10:
                        view = LayoutInflater.from(context).inflate(R.layout.home_fragment_home_item_header, parent, false);
                        return new HeaderViewHolder(view);
                }
                break;
        }
        return null;
    }

    public boolean isSimpleLayout() {
        return simpleLayout;
    }

    /**
     * Changing the count moves the second header and every later column type, so rows already
     * bound keep the old split until they are rebound.
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public interface OnHomeFileActionListener {
        void onFileMoreClick(int position, PdfFile file);

        void onFileClick(PdfFile file);
    }

    /**
     * One holder class serves all three grid column layouts, so each of those layouts is searched
     * with the same view ids.
     */
    private class ComplexFileViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView thumbnail;
        private TextView fileName;
        private TextView recentPage;
        private TextView fileSize;
        private AppCompatImageView moreButton;
        private RelativeLayout itemLayout;

        public ComplexFileViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_complex_img_pdf);
            fileName = itemView.findViewById(R.id.item_complex_text_file_name);
            recentPage = itemView.findViewById(R.id.item_complex_text_recent_page);
            fileSize = itemView.findViewById(R.id.item_complex_text_file_size);
            moreButton = itemView.findViewById(R.id.item_complex_img_more);
            itemLayout = itemView.findViewById(R.id.item_complex_item);
        }
    }

    private class SimpleFileViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView thumbnail;
        private TextView title;
        private AppCompatImageView moreButton;

        public SimpleFileViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_simple_img_pdf);
            title = itemView.findViewById(R.id.item_simple_text_title);
            moreButton = itemView.findViewById(R.id.item_simple_img_more);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_header_title);
        }
    }

}
