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
import com.tallator.pdfeditor.adapter.PageThumbnailAdapter;
import com.tallator.pdfeditor.bookmark.db.BookmarkDatabase;
import com.tallator.pdfeditor.pagelist.listener.SelectionListener;
import com.tallator.pdfeditor.util.AppUtils;

/**
 * Grid of the bookmarked pages of one file. A tapped position is passed back through setResult on
 * m().
 */
public class BookmarkFragment extends g implements SelectionListener {
    private View rootView;
    private String filePath;

    /**
     * Needs filePath, so readArguments must run first. The bookmark list is read once here and is
     * not reloaded while the grid is shown.
     */
    private void setupRecyclerView() {
        // calcItemWidth's result is used as the grid's column count; 84 is passed in with k().
        int cols = AppUtils.calcItemWidth(k(), 84);
        com.artifex.mupdf.viewer.c.a_2 core = com.artifex.mupdf.viewer.c.a_2.a(filePath, k());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(k(), cols);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.bookmark_recycleview);
        recyclerView.setLayoutManager(gridLayoutManager);
        PageThumbnailAdapter adapter =
                new PageThumbnailAdapter(k(), core, BookmarkDatabase.getInstance(k()).getBookmarks(filePath), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The path travels in the arguments bundle under "FILE_PATH", which readArguments reads back.
     */
    public static BookmarkFragment newInstance(String filePath) {
        Bundle args = new Bundle();
        args.putString("FILE_PATH", filePath);
        BookmarkFragment fragment = new BookmarkFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        // Must come before setupRecyclerView, which uses filePath.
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
