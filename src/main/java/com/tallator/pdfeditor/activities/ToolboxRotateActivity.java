/*
 * Opens the PDF named by the "rotate_path" extra and shows its thumbnail, name, size and page
 * count. The user picks 0, 90, 180 or 270 degrees, sees the angle on a preview image, and on
 * confirm asks the PdfBuilder handler to rotate the pages. The activity itself receives the
 * handler's load events (onDocumentLoaded, onPasswordRequired, onLoadFailed) and its job events
 * (onProgress, onSuccess, onFailure). It also receives the password and progress dialog callbacks.
 * One progressDialog field is replaced for each phase (opening, reopening after a password,
 * rotating), and the callback that ends a phase dismisses whichever dialog is current.
 */
package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.util.FileUtils;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;
import com.tallator.pdfeditor.ui.RadioGridGroup;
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

public class ToolboxRotateActivity extends BaseActivity implements
        PasswordDialog.PasswordCallback, ProgressDialog.CancelCallback, DocumentCallback, ProgressCallback {

    private FragmentManager fragmentManager;

    private String path;
    private String password;
    private PDDocument document;
    private PdfBuilder documentHandler;
    /**
     * Angle in degrees taken by rotateDocument; as a float field it starts at 0 until a radio
     * button is checked.
     */
    private float rotation;

    private PdfThumbnailPreview thumbnailPreview;
    private TextView titleView;
    private TextView pagesView;
    private TextView sizeView;
    private AppCompatButton confirmButton;

    private PdfThumbnailPreview rotatePreview;
    private RadioGridGroup rotateRadioGroup;

    private PasswordDialog passwordDialog;
    private ProgressDialog progressDialog;

    /**
     * Both launchers put the path under "rotate_path", the only extra loadDocument reads;
     * launchForResult lets the caller receive the RESULT_OK set in onSuccess.
     */
    public static void launch(Activity activity, String path) {
        Intent intent = new Intent(activity, ToolboxRotateActivity.class);
        intent.putExtra("rotate_path", path);
        activity.startActivity(intent);
    }

    public static void launchForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ToolboxRotateActivity.class);
        intent.putExtra("rotate_path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.rotate_toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupListeners() {
        rotateRadioGroup.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGridGroup group, int id) {
                // Each known radio id maps to a fixed angle; any other id leaves both the stored
                // angle and the preview as they were.
                switch (id) {
                    case R.id.rotate_90: {
                        applyRotation(90f);
                        break;
                    }

                    case R.id.rotate_180: {
                        applyRotation(180f);
                        break;
                    }

                    case R.id.rotate_270: {
                        applyRotation(270f);
                        break;
                    }

                    case R.id.rotate_zero: {
                        applyRotation(0f);
                        break;
                    }
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only becomes visible in showDocumentInfo once a document has loaded,
                // so rotateDocument runs with a handler that has opened the file.
                rotateDocument();
            }
        });
    }

    private void applyRotation(float rotation) {
        this.rotation = rotation;
        // Turns the preview view by the same angle that will be written, e.g. checking rotate_270
        // stores 270 and tilts the preview 270 degrees.
        rotatePreview.setRotation(rotation);
    }

    private void loadDocument() {
        Intent intent = getIntent();
        // If the extra is absent or empty, path keeps its current value and the handler below is
        // built with it.
        if (intent != null && intent.getStringExtra("rotate_path") != null
                && !intent.getStringExtra("rotate_path").isEmpty()) {
            path = intent.getStringExtra("rotate_path");
        }

        fragmentManager = getSupportFragmentManager();

        // Created before the handler starts because every load callback (onDocumentLoaded,
        // onPasswordRequired, onLoadFailed) dismisses this dialog.
        progressDialog = ProgressDialog.create(ToolboxRotateActivity.this,
                getString(R.string.toolbox_opening_document), getString(R.string.toolbox_opening_document_message),
                true, 0, this);
        progressDialog.show();
        // password is still null on the first open; a value only arrives later through the
        // password dialog or onDocumentLoaded.
        documentHandler = new PdfBuilder(path, password);
        documentHandler.loadDocument(password, this);
        // Registers this activity for the job events that onProgress, onSuccess and onFailure
        // handle during rotation.
        documentHandler.setListener(this);
        // The destination is the source path, so onSuccess reports the same file name that was
        // opened.
        documentHandler.setDestinationPath(path);
    }

    private void showDocumentInfo() {
        if (document != null) {
            // Both previews get the same placeholder and then the same "thumbnail:"-prefixed Glide
            // model, so the rotate preview starts identical to the info thumbnail.
            rotatePreview.setImageResource(R.drawable.test);
            thumbnailPreview.setImageResource(R.drawable.test);

            Glide.with(getApplicationContext())
                    .load("thumbnail:" + path)
                    .into(thumbnailPreview);
            Glide.with(getApplicationContext())
                    .load("thumbnail:" + path)
                    .into(rotatePreview);

            titleView.setText(FileUtils.getFileNameWithoutExtension(path));
            sizeView.setText(FileUtils.formatFileSize(new File(path).length()));
            // A 5-page file shows chooser_file_page formatted with 5; a count of 1 or 0 shows the
            // single-page string.
            pagesView.setText((document.getNumberOfPages() > 1)
                    ? String.format(getString(R.string.chooser_file_page), document.getNumberOfPages())
                    : getString(R.string.chooser_file_page_single));
            confirmButton.setVisibility(View.VISIBLE);
        }
        // The content group is shown and the opening dialog dismissed even when document is null;
        // only the confirm button depends on a loaded document.
        findViewById(R.id.rotate_content_group).setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }

    private void showRotatingProgress() {
        // The dialog's last argument is the page count, e.g. 12 for a 12-page file, the scale that
        // onProgress values are set against; this needs document from onDocumentLoaded.
        progressDialog = ProgressDialog.create(ToolboxRotateActivity.this, getString(R.string.toolbox_rotating_document),
                false, document.getNumberOfPages(), this);
        progressDialog.show();
    }

    private void rotateDocument() {
        // The job is started first and the rotating dialog then replaces progressDialog, so the
        // later job callbacks dismiss that dialog.
        documentHandler.rotatePages(rotation);
        showRotatingProgress();
    }

    private void showPasswordDialog() {
        // The opening dialog is dismissed first because the password dialog replaces it as the
        // visible step.
        progressDialog.dismiss();
        passwordDialog = PasswordDialog.create(ToolboxRotateActivity.this, this);
        passwordDialog.show();
    }

    private void updateProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_toolbox_rotate;
    }

    @Override
    protected void bindViews() {
        thumbnailPreview = findViewById(R.id.document_preview_image);
        titleView = findViewById(R.id.document_preview_title);
        pagesView = findViewById(R.id.document_preview_pages);
        sizeView = findViewById(R.id.document_preview_size);
        confirmButton = findViewById(R.id.rotate_confirm_button);
        rotatePreview = findViewById(R.id.rotate_previewer);
        rotateRadioGroup = findViewById(R.id.rotate_radio_group);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setupToolbar();
        setupListeners();
        loadDocument();
    }

    @Override
    protected boolean shouldSetup() {
        return super.shouldSetup();
    }

    @Override
    public void onCancel() {
        // Called from a progress dialog's cancel action; stops handler work before leaving so no
        // callback reaches a finished activity.
        documentHandler.cancelAll();
        finish();
    }

    public void onCancelled() {
        // Copies the dialog's text into password and dismisses the dialog before leaving.
        readPassword();
        finish();
    }

    @Override
    public void onPasswordEntered(String password) {
        // Reopens with the entered password, then stores the dialog's text and shows a fresh
        // opening dialog that the next load callback dismisses.
        documentHandler.loadDocument(password, this);
        readPassword();
        progressDialog = ProgressDialog.create(ToolboxRotateActivity.this,
                getString(R.string.toolbox_opening_document), getString(R.string.toolbox_opening_document_message),
                true, 0, this);
        progressDialog.show();
    }

    public void readPassword() {
        // passwordDialog is created only in showPasswordDialog, so this relies on that having run.
        password = passwordDialog.getPassword();
        passwordDialog.dismiss();
    }

    /**
     * Releases the document received in onDocumentLoaded and stops pending work. A failing close is only
     * logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (documentHandler != null) {
            documentHandler.cancelAll();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action and then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item finishes without setResult, so a launchForResult caller gets
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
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
        progressDialog.dismiss();
        // The dialog's button ends the activity, so a file that cannot be opened never reaches the
        // rotation screen.
        ConfirmDialog.showConfirm(ToolboxRotateActivity.this, getString(R.string.toolbox_failed),
                getString(R.string.common_can_not_open_file), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * The page list is not used; only onDocumentLoaded drives the screen.
     */
    @Override
    public void onPagesReady(List<PageRotation> pages) {

    }

    /**
     * The password argument shadows the field, and only the argument goes to setPassword.
     */
    @Override
    public void onDocumentLoaded(PDDocument document, String password) {
        // Stored for the page count in showDocumentInfo and showRotatingProgress and closed in
        // onDestroy.
        this.document = document;
        documentHandler.setPassword(password);
        showDocumentInfo();
    }

    @Override
    public void onProgress(int value) {
        // Forwards each value to whichever progressDialog is current, normally the rotating one.
        updateProgress(value);
    }

    @Override
    public void onSuccess() {
        // Only the file name is used, for the success message.
        final File newFile = new File(path);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // RESULT_OK is set only when the user taps the confirm dialog, after the job has
                // reported success.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };

        progressDialog.dismiss();
        ConfirmDialog.showConfirm(ToolboxRotateActivity.this, getString(R.string.toolbox_success),
                String.format(getString(R.string.toolbox_rotate_success), newFile.getName()), listener);
    }

    @Override
    public void onFailure() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // The failure dialog's button only finishes, leaving no result for a caller.
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(ToolboxRotateActivity.this, getString(R.string.toolbox_failed),
                getString(R.string.toolbox_rotate_failed), listener);
    }
}
