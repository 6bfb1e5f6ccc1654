/*
 * Reads, writes and removes String values in the app's default `SharedPreferences`, loaded lazily
 * from the stored `Context`. Each public method first calls `isPrefsInitialized`, which fills
 * `prefs` and `cachedPrefs` once. When no preferences could be obtained, reads return null and
 * writes do nothing.
 */
package com.vincent.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {

    private SharedPreferences prefs;
    private SharedPreferences cachedPrefs;
    private Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }

    // init Prefs value
    private void initPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            cachedPrefs = prefs;
        }
    }

    // check for Prefs value initialization
    private boolean isPrefsInitialized() {
        if (cachedPrefs == null) {
            initPrefs(context);
            if (cachedPrefs == null) return false;
        }
        return true;
    }

    // get saved String
    public String getValue(String key) {
        if (!isPrefsInitialized()) return null;

        return cachedPrefs.getString(key, null);
    }

    // set or save String
    public void putValue(String key, String value) {
        if (!isPrefsInitialized()) return;

        // `apply` commits to memory at once and writes to disk in the background, so a following
        // `getValue` already sees the new value.
        cachedPrefs.edit().putString(key, value).apply();
    }

    // remove key and value
    public void removeValue(String key) {
        if (!isPrefsInitialized()) return;

        cachedPrefs.edit().remove(key).apply();
    }

}
