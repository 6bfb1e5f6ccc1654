/*
 * Builds a grid of page thumbnails for the path that newInstance stores under "FILE_PATH".
 * onCreateView runs readArguments before setupRecyclerView, because setupRecyclerView opens a
 * DocumentCore from filePath. DocumentThumbnailAdapter gets only that core and this fragment as
 * listener, unlike BookmarkFragment, which also passes a page list. A tap comes back through
 * onPageSelected, which ends the host activity.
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
import com.tallator.pdfeditor.adapter.DocumentThumbnailAdapter;
import com.tallator.pdfeditor.pagelist.listener.SelectionListener;
import com.tallator.pdfeditor.util.AppUtils;

/**
 * Grid of every page of one file. A tapped position is passed back through setResult on getActivity(), as in
 * BookmarkFragment.
 */
public class ThumbnailFragment extends Fragment implements SelectionListener {
    private View rootView;
    private String filePath;

    private void setupRecyclerView() {
        int cols = AppUtils.calcColumnCount(getContext(), 84);
        // When no arguments were set, a null filePath is passed on as it is.
        DocumentCore core = CoreFactory.openCore(filePath, getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), cols);
        RecyclerView recyclerView = rootView.findViewById(R.id.thumbnail_recycleview);
        recyclerView.setLayoutManager(gridLayoutManager);
        DocumentThumbnailAdapter adapter =
                new DocumentThumbnailAdapter(getContext(), core, this);
        recyclerView.setAdapter(adapter);
    }

    public static ThumbnailFragment newInstance(String filePath) {
        Bundle args = new Bundle();
        // The key must match the one readArguments reads.
        args.putString("FILE_PATH", filePath);
        ThumbnailFragment fragment = new ThumbnailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_thumbnail, container, false);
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
            // Finishing delivers the result to the activity that started this one for a result.
            getActivity().finish();
        }
    }

    public void readArguments(){
        Bundle args = getArguments();
        // Without arguments, filePath keeps its previous value, which is null on a fresh fragment.
        if(args == null) return;
        filePath =  args.getString("FILE_PATH");
    }
}
