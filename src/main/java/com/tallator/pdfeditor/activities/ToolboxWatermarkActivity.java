/*
 * Adds a text or image watermark to a PDF. The path comes from the "watermark_path" extra and also
 * serves as the processor's destination. A PdfBuilder loads the file and reports through
 * DocumentCallback; the preview is then filled in and the first page's crop box is measured. The
 * buttons place an editor fragment in the content container: one editor is for text, the other for
 * an image taken from a bundled resource or a picked file. The fragment answers through
 * WatermarkCallback, which configures the processor and shows a progress dialog. onProgress feeds
 * that dialog until onSuccess or onFailure closes it.
 */
package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.watermark.AddImageWatermarkFragment;
import com.tallator.pdfeditor.watermark.WatermarkCallback;
import com.tallator.pdfeditor.watermark.WatermarkTextFragment;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;
import com.tallator.pdfeditor.ui.dialog.ConfirmDialog;
import com.tallator.pdfeditor.ui.dialog.PasswordDialog;
import com.tallator.pdfeditor.ui.dialog.ProgressDialog;
import com.tallator.pdfeditor.util.FileUtils;
import com.vincent.pdf.PdfBuilder;
import com.vincent.b.a.a.listener.DocumentCallback;
import com.vincent.b.a.a.listener.ProgressCallback;
import com.vincent.b.a.a.model.PageRotation;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.List;

/**
 * Acts as click listener, fragment callback and dialog and processor listener at once. All these
 * roles share processor, document and progressDialog.
 */
public class ToolboxWatermarkActivity extends BaseActivity
        implements View.OnClickListener,
        WatermarkCallback, PasswordDialog.PasswordCallback,
        ProgressDialog.CancelCallback, DocumentCallback, ProgressCallback {

    private PdfThumbnailPreview previewImage;
    private TextView titleText;
    private TextView pagesText;
    private TextView sizeText;
    private FrameLayout contentContainer;
    private View addTextButton;
    private View addSampleButton;
    private View addImageButton;
    /**
     * Taken in showDocumentInfo from the first page's crop box, rounded, together with pageHeight.
     * Both stay zero until a document has loaded, and they are handed to each editor fragment.
     */
    private int pageWidth;
    private int pageHeight;

    private PasswordDialog passwordDialog;
    private String documentPath;
    private PdfBuilder processor;
    private ProgressDialog progressDialog;
    private String password;
    /**
     * Taken in setupContent. Each editor method pops the previous entry before adding its own, so
     * the back stack holds at most one editor.
     */
    private FragmentManager fragmentManager;
    private PDDocument document;

    /**
     * Both launchers store the path under "watermark_path", the key openDocument reads.
     */
    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, ToolboxWatermarkActivity.class);
        intent.putExtra("watermark_path", path);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ToolboxWatermarkActivity.class);
        intent.putExtra("watermark_path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With isDemo the fragment uses the bundled resource and path is ignored; otherwise the
     * fragment loads the image at path. The toolbar title changes to match.
     */
    private void addImageWatermark(boolean isDemo, String path) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(isDemo ? R.string.toolbox_watermark_add_sample : R.string.toolbox_watermark_add_image));
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The previous editor is popped at once, so the replace below leaves a single back-stack
        // entry and one back press returns to the main content.
        fragmentManager.popBackStackImmediate();

        AddImageWatermarkFragment fragment;
        if (isDemo) {
            fragment = new AddImageWatermarkFragment()
                    .setCallback((WatermarkCallback) this)
                    .useResource();
        } else {
            fragment = new AddImageWatermarkFragment()
                    .setCallback((WatermarkCallback) this)
                    .fromFile(path);
        }

        // Passes the stored page dimensions and documentPath as the thumbnail key.
        fragment.setDocumentHeight(pageWidth);
        fragment.setDocumentWidth(pageHeight);
        fragment.setThumbnailKey(documentPath);

        ft.replace(contentContainer.getId(), fragment, "add_image_watermark");
        // Back then undoes the replace instead of closing the activity.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Accepts any image type through ACTION_GET_CONTENT, inside a chooser.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The picked image comes back in onActivityResult under request code 11223
        startActivityForResult(Intent.createChooser(intent, getString(R.string.toolbox_watermark_choose_image)), 11223);
    }

    @Override
    public void applyImageWatermark(Bitmap bitmap, int alpha, PdfBuilder.Alignment position, float rotation, float scale) {

        processor.cancelAll();
        processor.setOpacity(alpha);
        processor.setAlignment(position);
        processor.setRotation(rotation);
        processor.setScale(scale);
        processor.watermarkImage(bitmap);

        // The dialog's maximum is document.getNumberOfPages(), so document must already be loaded when a fragment
        // calls back.
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_watermark_adding_image), false, document.getNumberOfPages(), this);
        progressDialog.show();
    }

    @Override
    public void applyTextWatermark(String text, Typeface typeface, float size, int alpha, PdfBuilder.Alignment alignment, float rotation, int color) {
        // Same order as the image path, with typeface, text size and color set in place of scale.
        processor.cancelAll();
        processor.setTypeface(typeface);
        processor.setTextSize(size);
        processor.setOpacity(alpha);
        processor.setAlignment(alignment);
        processor.setRotation(rotation);
        processor.setTextColor(color);
        processor.watermarkText(text);

        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_watermark_adding_text), false, document.getNumberOfPages(), this);
        progressDialog.show();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.watermark_toolbar));
    }

    private void setupClicks() {
        addTextButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addSampleButton.setOnClickListener(this);
    }

    /**
     * The opening dialog is shown before loading starts. The PdfBuilder is built with the
     * still-null password field, and its destination is the source path, which is the file
     * onSuccess names.
     */
    private void openDocument() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("watermark_path") != null && !intent.getStringExtra("watermark_path").isEmpty()) {
            documentPath = intent.getStringExtra("watermark_path");
        }

        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_opening_document), getString(R.string.toolbox_opening_document_message), true, 0, this);
        progressDialog.show();

        processor = new PdfBuilder(documentPath, password);
        processor.loadDocument(password, this);
        processor.setListener(this);
        processor.setDestinationPath(documentPath);
    }

    /**
     * Everything here, dismissing the opening dialog included, happens only when document is
     * non-null.
     */
    private void showDocumentInfo() {
        if (document != null) {
            Glide.with(getApplicationContext()).load("thumbnail:" + documentPath).into(previewImage);
            titleText.setText(FileUtils.getFileNameWithoutExtension(documentPath));
            sizeText.setText(FileUtils.formatFileSize(new File(documentPath).length()));
            pagesText.setText(document.getNumberOfPages() > 1 ? String.format(getString(R.string.chooser_file_page), document.getNumberOfPages()) : getString(R.string.chooser_file_page_single));

            // Only the first page is measured; the sizes of other pages are not read.
            pageWidth = Math.round(document.getPage(0).getCropBox().getHeight());
            pageHeight = Math.round(document.getPage(0).getCropBox().getWidth());

            findViewById(R.id.watermark_content_group).setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    /**
     * Same single-entry back-stack steps as addImageWatermark, using the text editor fragment.
     */
    private void addTextWatermark() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.toolbox_watermark_add_text);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragmentManager.popBackStackImmediate();
        WatermarkTextFragment fragment = new WatermarkTextFragment().setCallback((WatermarkCallback) this);

        fragment.setDocumentRealHeight(pageWidth);
        fragment.setDocumentRealWidth(pageHeight);
        fragment.setThumbnailKey(documentPath);

        ft.replace(contentContainer.getId(), fragment, "add_text_watermark");
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showPasswordDialog() {
        // The opening dialog is closed so that only the prompt shows; onPasswordEntered opens a
        // new one.
        progressDialog.dismiss();
        passwordDialog = PasswordDialog.create(this, this);
        passwordDialog.show();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setupToolbar();
        setupClicks();
        openDocument();
    }

    @Override
    public void onPasswordEntered(String password) {
        // Loading restarts with the entered text. Dismissing afterwards copies that text into
        // password, which onDocumentLoaded then gives to the processor.
        processor.loadDocument(password, this);

        dismissPasswordDialog();

        // A fresh opening dialog replaces the one closed by showPasswordDialog. showDocumentInfo,
        // onLoadFailed or onCancel ends it.
        progressDialog = ProgressDialog.create(this, getString(R.string.toolbox_opening_document), getString(R.string.toolbox_opening_document_message), true, 0, this);
        progressDialog.show();
    }

    @Override
    public void onCancel() {
        // Cancelling any progress dialog, whether opening or applying, stops the processor and
        // closes the screen.
        processor.cancelAll();
        finish();
    }

    public void onPasswordCancelled() {
        // Without a password nothing can be loaded, so closing the prompt ends the screen.
        dismissPasswordDialog();
        finish();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_toolbox_watermark;
    }

    @Override
    protected void bindViews() {
        previewImage = findViewById(R.id.document_preview_image);
        titleText = findViewById(R.id.document_preview_title);
        pagesText = findViewById(R.id.document_preview_pages);
        sizeText = findViewById(R.id.document_preview_size);
        contentContainer = findViewById(R.id.watermark_content_container);
        addTextButton = findViewById(R.id.watermark_add_text_button);
        addSampleButton = findViewById(R.id.watermark_add_sample_button);
        addImageButton = findViewById(R.id.watermark_add_image_button);
    }

    @Override
    protected boolean shouldSetup() {
        return super.shouldSetup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for 11223 that carry a data Uri are handled, so a pick that returns no data
        // is ignored. A path that resolves empty shows a toast instead of opening the editor.
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 11223 && intent != null && intent.getData() != null) {
            if (FileUtils.getFilePath(this, intent.getData()).isEmpty()) {
                Toast.makeText(this, "Cannot open image", Toast.LENGTH_SHORT).show();
            } else {
                addImageWatermark(false, FileUtils.getFilePath(this, intent.getData()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The toolbar title goes back to the main title only once fragmentManager.getFragments() is empty
        // after going back.
        if (fragmentManager.getFragments().size() == 0 && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.toolbox_watermark_title);
        }
    }

    @Override
    public void onClick(View v) {
        // The image button only opens the picker, and its editor opens later from
        // onActivityResult. The sample button opens the editor at once with the bundled image.
        switch (v.getId()) {
            case R.id.watermark_add_image_button:
                pickImage();
                break;

            case R.id.watermark_add_sample_button:
                addImageWatermark(true, null);
                break;

            case R.id.watermark_add_text_button:
                addTextWatermark();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDocumentLoaded(PDDocument doc, String documentPassword) {
        // The processor gets the password field, which dismissPasswordDialog filled from the
        // prompt; it is null when no prompt was shown.
        document = doc;
        processor.setPassword(password);
        showDocumentInfo();
    }

    @Override
    public void onProgress(int progress) {
        // Feeds whichever dialog progressDialog holds, which is the apply dialog once a watermark
        // has started.
        progressDialog.setProgress(progress);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then still returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the whole screen, even with an editor fragment open, instead of stepping
        // back one fragment.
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
        // Closes the opening dialog before the failure dialog; the failure dialog's button ends
        // the activity without a result.
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_failed), getString(R.string.toolbox_watermark_add_failed), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess() {
        // The message names the source file, which openDocument also set as the destination.
        File file = new File(documentPath);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // It is sent only from the success dialog's button.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };

        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_success), String.format(getString(R.string.toolbox_watermark_success_added), file.getName()), okListener);
    }

    @Override
    public void onPagesReady(List<PageRotation> list) {
    }

    @Override
    public void onFailure() {
        // The button ends the activity without setting a result.
        progressDialog.dismiss();
        ConfirmDialog.showConfirm(this, getString(R.string.toolbox_failed), getString(R.string.toolbox_watermark_add_failed), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the typed password before closing the dialog. It does nothing when no dialog exists or
     * it is already closed.
     */
    public void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            password = passwordDialog.getPassword();
            passwordDialog.dismiss();
        }
    }
}
