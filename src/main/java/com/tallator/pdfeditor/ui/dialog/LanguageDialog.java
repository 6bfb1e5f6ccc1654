/*
 * Lets the user pick between two languages. The constructor builds the UI and checks the button
 * matching AppUtils.getLanguage. OK reports the checked choice to the listener and then dismisses.
 * The listener gets a display name, not a language code.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.util.AppUtils;

public class LanguageDialog extends Dialog implements View.OnClickListener {
  private String      languageCode;
  private RadioButton englishButton;
  private RadioButton vietnameseButton;
  private RadioGroup  languageGroup;
  private TextView    okView, cancelView;

  public interface OnLanguageSelectedListener {
    void onLanguageSelected(String language);
  }

  private OnLanguageSelectedListener listener;

  public LanguageDialog(Context context) {
    super(context);
    // The title feature is removed before setContentView, because Android rejects feature requests
    // once content is set.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_setting_language);

    languageCode = AppUtils.getLanguage();

    languageGroup = findViewById(R.id.setting_language_group);
    englishButton = findViewById(R.id.setting_language_english);
    vietnameseButton = findViewById(R.id.setting_language_vietnamese);
    cancelView = findViewById(R.id.setting_language_text_cancel);
    okView = findViewById(R.id.setting_language_text_ok);
    cancelView.setOnClickListener(this);
    okView.setOnClickListener(this);

    // Only the code "en" checks English. Any other code checks the second button.
    if (languageCode.equals("en")) {
      englishButton.setChecked(true);
    } else {
      vietnameseButton.setChecked(true);
    }
  }

  public void setListener(OnLanguageSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Cancel dismisses without calling the listener. Clicks from other views return and keep the
      // dialog open.
      case R.id.setting_language_text_cancel:
        break;
      case R.id.setting_language_text_ok:
        // With no checked button, the dialog returns and stays open. A missing listener still lets
        // OK dismiss.
        switch (languageGroup.getCheckedRadioButtonId()) {
          case R.id.setting_language_english:
            if (listener != null) listener.onLanguageSelected("English");
            break;
          case R.id.setting_language_vietnamese:
            // The second button reports its name written with Unicode escapes.
            if (listener != null) listener.onLanguageSelected("Ti\u1ebfng Vi\u1ec7t");
            break;
          default:
            return;
        }
        break;
      default:
        return;
    }
    dismiss();
  }
}
