/*
 * Prompts for a line of text with OK and Cancel buttons. Views are inflated in the constructor,
 * clicks go to the InputListener, and the caller reads the value with getInputText. Neither button
 * dismisses the dialog, which is left to the listener. Title and initial text are stored and only
 * applied in onCreate, so set them before the first show.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

public class InputDialog extends android.support.v7.app.AppCompatDialog implements View.OnClickListener {
  private AppCompatButton cancelButton, okButton;
  private TextView titleView, messageView;
  private EditText inputField;

  public interface InputListener {
    void onConfirm();

    void onCancel();
  }

  private InputListener listener;

  private String title, initialText;

  public InputDialog(Context context) {
    super(context);
    // The views are built here rather than in onCreate, so getInputText and the listener work on
    // them before show.
    initViews();
  }

  private void initViews() {
    setContentView(R.layout.dialog_input);
    titleView = findViewById(R.id.dialog_input_title);
    inputField = findViewById(R.id.dialog_input_edittext);
    okButton = findViewById(R.id.dialog_input_button_ok);
    cancelButton = findViewById(R.id.dialog_input_button_cancel);
    messageView = findViewById(R.id.dialog_input_message);

    okButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    inputField.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      // Any edit hides the message view, and nothing here shows it again.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        messageView.setVisibility(View.GONE);
      }
      @Override public void afterTextChanged(Editable s) { }
    });
  }

  public String getInputText() {
    // Surrounding whitespace is dropped: "  a.pdf " returns "a.pdf", and blank input returns "".
    return inputField.getText().toString().trim();
  }

  public void setListener(InputListener listener) {
    this.listener = listener;
  }

  public void setTitleText(String title) {
    this.title = title;
  }

  public void setInitialText(String text) {
    this.initialText = text;
  }

  @Override
  public void onClick(View v) {
    // With no listener set, both buttons do nothing, not even close the dialog.
    if (listener != null) {
      switch (v.getId()) {
        case R.id.dialog_input_button_ok:
          listener.onConfirm();
          break;
        case R.id.dialog_input_button_cancel:
          listener.onCancel();
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A null or empty title removes the title view with GONE, so it takes no space.
    if (title != null && !title.isEmpty()) {
      titleView.setText(title);
    } else {
      titleView.setVisibility(View.GONE);
    }

    // A null initial text leaves whatever the field already holds.
    if (initialText != null) {
      inputField.setText(initialText);
    }

    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }
}
