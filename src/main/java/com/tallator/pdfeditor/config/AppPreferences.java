package com.tallator.pdfeditor.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's SharedPreferences once the application has started, so that settings can be read
 * without a Context.
 */
public enum AppPreferences {
    INSTANCE;

    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public SharedPreferences get() {
        return prefs;
    }
}
