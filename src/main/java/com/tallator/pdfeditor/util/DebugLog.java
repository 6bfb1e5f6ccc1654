/*
 * Sends debug messages, and errors with their throwable, to Logcat through android.util.Log under
 * the caller's tag.
 */
package com.tallator.pdfeditor.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
