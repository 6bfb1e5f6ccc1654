/*
 * Adds or removes password protection on a PDF, chosen by the intent action ("lock" or otherwise
 * unlock) with the path under "security_path". Startup loads the file through PdfBuilder, and
 * documentListener acts on the outcome. It either shows the file's details, refuses the action (a
 * file that is already locked when locking, or opens without a password when unlocking), or, once
 * an unlock is pending, performs the unlock. Lock requires the two password fields to match and
 * calls lock; unlock treats the single field as the current password and reloads with it.
 * pendingPassword carries the typed password from the button press to these callbacks.
 * taskListener reports the final lock or unlock result.
 */
package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.util.FileUtils;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;
import com.tallator.pdfeditor.ui.dialog.ConfirmDialog;
import com.tallator.pdfeditor.ui.dialog.PasswordDialog;
import com.tallator.pdfeditor.ui.dialog.ProgressDialog;
import com.vincent.pdf.PdfBuilder;
import com.vincent.b.a.a.listener.DocumentCallback;
import com.vincent.b.a.a.listener.ProgressCallback;
import com.vincent.b.a.a.model.PageRotation;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.List;

/**
 * Only the progress dialog's cancel action is handled by the activity itself; document, task and
 * password events go to the listener fields.
 */
public class ToolboxSecurityActivity extends BaseActivity implements ProgressDialog.CancelCallback {

    private String path;
    private String password;
    /**
     * Set only by validateNewPassword or validateExistingPassword; an empty value in
     * onPasswordRequired marks the first open rather than a failed unlock attempt.
     */
    private String pendingPassword;
    /**
     * True only when the action equals "lock"; "unlock" or any other non-empty action means unlock
     * mode, and the flag stays false if the intent check fails.
     */
    private boolean isLockMode;
    /**
     * Set once the unlock button is pressed, so the next onDocumentLoaded unlocks the file instead
     * of only showing its details. Nothing here resets it, so retries after a wrong password keep
     * unlocking.
     */
    private boolean unlockPending;
    private PDDocument document;
    private PdfBuilder pdfTask;

    private PdfThumbnailPreview thumbnailPreview;
    private TextView titleView;
    private TextView pagesView;
    private TextView sizeView;

    private AppCompatButton confirmButton;
    private TextInputEditText passwordInput;
    private TextInputEditText confirmPasswordInput;

    private PasswordDialog passwordDialog;
    private ProgressDialog progressDialog;

    private PasswordDialog.PasswordCallback passwordDialogListener = new PasswordDialog.PasswordCallback() {
        @Override
        public void onCancel() {
            // Stores the dialog's text, if it is showing, before leaving.
            readPassword();
            finish();
        }

        @Override
        public void onPasswordEntered(String password) {
            // The invalid-password hint is hidden before the retry so it shows again only if this
            // attempt also fails.
            hidePasswordInvalid();
            readPassword();
            pdfTask.loadDocument(password, documentListener);
        }
    };

    private DocumentCallback documentListener = new DocumentCallback() {
        @Override
        public void onPagesReady(List<PageRotation> pages) {

        }

        @Override
        public void onPasswordRequired() {
            // A load that asks for a password while locking means the file is already protected,
            // so the action is refused and the activity ends.
            if (isLockMode) {
                progressDialog.dismiss();
                ConfirmDialog.showConfirm(ToolboxSecurityActivity.this, getString(R.string.toolbox_security_dialog_action_rejected),
                        getString(R.string.toolbox_security_dialog_already_locked), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            } else {
                progressDialog.dismiss();
                // In unlock mode a non-empty pendingPassword means the typed password was tried
                // and failed; an empty one means the first open of a protected file, which shows
                // details with one password field.
                if (!TextUtils.isEmpty(pendingPassword)) {
                    showPasswordInvalid();
                } else {
                    showDocumentInfo();
                    // Unlocking needs only the current password, so the confirm field's layout is
                    // hidden; document stays null here, so showDocumentInfo shows the cannot-load
                    // text for pages.
                    findViewById(R.id.sercurity_password_input_2_layout).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadFailed() {
            progressDialog.dismiss();
            // Any unreadable file ends the activity after the user confirms, whatever the mode.
            ConfirmDialog.showConfirm(ToolboxSecurityActivity.this, getString(R.string.toolbox_security_dialog_action_rejected),
                    getString(R.string.common_can_not_open_file), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }

        @Override
        public void onDocumentLoaded(PDDocument document, String documentPassword) {
            // Opened without a password while unlocking: nothing to unlock
            if (!isLockMode && documentPassword == null) {
                progressDialog.dismiss();
                ConfirmDialog.showConfirm(ToolboxSecurityActivity.this, getString(R.string.toolbox_security_dialog_action_rejected),
                        getString(R.string.toolbox_security_dialog_already_unlocked), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            } else {
                // The unlock path does not dismiss progressDialog; taskListener's onSuccess or
                // onFailure does that when the unlock finishes.
                if (unlockPending) {
                    // After a correct unlock password, it is kept and passed to setPassword
                    // before unlock writes the result.
                    password = pendingPassword;
                    pdfTask.setPassword(pendingPassword);
                    pdfTask.unlock();
                } else {
                    // Outside a pending unlock, the callback's second argument is kept as password
                    // and passed to setPassword. The document is kept for the page count.
                    password = documentPassword;
                    ToolboxSecurityActivity.this.document = document;
                    pdfTask.setPassword(password);
                    showDocumentInfo();
                }
            }
        }
    };

    private ProgressCallback taskListener = new ProgressCallback() {
        @Override
        public void onProgress(int value) {

        }

        @Override
        public void onSuccess() {
            progressDialog.dismiss();

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a thumbnail request with the disk and memory caches disabled for the
                    // changed file before returning.
                    Glide.with(getApplicationContext())
                            .load("thumbnail:" + path)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            };

            // Only the message differs by mode; both paths set RESULT_OK and finish when the user
            // taps.
            if (isLockMode) {
                ConfirmDialog.showConfirm(ToolboxSecurityActivity.this, getString(R.string.toolbox_success),
                        getString(R.string.toolbox_security_lock_success), listener);
            } else {
                ConfirmDialog.showConfirm(ToolboxSecurityActivity.this, getString(R.string.toolbox_success),
                        getString(R.string.toolbox_security_unlock_success), listener);
            }
        }

        @Override
        public void onFailure() {
            // The task's failure ends the activity after the user confirms, leaving no result set.
            progressDialog.dismiss();
            ConfirmDialog.showConfirm(ToolboxSecurityActivity.this, getString(R.string.common_error),
                    getString(R.string.toolbox_security_cannot_perform), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }


    };

    /**
     * All four launchers set the action that picks the mode and put the path under
     * "security_path"; the ForResult variants let the caller see the RESULT_OK from taskListener.
     */
    public static void launchLock(Activity activity, String path) {
        Intent intent = new Intent(activity, ToolboxSecurityActivity.class);
        intent.setAction("lock");
        intent.putExtra("security_path", path);
        activity.startActivity(intent);
    }

    public static void launchLockForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ToolboxSecurityActivity.class);
        intent.setAction("lock");
        intent.putExtra("security_path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchUnlock(Activity activity, String path) {
        Intent intent = new Intent(activity, ToolboxSecurityActivity.class);
        intent.setAction("unlock");
        intent.putExtra("security_path", path);
        activity.startActivity(intent);
    }

    public static void launchUnlockForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ToolboxSecurityActivity.class);
        intent.setAction("unlock");
        intent.putExtra("security_path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.sercurity_toolbar);
        setSupportActionBar(toolbar);
    }

    private void loadDocument() {
        Intent intent = getIntent();
        // The action and the path extra must both be present and non-empty before path and mode
        // are taken; otherwise both keep their defaults.
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()
                && intent.getStringExtra("security_path") != null
                && !intent.getStringExtra("security_path").isEmpty()) {
            path = intent.getStringExtra("security_path");
            isLockMode = intent.getAction().equals("lock");
            if (getSupportActionBar() != null) {
                // The toolbar title reflects the mode, which needs setupToolbar to have run first,
                // as setupContent does.
                getSupportActionBar().setTitle(getString((isLockMode) ? R.string.toolbox_security_lock_pdf : R.string.toolbox_security_unlock_pdf));
            }
        }

        pdfTask = new PdfBuilder(path, password);
        // Lock and unlock results arrive through taskListener, so it is registered before either
        // can start.
        pdfTask.setListener(taskListener);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button picks lock or unlock from the mode fixed at startup.
                if (isLockMode) {
                    lockDocument();
                } else {
                    unlockDocument();
                }
            }
        });

        // The outcome arrives in documentListener as onPasswordRequired, onDocumentLoaded or onLoadFailed.
        pdfTask.loadDocument(password, documentListener);

        progressDialog = ProgressDialog.create(ToolboxSecurityActivity.this,
                getString(R.string.toolbox_opening_document), getString(R.string.toolbox_opening_document_message),
                true, 0, this);
        progressDialog.show();
    }

    private void showDocumentInfo() {
        // The placeholder icon shows until Glide delivers the "thumbnail:"-prefixed model for the
        // path.
        Glide.with(getApplicationContext())
                .load("thumbnail:" + path)
                .apply(new RequestOptions().placeholder(R.drawable.commom_ic_pdf))
                .into(thumbnailPreview);

        titleView.setText(FileUtils.getFileNameWithoutExtension(path));
        sizeView.setText(FileUtils.formatFileSize(new File(path).length()));

        // A 3-page file shows chooser_file_page formatted with 3; 1 or 0 pages shows the
        // single-page string; no loaded document shows the cannot-load text.
        if (document != null) {
            pagesView.setText((document.getNumberOfPages() > 1)
                    ? String.format(getString(R.string.chooser_file_page), document.getNumberOfPages())
                    : getString(R.string.chooser_file_page_single));
        } else {
            pagesView.setText(getString(R.string.tool_can_not_load_page));
        }

        confirmButton.setVisibility(View.VISIBLE);
        findViewById(R.id.sercurity_content_group).setVisibility(View.VISIBLE);
        // Guarded because progressDialog may not be set when this runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void lockDocument() {
        // The hint is cleared first so a failed check shows it again and a passing one leaves it
        // hidden.
        hidePasswordInvalid();
        if (validateNewPassword()) {
            progressDialog = ProgressDialog.create(ToolboxSecurityActivity.this,
                    getString(R.string.toolbox_security_locking_document), getString(R.string.toolbox_opening_document_message),
                    true, 1, this);
            progressDialog.show();
            // Locks with the matched password; the result comes back through taskListener.
            pdfTask.lock(pendingPassword);
        } else {
            showPasswordInvalid();
        }
    }

    /**
     * unlockPending must be set before loadDocument so that a successful open makes onDocumentLoaded
     * unlock the file. A wrong password comes back through onPasswordRequired and shows the invalid
     * message.
     */
    private void unlockDocument() {
        hidePasswordInvalid();
        if (validateExistingPassword()) {
            progressDialog = ProgressDialog.create(ToolboxSecurityActivity.this,
                    getString(R.string.toolbox_security_unlocking_document), getString(R.string.toolbox_opening_document_message),
                    true, 1, this);
            progressDialog.show();
            unlockPending = true;
            pdfTask.loadDocument(pendingPassword, documentListener);
        } else {
            showPasswordInvalid();
        }
    }

    private boolean validateNewPassword() {
        // Both fields must be non-null and equal, and the confirm field's text becomes
        // pendingPassword.
        if (passwordInput.getText() != null && confirmPasswordInput.getText() != null) {
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();

            if (confirmPassword.equals(password)) {
                pendingPassword = confirmPassword;
                return true;
            }
        }
        return false;
    }

    private boolean validateExistingPassword() {
        // Any non-empty text is accepted; whether it is correct is only learned from the reload in
        // unlockDocument.
        if (!TextUtils.isEmpty(passwordInput.getText())) {
            pendingPassword = passwordInput.getText().toString();
            return true;
        } else {
            return false;
        }
    }

    private void showPasswordInvalid() {
        findViewById(R.id.security_password_invalid).setVisibility(View.VISIBLE);
    }

    private void hidePasswordInvalid() {
        findViewById(R.id.security_password_invalid).setVisibility(View.INVISIBLE);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_toolbox_security;
    }

    @Override
    protected void bindViews() {
        thumbnailPreview = findViewById(R.id.document_preview_image);
        titleView = findViewById(R.id.document_preview_title);
        pagesView = findViewById(R.id.document_preview_pages);
        sizeView = findViewById(R.id.document_preview_size);
        confirmButton = findViewById(R.id.sercurity_confirm_button);
        passwordInput = findViewById(R.id.sercurity_password_input);
        confirmPasswordInput = findViewById(R.id.sercurity_password_2_input);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setupToolbar();
        loadDocument();
    }

    @Override
    protected boolean shouldSetup() {
        return super.shouldSetup();
    }

    public void readPassword() {
        // Reads only while the dialog exists and is showing; otherwise password keeps its value.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            password = passwordDialog.getPassword();
            passwordDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Leaving by the home item sets no result, so a ForResult caller gets RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel() {
        // Triggered by a progress dialog's cancel action; stops the open, lock or unlock work
        // before closing the screen.
        pdfTask.cancelAll();
        finish();
    }
}
