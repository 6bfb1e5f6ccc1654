/*
 * Shows the files from a given list that a SearchTask matches against a query, and offers the same
 * file menu as the home list. newInstance puts the list and query in the arguments; onCreateView
 * reads them before the search view and the first search use them. Each search hides the results
 * and shows a spinner until onSearchResults fills the adapter or shows the empty view. Renames,
 * deletions and removals from recents are applied here and then reported to the host activity
 * through BookActionListener so other lists can follow.
 */
package com.tallator.pdfeditor.home.cloud;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.activities.HomeActivity;
import com.tallator.pdfeditor.activities.ReadPdfActivity;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.ui.adapter.SearchResultAdapter;
import com.tallator.pdfeditor.ui.home.database.RecentBookDatabase;
import com.tallator.pdfeditor.ui.home.listener.BookActionListener;
import com.tallator.pdfeditor.model.ActionType;
import com.tallator.pdfeditor.files.SearchTask;
import com.tallator.pdfeditor.ui.dialog.InputDialog;
import com.tallator.pdfeditor.ui.dialog.InputDialog.InputListener;
import com.tallator.pdfeditor.ui.dialog.MessageDialog;
import com.tallator.pdfeditor.ui.dialog.MessageDialog.ConfirmListener;
import com.tallator.pdfeditor.ui.home.HomeSearchView;
import com.tallator.pdfeditor.ui.home.homefragment.MenuBottomSheet;
import com.tallator.pdfeditor.ui.home.homefragment.MenuBottomSheet.MenuItemListener;
import com.tallator.pdfeditor.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SearchFragment extends Fragment implements View.OnClickListener,
        SearchResultAdapter.OnSearchResultActionListener, SearchTask.SearchListener, HomeSearchView.SearchListener {
    private View rootView;
    /**
     * Source list that every search runs over; new queries search this list, not the last results,
     * and deletions are taken out of it.
     */
    private ArrayList<PdfFile> results;
    private String query;
    private MenuBottomSheet optionsDialog;
    private SearchResultAdapter resultAdapter;
    private SearchTask searchTask;
    /**
     * Adapter position of the row whose menu was last opened; rename, delete and recents removal
     * redraw or remove the row here.
     */
    private int selectedPosition;
    private RelativeLayout searchRoot;
    private RecyclerView resultRecycler;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    /**
     * Host activity seen as a BookActionListener; told after each rename, delete or removal from
     * recents.
     */
    private BookActionListener listener;
    private HomeSearchView searchView;

    public static SearchFragment newInstance(ArrayList<PdfFile> results, String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        // Stored as parcelables, so readArguments gets back a list rebuilt from the bundle.
        bundle.putParcelableArrayList("FILE_LIST", results);
        bundle.putString("QUERY", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment_search, container, false);
        bindViews();
        readArguments();
        initSearchView();
        initRecycler();
        initOptionsDialog();
        startSearch();
        return rootView;
    }

    private void bindViews() {
        searchRoot = rootView.findViewById(R.id.search_root);
        resultRecycler = rootView.findViewById(R.id.search_recycle_result);
        progressBar = rootView.findViewById(R.id.search_progressbar);
        emptyLayout = rootView.findViewById(R.id.search_layout_emty);
        // Registering this listener makes the root clickable, so taps on its background are
        // consumed here instead of reaching views below.
        searchRoot.setOnClickListener(this);
    }

    private void initSearchView() {
        searchView = rootView.findViewById(R.id.search_searchview);
        searchView.setViewType(HomeSearchView.ViewType.RESULT);
        searchView.setSearchListener(this);
        searchView.setSearchQuery(query);
        // Opened with the query already filled in, so the bar shows the search that produced these
        // results.
        searchView.open(false);
    }

    private void readArguments() {
        // Stays an empty list when no arguments were set, so startSearch still has a list to
        // search.
        results = new ArrayList<>();
        if (getArguments() != null) {
            results = getArguments().getParcelableArrayList("FILE_LIST");
            query = getArguments().getString("QUERY");
        }
        // The cast requires the host activity to implement BookActionListener; it is null only
        // when detached.
        listener = (BookActionListener) getActivity();
    }

    private void initRecycler() {
        resultAdapter = new SearchResultAdapter(getContext(), this);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        resultRecycler.setAdapter(resultAdapter);
    }

    private void initOptionsDialog() {
        optionsDialog = new MenuBottomSheet(getContext());
        optionsDialog.setListener(new MenuItemListener() {
            @Override
            public void onMenuItemClick(ActionType type, PdfFile file) {
                if (optionsDialog != null) {
                    optionsDialog.dismiss();
                }
                switch (type.id) {
                    case 1:
                        ReadPdfActivity.start(getActivity(), file.getPath());
                        return;
                    case 2:
                        // The tools for the file open over the results; back returns to them.
                        ((HomeActivity) getActivity()).handleFileAction(file);
                        return;
                    case 3:
                        FileUtils.shareFile(getContext(), file.getPath());
                        return;
                    case 4:
                        FileUtils.printPdf(getContext(), file.getPath());
                        return;
                    case 5:
                        // The row is unmarked and redrawn here before the activity is told to drop
                        // the file from recents.
                        updateItemState(file);
                        if (listener != null) {
                            listener.onRemoveFromRecent(file);
                            return;
                        }
                        return;
                    case 6:
                        showRenameDialog(file);
                        return;
                    case 7:
                        showDeleteDialog(file);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    private void startSearch() {
        // A new task is made for each search, since one task instance can run only once.
        searchTask = new SearchTask(query, results, this);
        searchTask.execute();
        // The list stays hidden until onSearchResults runs, so old results are not seen under the
        // spinner.
        resultRecycler.setVisibility(View.GONE);
        showProgress();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The bar grows from its current scale to full size over 400 ms.
        progressBar.animate().scaleX(1.0f).scaleY(1.0f).setDuration(400).start();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // Scale is reset to 0 so the next showProgress grows the bar from nothing again.
        progressBar.animate().scaleX(0.0f).scaleY(0.0f).setDuration(400).start();
    }

    private void updateItemState(PdfFile file) {
        file.setMarked(false);
        resultAdapter.notifyItemChanged(selectedPosition);
    }

    private void showRenameDialog(final PdfFile file) {
        final InputDialog dialog = new InputDialog(getContext());
        dialog.setInitialText(FileUtils.getFileNameWithoutExtension(file.getPath()));
        dialog.setTitleText(getString(R.string.home_rename));
        dialog.setCancelable(false);
        dialog.setListener(new InputListener() {
            @Override
            public void onConfirm() {
                String text = dialog.getInputText();
                // Any non-empty name is tried, even one equal to the current name; an empty input
                // keeps the dialog open with an error.
                if (text != null && text.length() > 0) {
                    File f = FileUtils.renamePdfFile(file.getPath(), text);
                    if (f == null || !f.exists()) {
                        Snackbar.make(resultRecycler, getString(R.string.home_rename_file_error), Snackbar.LENGTH_LONG).show();
                    } else {
                        // The recents record is moved while file still holds its old path, which
                        // is the lookup key.
                        RecentBookDatabase.getInstance(getContext()).updatePath(file.getPath(), f.getPath());
                        file.setPath(f.getPath());
                        file.setName(f.getName());
                        resultAdapter.notifyItemChanged(selectedPosition);
                        Snackbar.make(resultRecycler, getString(R.string.home_rename_file_success), Snackbar.LENGTH_LONG).show();
                        if (listener != null) {
                            // The activity is told after the in-place change, so listeners see the
                            // new path and name.
                            listener.onFileRename(file);
                        }
                    }
                    dialog.dismiss();
                    return;
                }
                Snackbar.make(resultRecycler, getString(R.string.home_rename_file_error), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(final PdfFile file) {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitleText(getString(R.string.home_delete_file));
        dialog.setCancelable(false);
        dialog.setMessageText(getString(R.string.home_delete_file_message));
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (FileUtils.deleteFile(file.getPath())) {
                    RecentBookDatabase.getInstance(getActivity()).removeByPath(file.getPath());
                    // Removed from the source list too, so a later search cannot list a deleted
                    // file.
                    results.remove(file);
                    resultAdapter.getResults().remove(file);
                    // Only the row at selectedPosition is animated out; other rows keep their
                    // positions.
                    resultAdapter.notifyItemRemoved(selectedPosition);
                    Snackbar.make(resultRecycler, getString(R.string.home_delete_file_success), Snackbar.LENGTH_LONG).show();
                    if (listener != null) {
                        listener.onFileDelete(file);
                    }
                } else {
                    Snackbar.make(resultRecycler, getString(R.string.home_delete_file_error), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchTask != null) {
            // The search is cancelled with the view, so results cannot arrive for views that no
            // longer exist.
            searchTask.cancel(true);
        }
    }

    @Override
    public void onResultClick(PdfFile file, int position) {
        ReadPdfActivity.start(getActivity(), file.getPath());
    }

    @Override
    public void onSearchSubmitted(String query) {
        // The empty view is hidden at once, but it still holds its space until results come in.
        emptyLayout.setVisibility(View.INVISIBLE);
        searchView.hideResults();
        // Stored so onCreateView and later searches reuse the latest query.
        this.query = query;
        startSearch();
    }

    @Override
    public void onSearchResults(ArrayList<PdfFile> results) {
        // With no matches the list is hidden and the adapter keeps its earlier results.
        if (results.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        hideProgress();
        resultRecycler.setVisibility(View.VISIBLE);
        // The adapter gets the list of matches; the results field, the search source, is not
        // changed.
        resultAdapter.setResults(results);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResultMoreClick(PdfFile file, int position) {
        selectedPosition = position;
        optionsDialog.showForFile(file);
    }

    @Override
    public void onSearchClosed() {
        // Closing the search pops the top back-stack entry of the activity's fragment manager.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }
}
