/*
 * Lets the user pick PDF files from device storage, first from a list of folders and then from a
 * two-column grid of one folder's files, and hands the pick to a tool screen. The intent action
 * chooses the tool and whether several files may be ticked. Once storage permission is granted, a
 * background scan fills the shared folders list; both adapters read that list, and the selection
 * count is summed from it. A single pick starts a tool at once for request 251, while merge
 * collects ticked files across folders when confirmed. The showingFiles flag decides what back,
 * search, clear and a finished scan do.
 */
package com.tallator.pdfeditor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.adapter.FileChooserAdapter;
import com.tallator.pdfeditor.chooser.adapter.FolderChooserAdapter;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.chooser.model.PdfFolder;
import com.tallator.pdfeditor.scan.PdfFileScanTask;
import com.tallator.pdfeditor.ui.decoration.GridSpacingDecoration;
import com.tallator.pdfeditor.ui.decoration.ListDividerDecoration;
import com.tallator.pdfeditor.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooserActivity extends BaseActivity implements SearchView.OnQueryTextListener,
    View.OnClickListener, FileChooserAdapter.OnFileSelectListener,
    FolderChooserAdapter.OnFolderClickListener, PdfFileScanTask.ScanCallback {

  /**
   * Each constant's name travels as the intent action and is read back with valueOf, so renaming
   * one affects both start and readIntent.
   */
  public enum ChooserAction {
    ACTION_SPLIT, ACTION_EXTRACT, ACTION_MERGE, ACTION_ROTATE, ACTION_LOCK, ACTION_UNLOCK,
    ACTION_WATERMARK, ACTION_EDIT, ACTION_VIEW
  }

  private RecyclerView recyclerView;
  private View confirmContainer;
  private AppCompatButton clearButton;
  private AppCompatButton confirmButton;
  private TextView selectedCountText;
  private TextView emptyView;
  private SwipeRefreshLayout swipeLayout;
  private SearchView searchView;

  private ChooserAction action;
  private boolean multiSelect;
  /**
   * Upper bound on ticked files across all folders; readIntent replaces it with the max_selectable
   * extra, which defaults to 1.
   */
  private int maxSelectable = 1;
  /**
   * Sum of the per-folder selected counts; updateSelectionCount rebuilds it, and clearSelection
   * and loadDocuments reset it.
   */
  private int selectedCount;
  /**
   * The folder adapter holds this same list, so it is cleared and refilled in place rather than
   * reassigned.
   */
  private List<PdfFolder> folders;

  /**
   * True while the file grid is shown; back, search, clear and scan results all branch on it.
   */
  private boolean showingFiles;
  private PdfFileScanTask loadTask;
  private ListDividerDecoration linearDivider;
  private GridSpacingDecoration gridSpacing;

  /**
   * Compared in onRequestPermissionsResult to recognise this request.
   */
  final int permissionRequestCode = 1010;
  String[] permissions = new String[] {
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  private FileChooserAdapter fileAdapter;
  private FolderChooserAdapter folderAdapter;

  /**
   * Folder row to scroll back to when returning to the list; set on a folder click and after a
   * rescan.
   */
  private int scrollPosition = 0;
  /**
   * Path of the folder opened last; after a rescan replaces the folder objects, it is used to
   * reopen the same folder.
   */
  String currentFolder;

  /**
   * Encodes the tool as the intent action (the enum name) and the selection limit as an extra;
   * readIntent decodes both.
   */
  public static void start(Activity activity, ChooserAction action, int maxSelectable) {
    Intent intent = new Intent(activity, ChooserActivity.class);
    intent.setAction(action.name());
    intent.putExtra("max_selectable", maxSelectable);
    activity.startActivity(intent);
  }

  private void init() {
    clearButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    folders = new ArrayList<>();
    // Built once here, whereas a new file adapter is made for each folder that is opened.
    folderAdapter = new FolderChooserAdapter(this, folders, this, multiSelect);
    linearDivider = new ListDividerDecoration(this, LinearLayoutManager.VERTICAL);
    gridSpacing = new GridSpacingDecoration(this);
    swipeLayout.setRefreshing(true);
    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        loadDocuments();
      }
    });
    swipeLayout.setColorSchemeResources(R.color.colorPrimaryOrange);

    // Deferred to the swipe layout's message queue, so the permission check and scan start after
    // init has returned.
    swipeLayout.post(new Runnable() {
      @Override public void run() {
        checkPermissionsAndLoad();
      }
    });
    showFolders();
  }

  private void setupToolbar() {
    setSupportActionBar((Toolbar) findViewById(R.id.choose_toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.app_name));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * Switches the recycler to the vertical folder list, with the linear divider instead of grid
   * spacing, and scrolls back to the last opened folder's row.
   */
  private void showFolders() {
    setToolbarTitle(getString(R.string.chooser_select_folder));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // remove span decorator
    for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
      recyclerView.removeItemDecorationAt(i);
    }
    folderAdapter.notifyDataSetChanged();
    recyclerView.addItemDecoration(linearDivider);
    recyclerView.setAdapter(folderAdapter);
    showingFiles = false;
    recyclerView.scrollToPosition(scrollPosition);
  }

  /**
   * Builds a new file adapter for the folder, and it accepts picks only while the limit is not
   * reached; for example, with a maximum of 2 and 2 already ticked elsewhere, the grid opens
   * locked.
   */
  private void openFileList(PdfFolder folder) {
    setToolbarTitle(getString(R.string.chooser_select_file));
    fileAdapter = new FileChooserAdapter(this, folder, this, multiSelect);
    fileAdapter.setSelectionMode(selectedCount < maxSelectable);
    GridLayoutManager lm = new GridLayoutManager(this, 2);
    lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      // With 2 spans, items of view type 111 sit two per row and every other type fills the row.
      @Override public int getSpanSize(int position) {
        // view type 111 takes one column, everything else spans the full row
        return fileAdapter.getItemViewType(position) == 111 ? 1 : 2;
      }
    });
    recyclerView.setLayoutManager(lm);
    for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
      recyclerView.removeItemDecorationAt(i);
    }
    recyclerView.addItemDecoration(gridSpacing);
    recyclerView.setAdapter(fileAdapter);
    showingFiles = true;
  }

  /**
   * Recounts across every folder instead of adjusting by one, so the total stays right after
   * clears and across folders. With maxSelectable 1, ticking one file gives 1 >= 1, which shows
   * the limit toast and stops further picks.
   */
  private void updateSelectionCount() {
    selectedCount = 0;
    for (PdfFolder folder : folders) {
      selectedCount += folder.getSelectedCount();
    }

    if (selectedCount >= maxSelectable) {
      Toast.makeText(this, getString(R.string.chooser_reached_max_limit), Toast.LENGTH_SHORT)
          .show();
      fileAdapter.setSelectionMode(false);
    } else {
      fileAdapter.setSelectionMode(true);
    }

    // The badge is hidden at zero, but its text is still updated.
    selectedCountText.setVisibility(selectedCount == 0 ? View.INVISIBLE : View.VISIBLE);
    selectedCountText.setText(String.valueOf(selectedCount));
  }

  /**
   * In the file grid, only the open folder is unticked and the total is then recounted; in the
   * folder list, every file is unticked and every folder's count is zeroed directly.
   */
  private void clearSelection() {
    if (showingFiles) {
      for (PdfFile file : fileAdapter.getFolder().getFiles()) {
        file.setSelected(false);
      }
      fileAdapter.notifyDataSetChanged();
      // The folder's count is refreshed before the recount so this folder reports zero.
      fileAdapter.getFolder().countSelected();
      updateSelectionCount();
    } else {
      for (PdfFolder folder : folders) {
        for (PdfFile file : folder.getFiles()) {
          file.setSelected(false);
        }
        folder.setSelectedCount(0);
      }
      selectedCount = 0;
      folderAdapter.notifyDataSetChanged();
      selectedCountText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Resets the selection state, empties the shared list, cancels any scan still held, and starts a
   * new one over the storage paths; results arrive in onFoldersScanned.
   */
  private void loadDocuments() {
    scrollPosition = 0;
    selectedCount = 0;
    selectedCountText.setText(String.valueOf(0));
    selectedCountText.setVisibility(View.INVISIBLE);

    folders.clear();
    // The folder adapter is refreshed only when it is visible; an open file grid keeps its folder
    // until the scan result reopens it.
    if (!showingFiles) {
      folderAdapter.notifyDataSetChanged();
    }
    if (null != loadTask) {
      loadTask.cancel(true);
      loadTask = null;
    }

    loadTask = new PdfFileScanTask(this, FileUtils.getStoragePaths(this), false);
    loadTask.execute();
    swipeLayout.setRefreshing(true);
  }

  /**
   * Before Android 6, permissions are granted at install, so the scan starts directly. Otherwise,
   * if either storage permission is missing, both are requested and loading waits for the result
   * callback.
   */
  private void checkPermissionsAndLoad() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      boolean granted = true;
      for (String perm : permissions) {
        granted &= checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
      }
      if (!granted) {
        requestPermissions(permissions, permissionRequestCode);
        return;
      }
    }
    loadDocuments();
  }

  /**
   * Empties and collapses the search box, so a filter typed for one view does not carry over to
   * the other.
   */
  private void clearSearch() {
    searchView.setQuery("", true);
    searchView.clearFocus();
    searchView.setIconified(true);
  }

  ///////////////////* OVERRIDE ///////////////////////

  @Override
  protected int layoutId() {
    return R.layout.activity_chooser;
  }

  @Override
  protected void bindViews() {
    confirmContainer = findViewById(R.id.choose_confirm_container);
    recyclerView = findViewById(R.id.choose_recycler_view);

    // The confirm bar is shown only for multi-select tools such as merge.
    confirmContainer.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
    clearButton = findViewById(R.id.chooser_clear_button);
    confirmButton = findViewById(R.id.choose_confirm_button);
    selectedCountText = findViewById(R.id.chooser_selected_count_text);
    emptyView = findViewById(R.id.chooser_empty);
    swipeLayout = findViewById(R.id.chooser_swipe_layout);
  }

  @Override public boolean onSupportNavigateUp() {
    onBackPressed();
    return super.onSupportNavigateUp();
  }

  @Override
  protected boolean shouldSetup() {
    // Decodes the tool and limit from the intent here and always returns true.
    readIntent();
    return true;
  }

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    super.setupContent(savedInstanceState);
    setupToolbar();
    init();
  }

  @Override public void onSelectionChanged() {
    updateSelectionCount();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every tool screen started here uses request 251, so a successful result from any of them
    // closes the chooser as well.
    if (requestCode == 251 && resultCode == RESULT_OK) {
      finish();
    }
  }

  @Override public void onBackPressed() {
    // Back steps from the file grid to the folder list, and closes the screen only from the folder
    // list.
    if (showingFiles) {
      showFolders();
      clearSearch();
    } else {
      finish();
    }
  }

  /**
   * Filters whichever adapter is showing; returning false leaves the SearchView's default handling
   * in place.
   */
  @Override public boolean onQueryTextSubmit(String newText) {
    if (showingFiles) {
      fileAdapter.getFilter().filter(newText);
    } else {
      folderAdapter.getFilter().filter(newText);
    }

    return false;
  }

  /**
   * Filters as the user types, the same way a submit does.
   */
  @Override public boolean onQueryTextChange(String newText) {
    if (showingFiles) {
      fileAdapter.getFilter().filter(newText);
    } else {
      folderAdapter.getFilter().filter(newText);
    }

    return false;
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.chooser_clear_button:
        clearSelection();
        break;
      case R.id.choose_confirm_button:
        confirmSelection();
        break;
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_choose_activity, menu);
    MenuItem mi = menu.findItem(R.id.menu_choose_activity_search);
    searchView = (SearchView) mi.getActionView();
    searchView.setOnQueryTextListener(this);
    searchView.setIconifiedByDefault(true);
    return true;
  }

  @Override protected void onDestroy() {
    // Cancels any scan still held before the activity is torn down.
    if (null != loadTask) loadTask.cancel(true);
    super.onDestroy();
  }

  @Override
  public void onFolderClick(final PdfFolder folder, int position) {
    // Search is cleared before switching, so the new grid starts unfiltered; the row position and
    // path are kept for going back and for rescans.
    clearSearch();
    this.openFileList(folder);
    scrollPosition = position;
    currentFolder = folder.getPath();
  }

  @Override public void onFileClick(PdfFile file) {
    clearSearch();
    // Single-file tools launch at once for request 251; ACTION_MERGE and ACTION_VIEW have no case
    // here, so a tap starts nothing for them.
    switch (action) {
      case ACTION_SPLIT:
        ToolboxSplitActivity.startForResult(this, file.getPath(), 251);
        break;
      case ACTION_EDIT:
        ToolboxEditActivity.startForResult(this, file.getPath(), 251);
        break;
      case ACTION_ROTATE:
        ToolboxRotateActivity.launchForResult(this, file.getPath(), 251);
        break;
      case ACTION_WATERMARK:
        ToolboxWatermarkActivity.startForResult(this, file.getPath(), 251);
        break;
      case ACTION_EXTRACT:
        ToolboxExtractActivity.startForResult(this, file.getPath(), 251);
        break;
      case ACTION_LOCK:
        ToolboxSecurityActivity.launchLockForResult(this, file.getPath(), 251);
        break;
      case ACTION_UNLOCK:
        ToolboxSecurityActivity.launchUnlockForResult(this, file.getPath(), 251);
        break;
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == permissionRequestCode) {
      // Only the first result, read storage, decides: if granted, the scan starts; if refused, the
      // chooser closes.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        loadDocuments();
      } else {
        finish();
      }
    }
  }

  /**
   * Left empty because only folder results are used.
   */
  @Override public void onFilesScanned(List<PdfFile> files) {
  }

  /**
   * Replaces the shared list in place. If a file grid was open, the folder with the same path is
   * reopened with the new objects and becomes the row to return to; otherwise the folder list is
   * redrawn.
   */
  @Override public void onFoldersScanned(List<PdfFolder> folders) {
    this.folders.clear();
    this.folders.addAll(folders);
    emptyView.setVisibility(this.folders.size() == 0 ? View.VISIBLE : View.GONE);

    if (showingFiles) {
      for (int i = 0; i < folders.size(); i++) {
        if (this.folders.get(i).getPath().equals(currentFolder)) {
          this.openFileList(this.folders.get(i));
          scrollPosition = i;
          break;
        }
      }
    } else {
      showFolders();
    }
    swipeLayout.setRefreshing(false);
    if (multiSelect) {
      confirmContainer.setVisibility(View.VISIBLE);
    }
  }



  ///////////////////* end OVERRIDE ///////////////////////

  private void setToolbarTitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * Without an action nothing is set, which leaves action null and the limit at 1. An action
   * string that names no constant makes valueOf throw IllegalArgumentException. ACTION_VIEW
   * matches no case, so single select stays.
   */
  private void readIntent() {
    if (getIntent() != null && getIntent().getAction() != null && !getIntent()
        .getAction()
        .isEmpty()) {
      action = ChooserAction.valueOf(getIntent().getAction());

      switch (action) {
        case ACTION_MERGE:
          multiSelect = true;
          break;
        case ACTION_SPLIT:
        case ACTION_ROTATE:
        case ACTION_EXTRACT:
        case ACTION_WATERMARK:
        case ACTION_LOCK:
        case ACTION_UNLOCK:
        case ACTION_EDIT:
          multiSelect = false;
          break;
      }
      maxSelectable = getIntent().getIntExtra("max_selectable", 1);
    }
  }

  /**
   * pass the list of selected files to process activity
   */
  public void confirmSelection() {
    // should confirm multi-select files
    ArrayList<String> selectedPaths = new ArrayList<>();
    // Gathers ticked paths from every folder, so picks made in different folders are combined, in
    // folder order and then file order.
    for (PdfFolder folder : folders) {
      for (PdfFile file : folder.getFiles()) {
        if (file.isSelected()) {
          selectedPaths.add(file.getPath());
        }
      }
    }
    switch (action) {
      case ACTION_MERGE:
        // Merge needs at least two files; with one or none, a snackbar warns and the chooser stays
        // open.
        if (selectedPaths.size() > 1) {
          ToolboxMergeActivity.startForResult(this, selectedPaths, 251);
          finish();
        } else {
          Snackbar.make(recyclerView, R.string.choose_merge_select_warn,
              Snackbar.LENGTH_LONG).show();
        }
        break;
      default:
        break;
    }
  }

}
