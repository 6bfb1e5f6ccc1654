/*
 * Lets the user split one PDF into two files at a chosen page. The path arrives in the
 * "split_path" extra. A PdfBuilder loads it and reports back through the DocumentCallback methods:
 * it asks for a password when one is needed and delivers the PDDocument to onDocumentLoaded. The
 * page count then sets up a seek bar and a start-page field that mirror each other. The confirm
 * button opens a SaveDialog, whose onSave supplies two output paths and starts the split. Progress
 * and the outcome come back through onProgress, onSuccess and onFailure, and each phase shows its
 * own progress dialog.
 */
package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;
import com.tallator.pdfeditor.ui.dialog.ConfirmDialog;
import com.tallator.pdfeditor.ui.dialog.PasswordDialog;
import com.tallator.pdfeditor.ui.dialog.ProgressDialog;
import com.tallator.pdfeditor.ui.dialog.SaveDialog;
import com.tallator.pdfeditor.util.FileUtils;
import com.vincent.pdf.PdfBuilder;
import com.vincent.b.a.a.listener.DocumentCallback;
import com.vincent.b.a.a.listener.ProgressCallback;
import com.vincent.b.a.a.model.PageRotation;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implements five callback interfaces, so the password, progress and save dialogs and the
 * PdfBuilder all report to this one activity. They share its fields: processor, document,
 * progressDialog and the paths.
 */
public class ToolboxSplitActivity extends BaseActivity
        implements PasswordDialog.PasswordCallback,
        ProgressDialog.CancelCallback, SaveDialog.SaveCallback,
        DocumentCallback, ProgressCallback {

    private PdfThumbnailPreview previewImage;
    private TextView titleText;
    private TextView pagesText;
    private TextView sizeText;
    private AppCompatSeekBar rangeSeekBar;
    private AppCompatEditText startPageEdit;
    private TextView startPageText;
    private TextView endPageText;
    private AppCompatButton confirmButton;
    private ProgressDialog progressDialog;

    /**
     * Filled only by dismissPasswordDialog from the prompt's text. It is still null when
     * openDocument first builds the PdfBuilder during creation.
     */
    private String password;
    /**
     * Created once in openDocument; the callbacks and onCancel call it without a null check.
     */
    private PdfBuilder processor;
    private PasswordDialog passwordDialog;
    /**
     * Stays null until onDocumentLoaded delivers it. showDocumentInfo skips every view that depends on it
     * while it is null.
     */
    private PDDocument document;
    /**
     * Set only when the "split_path" extra is present and non-empty; otherwise it stays null.
     */
    private String documentPath;
    /**
     * Set together with outputPath2 by onSave just before startSplit. onSuccess reads both back to
     * name the result files.
     */
    private String outputPath1;
    private String outputPath2;

    private void showPasswordDialog() {
        passwordDialog = PasswordDialog.create(this, this);
        passwordDialog.show();
    }

    /**
     * Both launchers store the path under "split_path", the key openDocument reads.
     */
    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, ToolboxSplitActivity.class);
        intent.putExtra("split_path", path);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ToolboxSplitActivity.class);
        intent.putExtra("split_path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes to whichever dialog progressDialog currently holds, which is the split dialog once
     * startSplit has run.
     */
    private void updateProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.split_toolbar));
    }

    /**
     * Starts loading with this activity as DocumentCallback, then registers it as
     * ProgressCallback, and shows the opening dialog that showDocumentInfo later dismisses.
     */
    private void openDocument() {
        Intent intent = getIntent();
        // Guards against a missing intent, a missing extra and an empty string before taking the
        // path.
        if (intent != null && intent.getStringExtra("split_path") != null && !intent.getStringExtra("split_path").isEmpty()) {
            documentPath = intent.getStringExtra("split_path");
        }

        processor = new PdfBuilder(documentPath, password);
        processor.loadDocument(password, this);
        processor.setListener(this);

        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_opening_document), getString(R.string.toolbox_opening_document_message), true, 0, this);
        progressDialog.show();
    }

    private void setupListeners() {
        // The field and the seek bar drive each other: typing moves the bar, and moving the bar
        // rewrites the field.
        startPageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                // An empty field leaves the bar where it is, so clearing the text does not move
                // the split point. Typing "3" sets progress 2.
                if (!editable.toString().isEmpty()) {
                    int page = Integer.parseInt(editable.toString());
                    rangeSeekBar.setProgress(page - 1);
                }
            }
        });

        rangeSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 shows "1". Setting this text fires the watcher, which sets the same
                // progress again; an unchanged value raises no new change event, so the loop stops
                // there.
                startPageEdit.setText(String.valueOf(seekBar.getProgress() + 1));
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Output paths are chosen first; the split itself starts only from onSave.
                openSplitChooser();
            }
        });
    }

    /**
     * The content group is revealed and the opening dialog dismissed even when document is null;
     * only the document-dependent views are skipped.
     */
    private void showDocumentInfo() {
        if (document != null) {
            Glide.with(getApplicationContext()).load("thumbnail:" + documentPath).into(previewImage);
            titleText.setText(FileUtils.getFileNameWithoutExtension(documentPath));
            sizeText.setText(FileUtils.formatFileSize(new File(documentPath).length()));
            // One page uses its own string. Any larger count fills the page format, so 10 pages
            // formats with 10.
            pagesText.setText(document.getNumberOfPages() > 1 ? String.format(getString(R.string.chooser_file_page), document.getNumberOfPages()) : getString(R.string.chooser_file_page_single));
            // Progress runs from 0 to document.getNumberOfPages() - 2 and is shown as progress + 1. With
            // document.getNumberOfPages() = 10, the selectable pages are 1 to 9.
            rangeSeekBar.setMax(document.getNumberOfPages() - 2);
            // The end labels show the full range, from 1 to the page count.
            startPageText.setText(String.valueOf(1));
            endPageText.setText(String.valueOf(document.getNumberOfPages()));
            // Through the text watcher this also moves the seek bar. With document.getNumberOfPages() = 10 the
            // field shows "5" and the progress becomes 4.
            startPageEdit.setText(String.valueOf(document.getNumberOfPages() / 2));
            // The button becomes visible only here, once document is set; startSplit, reached
            // through it, reads the page count.
            confirmButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.split_content_group).setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }

    private void startSplit() {
        // The page passed is the one shown in the field: progress 4 passes 5. The two output paths
        // are the ones stored by onSave.
        processor.splitAtPoint(rangeSeekBar.getProgress() + 1, outputPath1, outputPath2);
        // The dialog's maximum is document.getNumberOfPages(). onProgress feeds it the processor's updates.
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_split_progress_title), false, document.getNumberOfPages(), this);
        progressDialog.show();
    }

    private void openSplitChooser() {
        // The dialog gets the source path and the split action, and answers through onSave with
        // two paths.
        SaveDialog.open(this, this, documentPath, ChooserActivity.ChooserAction.ACTION_SPLIT);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // super inflates the layout and binds the views, which the toolbar, the listeners and the
        // loading steps all need, so it must run first.
        super.setupContent(savedInstanceState);
        setupToolbar();
        setupListeners();
        openDocument();
    }

    @Override
    public void onPasswordEntered(String password) {
        // Retries the load with the entered text. Dismissing afterwards also copies the dialog's
        // password into the field.
        processor.loadDocument(password, this);
        dismissPasswordDialog();
    }

    @Override
    public void onSave(String path1, String path2) {
        outputPath1 = path1;
        outputPath2 = path2;
        startSplit();
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then still returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_toolbox_split;
    }

    @Override
    protected void bindViews() {
        previewImage = findViewById(R.id.document_preview_image);
        titleText = findViewById(R.id.document_preview_title);
        pagesText = findViewById(R.id.document_preview_pages);
        sizeText = findViewById(R.id.document_preview_size);
        rangeSeekBar = findViewById(R.id.split_range_seekbar);
        startPageText = findViewById(R.id.split_start_page_text);
        endPageText = findViewById(R.id.split_end_page_text);
        startPageEdit = findViewById(R.id.split_start_page);
        confirmButton = findViewById(R.id.split_confirm_button);
    }

    /**
     * Without a password the document cannot be shown, so closing the prompt ends the screen.
     */
    public void onPasswordCancelled() {
        dismissPasswordDialog();
        finish();
    }

    @Override
    protected boolean shouldSetup() {
        return super.shouldSetup();
    }

    /**
     * Reads the typed password before closing the dialog. It does nothing when no dialog exists or
     * it is already closed, so both onPasswordEntered and onDocumentLoaded can call it.
     */
    public void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            password = passwordDialog.getPassword();
            passwordDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the loaded document and cancels any pending processor work; a close failure is
        // only printed.
        super.onDestroy();
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (processor != null) {
            processor.cancelAll();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity directly instead of going through onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPasswordRequired() {
        showPasswordDialog();
    }

    @Override
    public void onLoadFailed() {
        // The button ends the activity without setting a result.
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_failed), getString(R.string.toolbox_split_error), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess() {
        // Both names come from the paths stored by onSave.
        File fo1 = new File(outputPath1);
        File fo2 = new File(outputPath2);

        progressDialog.dismiss();
        ConfirmDialog.showConfirm(
                this,
                getString(R.string.toolbox_success),
                String.format(getString(R.string.toolbox_split_success), fo1.getName(), fo2.getName()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        // A caller using startForResult gets it only after the user confirms the
                        // success dialog.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
        );
    }

    @Override
    public void onPagesReady(List<PageRotation> list) {

    }

    @Override
    public void onDocumentLoaded(PDDocument doc, String password) {
        // Keeps the document for showDocumentInfo and startSplit, and hands the password the load
        // succeeded with back to the processor. It then closes any open password prompt before
        // showing the details.
        document = doc;
        processor.setPassword(password);
        dismissPasswordDialog();
        showDocumentInfo();
    }

    @Override
    public void onFailure() {
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(
                this,
                getString(R.string.toolbox_failed),
                getString(R.string.toolbox_edit_failed),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    @Override
    public void onCancel() {
        processor.cancelAll();
        finish();
    }
}
