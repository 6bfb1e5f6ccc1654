/*
 * Shows a modal password prompt and reports the result through PasswordCallback. The views are
 * inflated in the constructor, so getPassword and setMessageVisible work as soon as the dialog is
 * built. Confirm passes the typed text to the callback but leaves the dialog open. That lets the
 * caller either dismiss it or show the error message with setMessageVisible(true). Any edit to the
 * input hides that message again, and Cancel notifies the callback and then dismisses.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

public class PasswordDialog extends Dialog implements View.OnClickListener {
  private TextView titleView;
  private TextInputEditText passwordInput;
  private TextView messageView;
  private AppCompatButton cancelButton;
  private AppCompatButton confirmButton;
  private PasswordCallback listener;

  public PasswordDialog(Context context) {
    super(context);
    // Views are bound here, not in onCreate, so field access before show() sees real views.
    initViews(context);
  }

  public static PasswordDialog create(Context context, PasswordCallback listener) {
    PasswordDialog dialog = new PasswordDialog(context);
    dialog.setListener(listener);
    return dialog;
  }

  private void initViews(Context context) {
    // The window feature must be requested before setContentView, or Android throws when the
    // feature is added after content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_password);
    if (getWindow() != null) {
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    // Back key presses cannot close the dialog, so it only ends through the buttons or the caller.
    setCancelable(false);

    titleView = findViewById(R.id.dialog_password_title);
    passwordInput = findViewById(R.id.dialog_password_input);
    messageView = findViewById(R.id.dialog_password_message);
    cancelButton = findViewById(R.id.dialog_password_cancel);
    confirmButton = findViewById(R.id.dialog_password_confirm);

    bindListeners();
  }

  private void bindListeners() {
    confirmButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    passwordInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears a previously shown error message as soon as the user changes the text.
            if (messageView.getVisibility() == View.VISIBLE) {
              messageView.setVisibility(View.GONE);
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
  }

  public String getPassword() {
    // Returns an empty string when the field has no Editable.
    return passwordInput.getText() == null ? "" : passwordInput.getText().toString();
  }

  public void setListener(PasswordCallback listener) {
    this.listener = listener;
  }

  public void setMessageVisible(boolean visible) {
    messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The callback is notified before dismissal, so it runs while the dialog is still showing.
      case R.id.dialog_password_cancel:
        if (listener != null) {
          listener.onCancel();
        }
        dismiss();
        break;
      case R.id.dialog_password_confirm:
        // Confirm never dismisses the dialog itself; the callback decides whether to close it or
        // show the error message.
        if (listener != null && passwordInput.getText() != null) {
          listener.onPasswordEntered(passwordInput.getText().toString());
        }
        break;
      default:
        break;
    }
  }

  public interface PasswordCallback {
    void onPasswordEntered(String password);

    void onCancel();
  }
}
