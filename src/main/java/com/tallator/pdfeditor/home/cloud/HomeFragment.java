/*
 * Lists the PDFs found by a storage scan, with recently read books pinned to the top, and runs the
 * per-file actions of a bottom-sheet menu. onCreateView binds views, the menu and the adapter,
 * then starts a scan. onFilesScanned replaces the file list and calls refreshList, which builds
 * the adapter's row list from it, the recent-book database and the layout mode. Rename, delete and
 * remove-from-recents change the files, the database or both, and then redraw. Scan results are
 * also passed on to the host activity.
 */
package com.tallator.pdfeditor.home.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.activities.HomeActivity;
import com.tallator.pdfeditor.activities.ReadPdfActivity;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.chooser.model.PdfFolder;
import com.tallator.pdfeditor.scan.PdfFileScanTask;
import com.tallator.pdfeditor.scan.PdfFileScanTask.ScanCallback;
import com.tallator.pdfeditor.ui.adapter.HomeFileAdapter;
import com.tallator.pdfeditor.ui.home.database.RecentBookDatabase;
import com.tallator.pdfeditor.ui.home.database.RecentBookDatabase.RecentBook;
import com.tallator.pdfeditor.ui.home.listener.BookActionListener;
import com.tallator.pdfeditor.ui.home.listener.OnIndexSelectedListener;
import com.tallator.pdfeditor.ui.home.listener.OnTextSelectedListener;
import com.tallator.pdfeditor.model.ActionType;
import com.tallator.pdfeditor.ui.dialog.InputDialog;
import com.tallator.pdfeditor.ui.dialog.InputDialog.InputListener;
import com.tallator.pdfeditor.ui.dialog.MessageDialog;
import com.tallator.pdfeditor.ui.dialog.MessageDialog.ConfirmListener;
import com.tallator.pdfeditor.ui.home.homefragment.MenuBottomSheet;
import com.tallator.pdfeditor.ui.home.homefragment.MenuBottomSheet.MenuItemListener;
import com.tallator.pdfeditor.util.AppUtils;
import com.tallator.pdfeditor.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ScanCallback, HomeFileAdapter.OnHomeFileActionListener,
        OnTextSelectedListener, OnIndexSelectedListener, MenuItemListener {
    /**
     * Held so onDestroy can cancel a scan still running; each loadFiles call replaces it with a
     * new task.
     */
    private PdfFileScanTask fileScanTask;
    private View rootView;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private MenuBottomSheet optionsDialog;
    /**
     * Adapter position of the row whose menu was last opened, set in onFileMoreClick and used by
     * rename to redraw just that row.
     */
    private int selectedPosition;
    private HomeFileAdapter fileAdapter;
    private ScanCallback scanCallback;
    /**
     * All scanned files, kept in sort order; recent entries are matched against these paths.
     */
    private ArrayList<PdfFile> files = new ArrayList<>();
    /**
     * The adapter's own list, so it must be changed in place and never reassigned; refreshList
     * rebuilds it from files and adds null placeholder rows.
     */
    private ArrayList<PdfFile> displayedFiles = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment_home, container, false);
        initViews();
        initOptionsDialog();
        initAdapter();
        // The progress bar stays up and the swipe layout hidden until onFilesScanned swaps them.
        loadFiles();
        return rootView;
    }

    private void initViews() {
        swipeLayout = rootView.findViewById(R.id.home_swipe_layout);
        recyclerView = rootView.findViewById(R.id.home_recycleview);
        progressBar = rootView.findViewById(R.id.home_progress);
        swipeLayout.setOnRefreshListener(this);
    }

    private void initOptionsDialog() {
        optionsDialog = new MenuBottomSheet(getContext());
        optionsDialog.setListener(this);
    }

    private void initAdapter() {
        // The adapter receives displayedFiles itself, which is why refreshList clears and refills
        // it instead of replacing it.
        fileAdapter = new HomeFileAdapter(getContext(), displayedFiles, recyclerView, this);
        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * Rebuilds displayedFiles from files. In the grid with 2 recents and 5 other files: 7 items,
     * one null at index 2 pads the recents to 3, one null pads the total to 9, a null goes at 0,
     * and a null at count+1=4 gives 11 rows.
     */
    private void refreshList() {
        // Recent books that still exist are fetched from the database, capped at the count from
        // AppUtils.
        ArrayList<RecentBook> recentBooks = RecentBookDatabase.getInstance(getContext()).getRecentBooks(AppUtils.getRecentBookCount());
        // Only recents that are in the list get a place at its top.
        for (Iterator<RecentBook> it = recentBooks.iterator(); it.hasNext(); ) {
            if (!containsFile(it.next().getFilePath())) it.remove();
        }
        // Files that have left the recents lose their mark and page count.
        for (PdfFile file : files) {
            file.setMarked(false);
            file.setTotalPage(0);
        }
        displayedFiles.clear();
        displayedFiles.addAll(files);
        moveRecentBooksToFront(displayedFiles, recentBooks);
        int count = 0;
        if (recentBooks.size() > 0) {
            // The recents header takes one grid row of 3 cells, or two rows (6 cells) once there
            // are more than 3 recents.
            count = recentBooks.size() > 3 ? 6 : 3;
        }
        // null entries are placeholders for header rows and empty grid cells
        if (!fileAdapter.isSimpleLayout()) {
            for (int i = recentBooks.size(); i < count; i++) {
                displayedFiles.add(i, null);
            }
            while (displayedFiles.size() % 3 != 0) {
                displayedFiles.add(null);
            }
        }
        displayedFiles.add(0, null);
        // Read before count is overwritten for the simple layout, so in the grid the second null
        // lands after the padded recents.
        int position = fileAdapter.isSimpleLayout() ? recentBooks.size() + 1 : count + 1;
        if (fileAdapter.isSimpleLayout()) {
            count = recentBooks.size();
        }
        displayedFiles.add(position, null);
        fileAdapter.setHeaderCount(count);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 354 rebuilds the list; any other result is ignored.
        if (requestCode == 354) {
            refreshList();
        }
    }

    public void setSimpleLayout(boolean simpleLayout) {
        // Before onCreateView has created the adapter this does nothing, and the layout mode is
        // not stored.
        if (fileAdapter != null) {
            fileAdapter.setSimpleLayout(simpleLayout);
            refreshList();
        }
    }

    public void loadFiles() {
        // Starts an asynchronous scan of every storage path; results arrive in onFoldersScanned
        // and onFilesScanned.
        fileScanTask = new PdfFileScanTask(this, FileUtils.getStoragePaths(getContext()), true);
        fileScanTask.execute();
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
                    // The file is dropped from both lists and from the recents before refreshList
                    // rebuilds the rows, so it cannot come back as a recent entry.
                    files.remove(file);
                    displayedFiles.remove(file);
                    RecentBookDatabase.getInstance(getActivity()).removeByPath(file.getPath());
                    refreshList();
                    // The snackbar is anchored on the progress bar, a view of this fragment.
                    Snackbar.make(progressBar, getString(R.string.home_delete_file_success), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(progressBar, getString(R.string.home_delete_file_error), Snackbar.LENGTH_LONG).show();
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

    private void showRenameDialog(final PdfFile file) {
        final InputDialog dialog = new InputDialog(getContext());
        dialog.setInitialText(FileUtils.getFileNameWithoutExtension(file.getPath()));
        dialog.setTitleText(getString(R.string.home_rename));
        dialog.setCancelable(false);
        dialog.setListener(new InputListener() {
            @Override
            public void onConfirm() {
                Snackbar bar;
                String text = dialog.getInputText();
                // The rename is skipped with an error when the input is empty or equals the
                // current name; the dialog then stays open for another try.
                if (text != null && text.length() > 0 && !text.equals(FileUtils.getFileNameWithoutExtension(file.getPath()))) {
                    File f = FileUtils.renamePdfFile(file.getPath(), text);
                    if (f == null || !f.exists()) {
                        bar = Snackbar.make(progressBar, getString(R.string.home_rename_file_error), Snackbar.LENGTH_LONG);
                    } else {
                        // The recents database is moved to the new path first, while file still
                        // holds the old path that serves as its key.
                        RecentBookDatabase.getInstance(getContext()).updatePath(file.getPath(), f.getPath());
                        file.setPath(f.getPath());
                        file.setName(f.getName());
                        // Only the row at selectedPosition is redrawn; the list is not rebuilt and
                        // its order is kept.
                        fileAdapter.notifyItemChanged(selectedPosition);
                        bar = Snackbar.make(progressBar, getString(R.string.home_rename_file_success), Snackbar.LENGTH_LONG);
                    }
                    bar.show();
                    dialog.dismiss();
                    return;
                }
                Snackbar.make(progressBar, getString(R.string.home_rename_file_error), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Moves files that appear in the recent list to the front, most recent first
    public void moveRecentBooksToFront(ArrayList<PdfFile> fileList, ArrayList<RecentBook> recentBooks) {
        if (recentBooks.size() != 0) {
            // Recents are walked from last to first and each match is put at index 0, so the first
            // recent ends on top: recents [A,B] with files [X,A,Y,B] give [B,X,A,Y] and then
            // [A,B,X,Y].
            for (int i = recentBooks.size() - 1; i >= 0; i--) {
                RecentBook book = recentBooks.get(i);
                for (int j = 0; j < fileList.size(); j++) {
                    PdfFile file = fileList.get(j);
                    if (file.getPath().equals(book.getFilePath())) {
                        fileList.remove(j);
                        // A recent is marked and its last and total page counts come from the
                        // database record.
                        file.setMarked(true);
                        file.setLastPage(book.getLastPage());
                        file.setTotalPage(book.getTotalPage());
                        fileList.add(0, file);
                        // Only the first file with a matching path is moved.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onTextSelected(String path) {
        // A path is added only once; the rows are not redrawn until refreshList is called.
        if (!containsFile(path)) {
            this.files.add(new PdfFile(path));
        }
    }

    /**
     * Linear scan comparing full paths for equality.
     */
    private boolean containsFile(String path) {
        Iterator<PdfFile> it = this.files.iterator();
        while (it.hasNext()) {
            if (it.next().getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onIndexSelected(int selectedItem) {
        refreshList();
    }

    @Override
    public void onFoldersScanned(List<PdfFolder> folders) {
        // getActivity() is null when the fragment is detached, and the cast requires the host
        // activity to implement ScanCallback.
        this.scanCallback = (ScanCallback) getActivity();
        if (this.scanCallback != null) {
            this.scanCallback.onFoldersScanned(folders);
        }
    }

    @Override
    public void onFilesScanned(List<PdfFile> list) {
        // PdfFile itself serves as the comparator for the sort.
        Collections.sort(list, new PdfFile());
        files.clear();
        // files now refers to the scanned list itself, so later removals from files change that
        // list too.
        files = (ArrayList) list;
        swipeLayout.setRefreshing(false);
        refreshList();
        swipeLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The sorted list is handed on to the activity after this fragment has rebuilt its rows.
        scanCallback = (ScanCallback) getActivity();
        if (this.scanCallback != null) {
            this.scanCallback.onFilesScanned(list);
        }
    }

    @Override
    public void onFileMoreClick(int position, PdfFile file) {
        // Remembered so a rename confirmed later can redraw this row.
        selectedPosition = position;
        optionsDialog.showForFile(file);
    }

    @Override
    public void onFileClick(PdfFile file) {
        ReadPdfActivity.start(getActivity(), file.getPath());
    }

    @Override
    public void onRefresh() {
        loadFiles();
    }

    @Override
    public void onMenuItemClick(ActionType type, PdfFile file) {
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
        // Ids 1 to 7 open the reader, hand the file to HomeActivity, share, print, remove from
        // recents, rename and delete; any other id does nothing.
        switch (type.id) {
            case 1:
                ReadPdfActivity.start(getActivity(), file.getPath());
                return;
            case 2:
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    activity.handleFileAction(file);
                    return;
                }
                return;
            case 3:
                FileUtils.shareFile(getContext(), file.getPath());
                return;
            case 4:
                FileUtils.printPdf(getContext(), file.getPath());
                return;
            case 5:
                // Only the recents record goes; the file stays and, once rebuilt, is listed
                // unmarked in the general part.
                RecentBookDatabase.getInstance(getActivity()).removeByPath(file.getPath());
                refreshList();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.fileScanTask != null) {
            // Cancels with interruption allowed, so a running scan can stop once the fragment is
            // gone.
            this.fileScanTask.cancel(true);
        }
    }

    /**
     * Lets other screens tell this list that a file changed; each callback brings the rows up to
     * date.
     */
    public BookActionListener itemListener = new BookActionListener() {
        @Override
        public void onRemoveFromRecent(PdfFile file) {
            RecentBookDatabase.getInstance(getActivity()).removeByPath(file.getPath());
            refreshList();
        }

        @Override
        public void onFileRename(PdfFile file) {
            // After a rename elsewhere, the PdfFile was already changed in place, so a redraw is
            // enough.
            fileAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFileDelete(PdfFile file) {
            // The object is removed from both lists and the rows rebuilt, so only a reference to
            // the same PdfFile instance is removed.
            files.remove(file);
            displayedFiles.remove(file);
            refreshList();
        }
    };
}
