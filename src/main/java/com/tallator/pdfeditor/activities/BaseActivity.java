package com.tallator.pdfeditor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base for screens that inflate layoutId() and bind views before anything else runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int layoutId();

    protected abstract void bindViews();

    protected boolean shouldSetup() {
        return true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldSetup()) {
            setupContent(savedInstanceState);
        }
    }

    protected void setupContent(Bundle savedInstanceState) {
        setContentView(layoutId());
        bindViews();
    }

    /**
     * The (View) signature lets layouts wire this as an android:onClick handler.
     */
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
