/*
 * Lists a document's outline entries in a RecyclerView, one row per entry showing its title and an
 * underlined one-based page number. Tapping a row passes the bound OutlineEntry to the optional
 * OutlineClickListener.
 */
package com.tallator.pdfeditor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.model.OutlineEntry;

import java.util.ArrayList;

public class OutlineAdapter extends RecyclerView.Adapter<OutlineAdapter.OutlineHolder> {

    public interface OutlineClickListener{
        void onOutlineClick(OutlineEntry clicked);
    }
    class OutlineHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView pageView;

        public OutlineHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.outline_text_title);
            pageView = itemView.findViewById(R.id.outline_text_page);
        }
    }

    /**
     * The list is held by reference, so the row count follows any later changes the caller makes
     * to it.
     */
    private ArrayList<OutlineEntry> outlines;
    private Context context;
    private OutlineClickListener listener;

    public OutlineAdapter(Context context, ArrayList<OutlineEntry> items, OutlineClickListener listener) {
        this.context = context;
        this.outlines = items;
        this.listener = listener;
    }

    @Override
    public OutlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOutlineHolder(parent, viewType);
    }

    protected OutlineHolder createOutlineHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.read_pdf_item_outline, parent, false);
        return new OutlineHolder(view);
    }

    @Override
    public void onBindViewHolder(OutlineHolder holder, int pos) {
        bindOutline(holder, pos);
    }

    public void bindOutline(OutlineHolder holder, int pos) {
        // Looks the entry up by the holder's current adapter position rather than by the pos
        // argument.
        final OutlineEntry outline = outlines.get(holder.getAdapterPosition());
        holder.titleView.setText(outline.title);
        // Entry pages are zero-based, so page 0 is shown as 1.
        holder.pageView.setText(String.valueOf(outline.page + 1));
        // OR-ing keeps the view's other paint flags, and doing it again on a recycled row leaves
        // the flags unchanged.
        holder.pageView.setPaintFlags(holder.pageView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // A new listener is set on every bind, so a recycled row reports the entry it now shows,
        // captured in the final local above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOutlineClick(outline);
            }
        });
    }

    @Override
    public int getItemCount() {
        return outlines.size();
    }
}
