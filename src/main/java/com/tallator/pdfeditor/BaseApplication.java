/*
 * Loads the app-wide preferences once, when the process starts and before any activity runs.
 */
package com.tallator.pdfeditor;

import android.app.Application;

import com.tallator.pdfeditor.config.AppPreferences;

public class BaseApplication extends Application {
    public BaseApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.INSTANCE.init(this);
    }
}
