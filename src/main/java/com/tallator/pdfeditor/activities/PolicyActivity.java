package com.tallator.pdfeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.tallator.pdfeditor.R;

/**
 * Shows the terms and privacy text that ships with the app.
 */
public class PolicyActivity extends BaseActivity {

  public static void start(Context context) {
    context.startActivity(new Intent(context, PolicyActivity.class));
  }

  @Override protected int layoutId() {
    return R.layout.activity_policy;
  }

  @Override protected void bindViews() {
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(R.string.setting_term_privacy);
    }
  }

  @Override public boolean onSupportNavigateUp() {
    onBackPressed();
    return super.onSupportNavigateUp();
  }
}
