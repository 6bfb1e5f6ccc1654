/*
 * Merges several PDFs, in the order the user arranges in a draggable list, into one file chosen
 * through SaveDialog. setupContent reads the path list, builds a File list for the adapter and a
 * PdfBuilder over the path list, then shows the list at once, since no document is opened
 * beforehand. On save, the path list is rewritten from the adapter's File list, the destination is
 * set and merge starts; progress and the result come back through ProgressCallback and are shown
 * in progress and confirm dialogs.
 */
package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.merge.MergeAdapter;
import com.tallator.pdfeditor.touch.DragStartListener;
import com.tallator.pdfeditor.touch.TouchHelperCallback;
import com.tallator.pdfeditor.ui.decoration.RowDividerDecoration;
import com.tallator.pdfeditor.ui.dialog.ConfirmDialog;
import com.tallator.pdfeditor.ui.dialog.ProgressDialog;
import com.tallator.pdfeditor.ui.dialog.SaveDialog;
import com.vincent.pdf.PdfBuilder;
import com.vincent.b.a.a.listener.ProgressCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs no DocumentCallback, since nothing is opened before merging.
 */
public class ToolboxMergeActivity extends BaseActivity
        implements MergeAdapter.MergeActionListener,
        DragStartListener,
        ProgressDialog.CancelCallback,
        SaveDialog.SaveCallback,
        ProgressCallback {
    private RecyclerView recyclerView;
    private AppCompatButton confirmButton;
    
    private MergeAdapter adapter;
    
    private ItemTouchHelper touchHelper;
    
    private ProgressDialog progressDialog;
    
    // Logic
    private List<String> pathList;
    /**
     * Backs the adapter, so drag reordering acts on it; onSave reads it to rebuild pathList.
     */
    private List<File> fileList;
    /**
     * Never assigned in this class, so the builder is created with null.
     */
    private String password;
    private PdfBuilder editor;

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is set in showMergeList, which setupContent runs before any drag can begin.
        touchHelper.startDrag(viewHolder);
    }
    
    public static void startForResult(Activity activity, ArrayList<String> stringList, int
            requestCode) {
        // The only starter; paths travel in the "merge_path" extra, and the caller gets RESULT_OK
        // after a confirmed success.
        Intent intent = new Intent(activity, ToolboxMergeActivity.class);
        intent.putStringArrayListExtra("merge_path", stringList);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        
        setupToolbar();
        setupViews();
        loadDocument();
        // Runs straight after loadDocument, so the opening progress dialog is shown and dismissed
        // within setupContent.
        showMergeList();
    }
    
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.merge_toolbar));
    }
    
    private void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RowDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Passes null as the path; merging itself starts from onSave.
        confirmButton.setOnClickListener(v ->
                SaveDialog.open(ToolboxMergeActivity.this, ToolboxMergeActivity.this,
                        null, ChooserActivity.ChooserAction.ACTION_MERGE));
    }
    
    /**
     * pathList and fileList stay null when the extra is missing or empty. The adapter gets
     * fileList, a separate list built from pathList, while the editor gets pathList itself,
     * refilled from fileList on save.
     */
    private void loadDocument() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringArrayListExtra("merge_path") != null && !intent
                .getStringArrayListExtra("merge_path").isEmpty()) {
            pathList = intent.getStringArrayListExtra("merge_path");
            fileList = new ArrayList<>();
            for (String path : pathList) {
                fileList.add(new File(path));
            }
        }
        
        // Show document opening progress
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_opening_document),
                getString(R.string.toolbox_opening_document_message), true, 0, this);
        progressDialog.show();

        // Create the editor for the selected documents; it reports merge progress to this activity
        editor = new PdfBuilder(pathList, password);
        editor.setListener(this);
    }
    
    private void showMergeList() {
        confirmButton.setVisibility(View.VISIBLE);
        // The adapter is built from fileList and receives the activity as both its action listener
        // and its drag listener.
        adapter = new MergeAdapter(fileList, this, this);
        recyclerView.setAdapter(adapter);
        
        TouchHelperCallback callback = new TouchHelperCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        
        progressDialog.dismiss();
    }
    
    private void startMerge() {
        // Merge is started before the progress dialog is created; the dialog's maximum is the file
        // count, e.g. 3 for three files.
        editor.merge();
        progressDialog = ProgressDialog.create(this, "Merging documents...", false, pathList.size(), this);
        progressDialog.show();
    }
    
    @Override
    public void onSave(String outputPath, String secondPath) {
        // The editor merges pathList: it takes the order and rows the user left in fileList.
        pathList.clear();
        for (File file : fileList) pathList.add(file.getPath());
        editor.setDestinationPath(outputPath);
        startMerge();
    }
    
    @Override
    public void onProgress(int progress) {
        // Writes to the merge dialog created in startMerge.
        progressDialog.setProgress(progress);
    }
    
    /**
     * Position changes need no handling, as this screen shows no page title.
     */
    @Override
    public void onPositionChanged(int position) {
        // Do nothing
    }
    
    @Override
    protected int layoutId() {
        return R.layout.activity_toolbox_merge;
    }
    
    @Override
    protected void bindViews() {
        recyclerView = findViewById(R.id.merge_recycler_view);
        confirmButton = findViewById(R.id.merge_confirm_button);
    }
    
    @Override
    protected boolean shouldSetup() {
        return super.shouldSetup();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // There is no document to close here; only builder work is cancelled.
        if (editor != null) {
            editor.cancelAll();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSuccess() {
        progressDialog.dismiss();
        // Confirming the success dialog returns RESULT_OK with an empty intent.
        ConfirmDialog.showConfirm(ToolboxMergeActivity.this,
                getString(R.string.toolbox_success), getString(R.string.toolbox_merge_success),
                v -> {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                });
    }

    @Override
    public void onFailure() {
        progressDialog.dismiss();
        // Failure uses the common error title; confirming finishes without setting a result.
        ConfirmDialog.showConfirm(ToolboxMergeActivity.this,
                getString(R.string.common_error), getString(R.string
                        .toolbox_merge_error),
                v -> finish());
    }

    @Override
    public void onCancel() {
        // Cancelling a progress dialog stops the builder and leaves the screen.
        editor.cancelAll();
        finish();
    }
}
