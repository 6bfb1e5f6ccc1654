/*
 * Shows a title, a message and one confirm button, and cannot be closed by back press or an
 * outside touch. The setters store values in fields that onCreate copies into the views once, so
 * call them before the dialog is first shown. showConfirm does this and also finishes the given
 * activity whenever the dialog is dismissed.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

public class ConfirmDialog extends Dialog {
  /**
   * Empty defaults leave the text views blank when a setter is skipped.
   */
  private String titleText = "", messageText = "";
  private View.OnClickListener confirmListener;

  public ConfirmDialog(Context context) {
    super(context);
  }

  public static void showConfirm(final Activity activity, String title, String message,
                                 View.OnClickListener listener) {
    ConfirmDialog confirmDialog = new ConfirmDialog(activity);
    confirmDialog.setTitleText(title);
    confirmDialog.setConfirmListener(listener);
    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // finish current activity anyway after this dialog dismissed.
        activity.finish();
      }
    });
    confirmDialog.setMessageText(message);
    confirmDialog.show();
  }

  /**
   * Wraps the caller's listener so that dismiss always runs after it. With null, the button only
   * dismisses. Through showConfirm, that dismissal then finishes the activity.
   */
  public void setConfirmListener(final View.OnClickListener listener) {
    if (listener == null) {
      confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      };
    } else {
      confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onClick(v);
          dismiss();
        }
      };
    }
  }

  public void setTitleText(String title) {
    this.titleText = title;
  }

  public void setMessageText(String message) {
    this.messageText = message;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With cancelable off, the confirm button or a dismiss call from code are the only ways to
    // close the dialog.
    setCancelable(false);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_confirm);

    if (getWindow() != null) {
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    TextView titleView = findViewById(R.id.dialog_confirm_title);
    TextView messageView = findViewById(R.id.dialog_confirm_message);
    AppCompatButton confirmButton = findViewById(R.id.dialog_confirm_button);

    // These values are read here once, so later setter calls do not change a dialog that was
    // already created.
    titleView.setText(titleText);
    messageView.setText(messageText);
    confirmButton.setOnClickListener(confirmListener);
  }
}
