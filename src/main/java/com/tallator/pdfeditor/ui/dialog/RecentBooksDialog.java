/*
 * Offers two values, 3 and 6, for the recent-book count. The current value comes from
 * AppUtils.getRecentBookCount. OK reports the checked number through onIndexSelected and
 * dismisses.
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
import com.tallator.pdfeditor.ui.home.listener.OnIndexSelectedListener;
import com.tallator.pdfeditor.util.AppUtils;

public class RecentBooksDialog extends Dialog implements View.OnClickListener {
  private RadioButton optionThreeButton;
  private RadioButton optionSixButton;
  private RadioGroup  group;
  private TextView    okView, cancelView;
  private int bookCount;

  private OnIndexSelectedListener listener;

  public RecentBooksDialog(Context context) {
    super(context);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_setting_number_recent_book);

    // The layout reuses radio ids named setting_language_english and setting_language_vietnamese.
    // Here the first stands for 3 and the second for 6.
    group = findViewById(R.id.setting_language_group);
    optionThreeButton = findViewById(R.id.setting_language_english);
    optionSixButton = findViewById(R.id.setting_language_vietnamese);
    cancelView = findViewById(R.id.setting_language_text_cancel);
    okView = findViewById(R.id.setting_language_text_ok);
    cancelView.setOnClickListener(this);
    okView.setOnClickListener(this);

    bookCount = AppUtils.getRecentBookCount();
    // Any stored count other than 3 or 6 leaves both buttons unchecked.
    if (bookCount == 3) {
      optionThreeButton.setChecked(true);
    } else if (bookCount == 6) {
      optionSixButton.setChecked(true);
    }
  }

  public void setListener(OnIndexSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    // Cancel dismisses without calling the listener, and a missing listener still lets OK dismiss.
    switch (v.getId()) {
      case R.id.setting_language_text_cancel:
        break;
      case R.id.setting_language_text_ok:
        // With no checked button, OK returns and the dialog stays open until one is picked.
        switch (group.getCheckedRadioButtonId()) {
          case R.id.setting_language_english:
            if (listener != null) listener.onIndexSelected(3);
            break;
          case R.id.setting_language_vietnamese:
            if (listener != null) listener.onIndexSelected(6);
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
