/*
 * Shows a non-cancelable progress dialog, either with a spinning indicator or with a bar and a
 * percent label. The setters only store configuration in fields, and initViews copies those fields
 * to the views when onCreate runs on the first show. So max, title, message and mode must be set
 * before show(). setProgress works on the views directly and so is usable only after that point.
 * The cancel button notifies CancelCallback and then dismisses.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

public class ProgressDialog extends Dialog {
  private String title;
  private String message;
  private boolean indeterminate;
  private int max;
  private CancelCallback listener;
  private ProgressBar progressBar;
  private TextView thumbView;
  private TextView titleView;
  private TextView messageView;
  private AppCompatButton cancelButton;
  private LinearLayout circleContainer;
  private LinearLayout percentContainer;

  public ProgressDialog(Context context) {
    super(context);
  }

  /**
   * Builds a dialog with a message line; nothing is shown until the caller calls show().
   */
  public static ProgressDialog create(
      Context context,
      String title,
      String message,
      boolean indeterminate,
      int max,
      CancelCallback listener) {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMax(max);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setIndeterminate(indeterminate);
    dialog.setListener(listener);
    return dialog;
  }

  /**
   * Same as the other factory but without setMessage, so the message field stays null when
   * initViews applies it.
   */
  public static ProgressDialog create(
      Context context, String title, boolean indeterminate, int max, CancelCallback listener) {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMax(max);
    dialog.setTitle(title);
    dialog.setIndeterminate(indeterminate);
    dialog.setListener(listener);
    return dialog;
  }

  private void initViews() {
    this.circleContainer = findViewById(R.id.dialog_progress_circle_container);
    this.percentContainer = findViewById(R.id.dialog_progress_percent_container);
    this.progressBar = findViewById(R.id.dialog_progress_bar);
    this.thumbView = findViewById(R.id.dialog_progress_thumb);
    this.titleView = findViewById(R.id.dialog_progress_title);
    this.messageView = findViewById(R.id.dialog_progress_message);
    this.cancelButton = findViewById(R.id.dialog_progress_cancel_button);
    // The stored fields are applied only here, so setter calls made after the first show do not
    // update the views.
    progressBar.setMax(this.max);
    titleView.setText(this.title);
    messageView.setText(message);
    // The indeterminate mode shows only the circle container; otherwise only the percent container
    // with the bar and thumb is visible.
    if (indeterminate) {
      percentContainer.setVisibility(View.GONE);
      circleContainer.setVisibility(View.VISIBLE);
    } else {
      percentContainer.setVisibility(View.VISIBLE);
      circleContainer.setVisibility(View.GONE);
    }
    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (listener != null) {
              listener.onCancel();
            }
            dismiss();
          }
        });
  }

  // Moves the percent label so it sits centred over the current progress position.
  private void updateThumb() {
    // The label is centred over the bar position given by progress/max of the bar width; for
    // example, bar x=0, width 400, max 100, progress 25 and label width 40 give x = 0 + 100 - 20 =
    // 80 and the text "25" through the percent format.
    float x =
        progressBar.getX()
            + (1f * progressBar.getProgress() * progressBar.getWidth() / progressBar.getMax())
            - thumbView.getWidth() / 2f;
    thumbView.setX(x);
    thumbView.setText(
        String.format(
            getContext().getString(R.string.toolbox_thumb_progress_percent),
            Math.round((progressBar.getProgress() * 1f) / progressBar.getMax() * 100)));
  }

  public void setMax(int max) {
    this.max = max;
  }

  public void setListener(CancelCallback listener) {
    this.listener = listener;
  }

  /**
   * This overloads Dialog.setTitle(CharSequence); a String argument picks this one, which only
   * stores the value for initViews.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
  }

  /**
   * Requires initViews to have run, since progressBar is only assigned there; each call also
   * repositions and relabels the thumb.
   */
  public void setProgress(int progress) {
    progressBar.setProgress(progress);
    updateThumb();
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(false);
    setContentView(R.layout.dialog_progress);
    if (getWindow() != null) {
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    // Views are bound only after the content view is set, because findViewById searches that
    // layout.
    initViews();
  }

  public interface CancelCallback {
    void onCancel();
  }
}
