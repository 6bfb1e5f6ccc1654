/*
 * Shows an about screen: a toolbar with a back arrow and the app version written into a formatted
 * string. setupContent runs the toolbar and version steps after the base setup.
 */
package com.tallator.pdfeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

public class AboutActivity extends BaseActivity {


  private TextView versionText;

  /**
   * Launches the screen from any Context and passes no extras.
   */
  public static void start(Context context) {
    context.startActivity(new Intent(context, AboutActivity.class));
  }



  private void initToolbar() {
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.home_ic_back);
      getSupportActionBar().setTitle(R.string.setting_about);
    }
  }

  private void showVersion() {
    versionText = findViewById(R.id.about_text_version_code);
    // The version is a fixed literal placed into the setting_version_code format string; it is not
    // read from the installed package.
    versionText.setText(getString(R.string.setting_version_code, "1.0.2-armv7"));
  }

  @Override protected void bindViews() {}

  @Override protected void setupContent(Bundle savedInstanceState) {
    super.setupContent(savedInstanceState);
    initToolbar();
    showVersion();
  }

  /**
   * Sends the toolbar up arrow to the same handling as the back key.
   */
  @Override public boolean onSupportNavigateUp() {
    onBackPressed();
    return super.onSupportNavigateUp();
  }

  @Override protected int layoutId() {
    return R.layout.activity_about;
  }
}
