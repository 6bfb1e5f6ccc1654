/*
 * Opens one PDF, shows its pages in a draggable list and, on confirm, hands the page list back to
 * the PdfBuilder, whose destination is the same path the document was read from. setupContent sets
 * up the toolbar and views, then loadDocument creates the builder and shows a progress dialog.
 * Results come back through the DocumentCallback and ProgressCallback methods: onDocumentLoaded
 * stores the PDDocument, onPagesReady stores the page list and builds the adapter, and
 * onPasswordRequired swaps the progress dialog for a password dialog whose answer restarts the
 * load. The progressDialog field is replaced for each phase, so callbacks act on the latest
 * dialog; onDestroy closes the document and cancels the builder.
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
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.edit.EditAdapter;
import com.tallator.pdfeditor.touch.DragStartListener;
import com.tallator.pdfeditor.touch.TouchHelperCallback;
import com.tallator.pdfeditor.ui.decoration.RowDividerDecoration;
import com.tallator.pdfeditor.ui.dialog.ConfirmDialog;
import com.tallator.pdfeditor.ui.dialog.PasswordDialog;
import com.tallator.pdfeditor.ui.dialog.ProgressDialog;
import com.vincent.pdf.PdfBuilder;
import com.vincent.b.a.a.listener.DocumentCallback;
import com.vincent.b.a.a.listener.ProgressCallback;
import com.vincent.b.a.a.model.PageRotation;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The activity is the single receiver for adapter, drag, dialog and builder events, so each
 * callback below works on this instance's fields directly.
 */
public class ToolboxEditActivity extends BaseActivity
        implements EditAdapter.EditActionListener,
        DragStartListener, PasswordDialog.PasswordCallback, ProgressDialog.CancelCallback,
        DocumentCallback, ProgressCallback {
    private RecyclerView recyclerView;
    private TextView titleText;
    private AppCompatButton confirmButton;
    
    private EditAdapter adapter;
    
    private ItemTouchHelper touchHelper;
    
    private ProgressDialog progressDialog;
    private PasswordDialog passwordDialog;
    
    // Logic
    private String filePath;
    private String password;
    /**
     * Created in loadDocument and reused for password retries, for the edit itself and for
     * cancellation; onCancel and onDestroy call cancelAll on it.
     */
    private PdfBuilder editor;
    /**
     * Set only by onDocumentLoaded and null until then; it supplies the page count for the title
     * and the edit progress maximum, and is closed in onDestroy.
     */
    private PDDocument document;
    /**
     * Received in onPagesReady; the same list instance goes to the adapter and later to editPages.
     */
    private List<PageRotation> pages;
    
    /**
     * The path travels in the "rotate_path" extra, which loadDocument reads back.
     */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ToolboxEditActivity.class);
        intent.putExtra("rotate_path", filePath);
        activity.startActivity(intent);
    }
    
    /**
     * Callers started this way receive RESULT_OK, with an empty intent, after the user confirms
     * the success dialog.
     */
    public static void startForResult(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, ToolboxEditActivity.class);
        intent.putExtra("rotate_path", filePath);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Adapter positions are zero-based, so the pre-increment shows them one-based: position 2 in a
     * 10-page list formats as 3 and 10.
     */
    private void updatePageTitle(int position) {
        titleText.setText(String.format(getString(R.string.toolbox_edit_title), ++position,
                this.pages.size()));
    }
    
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        
        setupToolbar();
        setupViews();
        // Runs last so the toolbar, layout manager and button listener exist before any builder
        // callback touches the views.
        loadDocument();
    }
    
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.edit_toolbar));
        
        // getSupportActionBar can return null, so the title is set only behind this check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.toolbox_edit_title_toolbar);
        }
    }
    
    private void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RowDividerDecoration(this, LinearLayoutManager.VERTICAL));
    
        // startEditing reads document, which only onDocumentLoaded sets.
        confirmButton.setOnClickListener(v -> startEditing());
    }
    
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // The title switches to the grabbed row before the drag starts; touchHelper is only
        // non-null once onDocumentOpened has built the list.
        this.updatePageTitle(viewHolder.getAdapterPosition());
        touchHelper.startDrag(viewHolder);
    }
    
    @Override
    public void onPasswordEntered(String password) {
        // Restarts the load with the typed password; dismissPasswordDialog then copies the
        // dialog's text into the password field before closing it, and a fresh opening dialog
        // replaces the one showPasswordDialog dismissed.
        editor.loadDocument(password, this);
        dismissPasswordDialog();
    
        progressDialog = ProgressDialog.create(this,
                getString(R.string.toolbox_opening_document),
                getString(R.string.toolbox_opening_document_message), true, 0, this);
        progressDialog.show();
    }
    
    private void loadDocument() {
        Intent intent = getIntent();
        // filePath is taken only from a present, non-empty extra; otherwise it keeps its previous
        // value.
        if (intent != null && intent.getStringExtra("rotate_path") != null && !intent.getStringExtra("rotate_path").isEmpty()) {
            filePath = intent.getStringExtra("rotate_path");
        }
        
        // Show document opening progress
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_opening_document),
                getString(R.string.toolbox_opening_document_message), true, 0, this);
        progressDialog.show();
        
        // Start loading document. The editor will call callback methods when pages are ready
        editor = new PdfBuilder(filePath, password);
        editor.loadDocument(password, this);
        editor.setListener(this);
        editor.setDestinationPath(filePath);
    }
    
    /**
     * Builds the list only once onDocumentLoaded has supplied the document. Otherwise only the progress
     * dialog is dismissed.
     */
    private void onDocumentOpened() {
        if (document != null) {
            titleText.setText(String.format(getString(R.string.toolbox_edit_title), 1, document.getNumberOfPages()));
            confirmButton.setVisibility(View.VISIBLE);
            // The activity is passed twice, once as the EditActionListener that receives position
            // changes and once as the DragStartListener.
            adapter = new EditAdapter(filePath, pages, this, this);
            recyclerView.setAdapter(adapter);
    
            TouchHelperCallback callback = new TouchHelperCallback(adapter);
            // ItemTouchHelper drives drag gestures through TouchHelperCallback, which wraps the
            // adapter; startDrag relies on this touchHelper.
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
        progressDialog.dismiss();
    }
    
    /**
     * The progress maximum is the document's page count. editPages receives the pages list
     * that was also given to the adapter.
     */
    private void startEditing() {
        // Reached from the confirm button, which becomes visible only after onDocumentOpened found
        // a document, so document is set here.
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_editing_document),
                false, document.getNumberOfPages(), this);
        progressDialog.show();
        editor.editPages(this.pages);
    }
    
    @Override
    public void onPagesReady(List<PageRotation> pages) {
        // Stored before onDocumentOpened runs, because the adapter built there reads this field.
        this.pages = pages;
        this.onDocumentOpened();
    }
    
    @Override
    public void onDocumentLoaded(PDDocument document, String password) {
        this.document = document;
        // The password the loader reports back is stored on the builder through setPassword.
        editor.setPassword(password);
    }
    
    @Override
    public void onProgress(int progress) {
        // Writes to whichever dialog progressDialog currently holds, normally the one startEditing
        // created.
        progressDialog.setProgress(progress);
    }
    
    @Override
    public void onPositionChanged(int position) {
        // Keeps the title in step with the position the adapter reports.
        this.updatePageTitle(position);
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    
    @Override
    protected int layoutId() {
        return R.layout.activity_toolbox_edit;
    }
    
    @Override
    protected void bindViews() {
        recyclerView = findViewById(R.id.edit_recycler_view);
        titleText = findViewById(R.id.edit_text_title);
        confirmButton = findViewById(R.id.edit_confirm_button);
    }
    
    public void onClose() {
        // Keeps and closes any showing password dialog before leaving.
        dismissPasswordDialog();
        finish();
    }
    
    @Override
    protected boolean shouldSetup() {
        return super.shouldSetup();
    }
    
    public void dismissPasswordDialog() {
        // Only a dialog that is still showing is read; its text is kept in password before
        // dismissal.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            password = passwordDialog.getPassword();
            passwordDialog.dismiss();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The document is closed only if a load supplied one; an IOException while closing is
        // printed and otherwise ignored, and the builder is still cancelled.
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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
    public void onPasswordRequired() {
        this.showPasswordDialog();
    }
    
    @Override
    public void onLoadFailed() {
        // The opening dialog goes first; the confirm dialog's button finishes the activity without
        // setting a result.
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_failed), getString(R.string
                        .toolbox_edit_failed),
                v -> finish());
    }
    
    @Override
    public void onSuccess() {
        // filePath is also the destination, so its file name names the edited file in the message.
        File file = new File(filePath);
        View.OnClickListener listener = v -> {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        };
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_success),
                String.format(getString(R.string.toolbox_edit_success), file.getName()), listener);
    }
    
    @Override
    public void onFailure() {
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_failed), getString(R.string
                        .toolbox_edit_failed),
                v -> finish());
    }
    
    @Override
    public void onCancel() {
        // Called when a progress dialog is cancelled; builder work is stopped before the activity
        // finishes.
        editor.cancelAll();
        finish();
    }
    
    private void showPasswordDialog() {
        // Dismisses the current progress dialog first, so one must already exist, which holds once
        // loadDocument has run.
        progressDialog.dismiss();
        passwordDialog = PasswordDialog.create(this, this);
        passwordDialog.show();
    }
}
