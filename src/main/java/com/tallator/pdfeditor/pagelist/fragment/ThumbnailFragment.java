package com.tallator.pdfeditor.pagelist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.adapter.DocumentThumbnailAdapter;
import com.tallator.pdfeditor.pagelist.listener.SelectionListener;
import com.tallator.pdfeditor.util.AppUtils;

/**
 * Grid of every page of one file. A tapped position is passed back through setResult on m(), as in
 * BookmarkFragment.
 */
public class ThumbnailFragment extends g implements SelectionListener {
    private View rootView;
    private String filePath;

    /**
     * filePath must already be set by readArguments when this runs.
     */
    private void setupRecyclerView() {
        int cols = AppUtils.calcItemWidth(k(), 84);
        com.artifex.mupdf.viewer.c.a_2 core = com.artifex.mupdf.viewer.c.a_2.a(filePath, k());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(k(), cols);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.thumbnail_recycleview);
        recyclerView.setLayoutManager(gridLayoutManager);
        DocumentThumbnailAdapter adapter =
                new DocumentThumbnailAdapter(k(), core, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stores the path under "FILE_PATH" for readArguments.
     */
    public static ThumbnailFragment newInstance(String filePath) {
        Bundle args = new Bundle();
        args.putString("FILE_PATH", filePath);
        ThumbnailFragment fragment = new ThumbnailFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_thumbnail, container, false);
        // Order matters: setupRecyclerView needs filePath.
        readArguments();
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onPageSelected(int position) {
        // Nothing is returned when m() is null.
        if (m() != null) {
            Intent intent = new Intent();
            intent.putExtra("POSITION", position);
            // -1 is the platform value of RESULT_OK. The page index is sent in the "POSITION"
            // extra.
            m().setResult(-1, intent);
            m().finish();
        }
    }

    public void readArguments(){
        Bundle args = i();
        // Without arguments, filePath stays null.
        if(args == null) return;
        filePath =  args.getString("FILE_PATH");
    }
}
