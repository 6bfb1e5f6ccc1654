/*
 * Shows a title, a message and OK and Cancel buttons whose clicks go to a ConfirmListener. The
 * views are inflated in the constructor, so button visibility can be changed before show. Title
 * and message are only applied in onCreate, so set them before the first show. Neither button
 * dismisses the dialog, which is left to the listener.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

public class MessageDialog extends android.support.v7.app.AppCompatDialog implements View.OnClickListener {
  private AppCompatButton cancelButton, okButton;
  private TextView titleView, messageView;

  public interface ConfirmListener {
    void onConfirm();

    void onCancel();
  }

  private ConfirmListener listener;

  private String title, message;

  public MessageDialog(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    setContentView(R.layout.dialog_alert);
    titleView = findViewById(R.id.dialog_alert_title);
    messageView = findViewById(R.id.dialog_alert_message);
    okButton = findViewById(R.id.dialog_alert_button_ok);
    cancelButton = findViewById(R.id.dialog_alert_button_cancel);

    okButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
  }

  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  public void setTitleText(String title) {
    this.title = title;
  }

  /**
   * This acts on the view at once. INVISIBLE keeps the button's space, so the other button does
   * not move.
   */
  public void setOkButtonVisible(boolean visible) {
    okButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public void setMessageText(String message) {
    this.message = message;
  }

  public void setCancelButtonVisible(boolean visible) {
    cancelButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onClick(View v) {
    // With no listener set, both buttons do nothing, not even close the dialog.
    if (listener != null) {
      switch (v.getId()) {
        case R.id.dialog_alert_button_ok:
          listener.onConfirm();
          break;
        case R.id.dialog_alert_button_cancel:
          listener.onCancel();
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A null or empty title is removed with GONE. Otherwise the title is shown and set.
    if (title != null && !title.isEmpty()) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    } else {
      titleView.setVisibility(View.GONE);
    }

    // A null or empty message is removed with GONE, so the dialog shrinks to the title and
    // buttons.
    if (message != null && !message.isEmpty()) {
      messageView.setText(message);
    } else {
      messageView.setVisibility(View.GONE);
    }

    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }
}
