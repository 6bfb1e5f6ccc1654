/*
 * Gives every screen a shared startup: onCreate cannot be overridden, and content is set up only
 * when shouldSetup allows it, by inflating the layout from layoutId and then calling bindViews. It
 * also applies the configuration from AppUtils when the context is attached, and asks the runtime
 * for garbage collection on pause and on low memory.
 */
package com.tallator.pdfeditor.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tallator.pdfeditor.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int layoutId();

    protected abstract void bindViews();

    protected boolean shouldSetup() {
        return true;
    }

    /**
     * Every screen shows the language chosen in the settings. The base stays the host's own, so
     * system services such as printing see the activity.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applyOverrideConfiguration(AppUtils.languageConfiguration(base));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldSetup()) {
            setupContent(savedInstanceState);
        }
    }

    protected void setupContent(Bundle savedInstanceState) {
        // The layout must be inflated before bindViews, or its findViewById lookups would find no
        // views.
        setContentView(layoutId());
        bindViews();
    }

    public void doBack(View view) {
        onBackPressed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Runtime.getRuntime().gc();
    }
}
