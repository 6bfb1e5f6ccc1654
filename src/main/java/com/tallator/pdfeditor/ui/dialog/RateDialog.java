/*
 * Shows a dialog without a title that has a later button and a rate button; either one closes it,
 * and rate first tries to open the store listing for this app's package.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.tallator.pdfeditor.R;

/**
 * Asks for a rating; "rate" opens the app's store page.
 */
public class RateDialog extends android.app.Dialog implements View.OnClickListener {

  public RateDialog(Context context, int themeResId) {
    super(context, themeResId);
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_rate);
    findViewById(R.id.dialog_rate_button_later).setOnClickListener(this);
    findViewById(R.id.dialog_rate_button_rate).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.dialog_rate_button_rate) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
      try {
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the dialog's context is not an
        // Activity.
        getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (ActivityNotFoundException e) {
        // No store app on the device: nothing to open.
      }
    }
    dismiss();
  }
}
