/*
 * Opens one PDF, shows a preview with its name, size and page count, and lets the user pick a page
 * range, which is then extracted into a file chosen through SaveDialog. The range lives in
 * pageRangeBar; the two text inputs and their labels are kept in step with it through text
 * watchers and the bar's change listener. loadDocument creates the PdfBuilder; onDocumentLoaded
 * stores the document and fills the screen, while onPasswordRequired asks for a password and
 * retries. Confirm opens SaveDialog, onSave sets the destination and starts extractPageRange, and
 * onProgress, onSuccess and onFailure report the outcome through progress and confirm dialogs.
 */
package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;
import com.tallator.pdfeditor.ui.RangeSeekBar;
import com.tallator.pdfeditor.ui.dialog.ConfirmDialog;
import com.tallator.pdfeditor.ui.dialog.PasswordDialog;
import com.tallator.pdfeditor.ui.dialog.ProgressDialog;
import com.tallator.pdfeditor.ui.dialog.SaveDialog;
import com.tallator.pdfeditor.util.DebugLog;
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
 * This activity ignores the page list and works only from the selected range and the save path.
 */
public class ToolboxExtractActivity extends BaseActivity
        implements PasswordDialog.PasswordCallback,
        ProgressDialog.CancelCallback,
        SaveDialog.SaveCallback,
        DocumentCallback, ProgressCallback {
    private PdfThumbnailPreview thumbnailPreview;
    private TextView titleText;
    private TextView pagesText;
    private TextView sizeText;
    private AppCompatEditText startPageInput;
    private TextView startPageText;
    private AppCompatEditText endPageInput;
    private TextView endPageText;
    /**
     * Holds the selected range, with bounds 1 to the page count; extraction, the progress maximum
     * and the progress offset all read it.
     */
    private RangeSeekBar<Integer> pageRangeBar;
    private AppCompatButton confirmButton;

    private ProgressDialog progressDialog;
    private PasswordDialog passwordDialog;

    // Logic
    private String filePath;
    private String password;
    /**
     * Set in onSave and read by onSuccess for the file name in the message.
     */
    private String outputPath;
    private PDDocument document;
    private PdfBuilder editor;
    
    /**
     * Both starters pass the path in the "extract_path" extra that loadDocument reads.
     */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ToolboxExtractActivity.class);
        intent.putExtra("extract_path", filePath);
        activity.startActivity(intent);
    }
    
    public static void startForResult(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, ToolboxExtractActivity.class);
        intent.putExtra("extract_path", filePath);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        
        setupToolbar();
        setupListeners();
        loadDocument();
    }
    
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.extract_toolbar));
    }
    
    private void setupListeners() {
        startPageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, as while the field is being cleared, leaves the bar as it is;
                // otherwise the number becomes the selected minimum and the label shows it.
                if (!s.toString().isEmpty()) {
                    int start = Integer.parseInt(s.toString());
                    pageRangeBar.setSelectedMinValue(start);
                    startPageText.setText(String.valueOf(start));
                }
            }
        });
        endPageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the start field, but for the selected maximum.
                if (!s.toString().isEmpty()) {
                    int end = Integer.parseInt(s.toString());
                    pageRangeBar.setSelectedMaxValue(end);
                    endPageText.setText(String.valueOf(end));
                }
            }
        });
        // Moving the thumbs writes both values into the inputs, whose watchers then set the labels
        // and push the same values back to the bar.
        pageRangeBar.setNotifyWhileDragging(true);
        pageRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                startPageInput.setText(String.valueOf(minValue));
                endPageInput.setText(String.valueOf(maxValue));
            }
        });

        // Extraction does not start here; it waits for SaveDialog to call onSave with a
        // destination.
        confirmButton.setOnClickListener(view -> showChooser());
    }
    
    @Override
    public void onPasswordEntered(String password) {
        // Retries the load with the typed password; dismissPasswordDialog then keeps the dialog's
        // text in password. Unlike the first load, no new progress dialog is shown.
        editor.loadDocument(password, this);
        dismissPasswordDialog();
    }
    
    private void loadDocument() {
        Intent intent = getIntent();
        // filePath is taken only from a present, non-empty extra.
        if (intent != null && intent.getStringExtra("extract_path") != null && !intent.getStringExtra("extract_path").isEmpty()) {
            filePath = intent.getStringExtra("extract_path");
        }
    
        // Show document opening progress
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_opening_document),
                getString(R.string.toolbox_opening_document_message), true, 0, this);
        progressDialog.show();
        
        // Start loading document. The editor will call callback methods when the document is opened
        editor = new PdfBuilder(filePath, password);
        editor.loadDocument(password, this);
        // No destination is set here; onSave sets it once the user picks one.
        editor.setListener(this);
    }
    
    @Override
    public void onSave(String outputPath, String secondPath) {
        // secondPath is not used. The destination has to be set before startExtract, because
        // extraction begins inside it.
        this.outputPath = outputPath;
        editor.setDestinationPath(this.outputPath);
        startExtract();
    }
    
    /**
     * Extraction goes by page numbers, so the page list is not needed.
     */
    @Override
    public void onPagesReady(List<PageRotation> pages) {
        // Do nothing
    }

    @Override
    public void onDocumentLoaded(PDDocument document, String password) {
        this.document = document;
        editor.setPassword(password);
        // The screen is filled as soon as the document arrives, with no wait for onPagesReady.
        this.onDocumentOpened();
    }
    
    private void onDocumentOpened() {
        if (document != null) {
            Glide.with(getApplicationContext())
                    .load("thumbnail:" + filePath)
                    .into(thumbnailPreview);
        
            titleText.setText(FileUtils.getFileNameWithoutExtension(filePath));
            // Size comes from the file's length on disk, formatted by FileUtils.
            sizeText.setText(FileUtils.formatFileSize(new File(filePath).length()));
            // A 5-page file uses the formatted string with 5; one page, or none, uses the fixed
            // single-page string.
            pagesText.setText(document.getNumberOfPages() > 1 ?
                    String.format(getString(R.string.chooser_file_page), document.getNumberOfPages()) :
                    getString(R.string.chooser_file_page_single));
            
            // Set range bar values and page fields
            pageRangeBar.setRangeValues(1, document.getNumberOfPages());
            startPageText.setText(String.valueOf(1));
            endPageText.setText(String.valueOf(document.getNumberOfPages()));
            startPageInput.setText(String.valueOf(1));
            endPageInput.setText(String.valueOf(document.getNumberOfPages()));
            
            confirmButton.setVisibility(View.VISIBLE);
        }
        
        // The content group is shown even when no document was supplied, with the fields left as
        // they were.
        findViewById(R.id.extract_content_group).setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }
    
    @Override
    public void onProgress(int progress) {
        // Reported progress is shifted by the selected start page: for a range of 3 to 7, a report
        // of 5 shows as 2 on a dialog whose maximum is 4.
        this.updateProgress(progress - pageRangeBar.getSelectedMinValue());
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    
    @Override
    protected int layoutId() {
        return R.layout.activity_toolbox_extract;
    }
    
    @Override
    protected void bindViews() {
        thumbnailPreview = findViewById(R.id.document_preview_image);
        titleText = findViewById(R.id.document_preview_title);
        pagesText = findViewById(R.id.document_preview_pages);
        sizeText = findViewById(R.id.document_preview_size);
        pageRangeBar = findViewById(R.id.extract_range_seekbar);
        startPageText = findViewById(R.id.extract_start_page_text);
        endPageText = findViewById(R.id.extract_end_page_text);
        startPageInput = findViewById(R.id.extract_start_page);
        endPageInput = findViewById(R.id.extract_end_page);
        confirmButton = findViewById(R.id.extract_confirm_button);
    }
    
    public void onClose() {
        // Keeps any typed password, closes the dialog and leaves.
        dismissPasswordDialog();
        finish();
    }
    
    @Override
    protected boolean shouldSetup() {
        return super.shouldSetup();
    }
    
    public void dismissPasswordDialog() {
        // Only a showing dialog is read; its text goes into password before it is dismissed.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            password = passwordDialog.getPassword();
            passwordDialog.dismiss();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the document only if one was loaded, printing and ignoring an IOException; the
        // builder is then told to cancel its work.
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
        // On load failure the opening dialog is dismissed, and the confirm button finishes without
        // setting a result.
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_failed), getString(R.string.toolbox_extract_error),
                v -> finish());
    }
    
    @Override
    public void onSuccess() {
        // Named from outputPath, the destination chosen in onSave, not from the source file.
        File file = new File(outputPath);
        View.OnClickListener listener = v -> {
            Intent intent = new Intent();
            // The caller receives RESULT_OK with an empty intent only after the user confirms.
            setResult(Activity.RESULT_OK, intent);
            finish();
        };
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_success),
                String.format(getString(R.string.toolbox_extract_success), file.getName()), listener);
    }
    
    @Override
    public void onFailure() {
        // Shows a failure dialog whose button finishes the activity without a result.
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_failed), getString(R.string
                        .toolbox_edit_failed),
                v -> finish());
    }
    
    @Override
    public void onCancel() {
        // Cancelling a progress dialog stops builder work and closes the screen.
        editor.cancelAll();
        finish();
    }
    
    private void showPasswordDialog() {
        // The current progress dialog is dismissed first and must exist, which holds after
        // loadDocument.
        progressDialog.dismiss();
        passwordDialog = PasswordDialog.create(this, this);
        passwordDialog.show();
    }
    
    private void showExtractProgress() {
        // The maximum is the selected span: 3 to 7 gives 4, matching the offset onProgress
        // applies.
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_extract_progress_title),
                false, pageRangeBar.getSelectedMaxValue() - pageRangeBar.getSelectedMinValue(), this);
        progressDialog.show();
    }
    
    private void startExtract() {
        DebugLog.log("FUCKFUCK", "performExtract: " + String.valueOf(pageRangeBar.getSelectedMinValue()) + " === " + String.valueOf(pageRangeBar.getAbsoluteMaxValue()));
        // Passes the selected first and last page; the builder already has the destination from
        // onSave, and the progress dialog is created right after this call.
        editor.extractPageRange(pageRangeBar.getSelectedMinValue(), pageRangeBar.getSelectedMaxValue());
        showExtractProgress();
    }
    
    private void showChooser() {
        // Passes the source path and ACTION_EXTRACT to SaveDialog; the chosen path comes back
        // through onSave.
        SaveDialog.open(ToolboxExtractActivity.this, ToolboxExtractActivity.this,
                filePath, ChooserActivity.ChooserAction.ACTION_EXTRACT);
    }
    
    private void updateProgress(int value) {
        // Writes to the current progressDialog, which is the extract dialog once startExtract has
        // run.
        progressDialog.setProgress(value);
    }
}
