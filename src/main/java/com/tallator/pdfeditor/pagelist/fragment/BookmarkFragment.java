/*
 * Builds the bookmark grid for the path that newInstance stores under "FILE_PATH". onCreateView
 * must call readArguments before setupRecyclerView, because setupRecyclerView opens a DocumentCore
 * for that path. It hands that core, the path's bookmarks from BookmarkDatabase in ascending order
 * and this fragment as listener to PageThumbnailAdapter. The bookmark list is read once when the
 * view is created, so later additions show only when the view is rebuilt.
 */
package com.tallator.pdfeditor.pagelist.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdf.viewer.factory.CoreFactory;
import com.artifex.mupdf.viewer.core.DocumentCore;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.adapter.PageThumbnailAdapter;
import com.tallator.pdfeditor.bookmark.db.BookmarkDatabase;
import com.tallator.pdfeditor.pagelist.listener.SelectionListener;
import com.tallator.pdfeditor.util.AppUtils;

/**
 * Grid of the bookmarked pages of one file. A tapped position is passed back through setResult on
 * getActivity().
 */
public class BookmarkFragment extends Fragment implements SelectionListener {
    private View rootView;
    private String filePath;

    private void setupRecyclerView() {
        // The grid has as many columns of about 84dp as fit across the screen.
        int cols = AppUtils.calcColumnCount(getContext(), 84);
        // With no arguments, filePath is still null here and that null is passed on.
        DocumentCore core = CoreFactory.openCore(filePath, getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), cols);
        RecyclerView recyclerView = rootView.findViewById(R.id.bookmark_recycleview);
        recyclerView.setLayoutManager(gridLayoutManager);
        PageThumbnailAdapter adapter =
                new PageThumbnailAdapter(getContext(), core, BookmarkDatabase.getInstance(getContext()).getBookmarks(filePath), this);
        recyclerView.setAdapter(adapter);
    }

    public static BookmarkFragment newInstance(String filePath) {
        Bundle args = new Bundle();
        // The key must match the one readArguments reads.
        args.putString("FILE_PATH", filePath);
        BookmarkFragment fragment = new BookmarkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        readArguments();
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onPageSelected(int position) {
        // Nothing is returned when getActivity() is null.
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("POSITION", position);
            // The page index is sent in the "POSITION" extra.
            getActivity().setResult(Activity.RESULT_OK, intent);
            // Finishing closes the grid and hands the result to the activity that started this one
            // for a result.
            getActivity().finish();
        }
    }

    public void readArguments(){
        Bundle args = getArguments();
        // Missing arguments leave filePath unchanged.
        if(args == null) return;
        filePath =  args.getString("FILE_PATH");
    }
}
