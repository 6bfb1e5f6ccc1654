/*
 * Reads and writes the app's settings in the SharedPreferences held by AppPreferences. Each getter
 * has a fixed default and each setter saves through apply. It also adds helpers for locale,
 * brightness, sizes, dates and network state. AppPreferences.INSTANCE.init must run before any
 * setting is read or written, because prefs() returns whatever get() holds.
 */
package com.tallator.pdfeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.widget.CircularProgressDrawable;

import com.tallator.pdfeditor.config.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App settings kept in AppPreferences, and small screen helpers.
 */
public class AppUtils {
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_RECENT_BOOK_COUNT = "recent_book_count";
    private static final String KEY_SIMPLE_LAYOUT = "simple_layout";
    private static final String KEY_READ_PDF_MODE = "read_pdf_mode";
    private static final String KEY_AUTO_BRIGHTNESS = "auto_brightness";
    private static final String KEY_BRIGHTNESS = "brightness";

    private static SharedPreferences prefs() {
        return AppPreferences.INSTANCE.get();
    }

    public static String getLanguage() {
        // Defaults to "en" until a language is saved.
        return prefs().getString(KEY_LANGUAGE, "en");
    }

    public static void setLanguage(String language) {
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * The configuration of the given context with the chosen language.
     */
    public static Configuration languageConfiguration(Context base) {
        // Copies the context's configuration so the base resources stay unchanged, then sets the
        // saved locale on the copy.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(getLanguage()));
        return configuration;
    }

    public static String getLanguageName() {
        // Only "vi" has its own name; every other code shows as English.
        return "vi".equals(getLanguage()) ? "Tiếng Việt" : "English";
    }

    public static int getRecentBookCount() {
        return prefs().getInt(KEY_RECENT_BOOK_COUNT, 3);
    }

    public static void setRecentBookCount(int count) {
        prefs().edit().putInt(KEY_RECENT_BOOK_COUNT, count).apply();
    }

    public static int getHistoryItemCount() {
        // The history size is fixed at 10 and is not stored.
        return 10;
    }

    public static boolean isSimpleLayout() {
        return prefs().getBoolean(KEY_SIMPLE_LAYOUT, false);
    }

    public static void setSimpleLayout(boolean simple) {
        prefs().edit().putBoolean(KEY_SIMPLE_LAYOUT, simple).apply();
    }

    /**
     * True for single page (horizontal) reading, false for continuous (vertical).
     */
    public static boolean isReadPdfMode() {
        // Defaults to true, single page, until a mode is saved.
        return prefs().getBoolean(KEY_READ_PDF_MODE, true);
    }

    public static void setReadPdfMode(boolean singlePage) {
        prefs().edit().putBoolean(KEY_READ_PDF_MODE, singlePage).apply();
    }

    public static boolean isAutoBrightness() {
        return prefs().getBoolean(KEY_AUTO_BRIGHTNESS, true);
    }

    public static void setAutoBrightness(boolean auto) {
        prefs().edit().putBoolean(KEY_AUTO_BRIGHTNESS, auto).apply();
    }

    /**
     * The reader's own brightness, 0 to 255; the system's until one is set.
     */
    public static int getBrightness(Context context) {
        // When no brightness is saved, the current system value is read on each call and returned.
        return prefs().getInt(KEY_BRIGHTNESS, getSystemBrightness(context));
    }

    public static void setBrightness(int brightness) {
        prefs().edit().putInt(KEY_BRIGHTNESS, brightness).apply();
    }

    public static int getSystemBrightness(Context context) {
        // Returns 128 when the system has no brightness setting.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    public static Drawable createProgressDrawable(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        // The stroke width and radius are in pixels, so the spinner's size changes with screen
        // density; it is returned already running.
        drawable.setStrokeWidth(5f);
        drawable.setCenterRadius(30f);
        drawable.start();
        return drawable;
    }

    public static int dpToPixels(Context context, int dp) {
        // Example: 8 dp at density 2.75 is round(22.0) = 22 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The number of columns of about itemWidthDp that fit across the screen.
     */
    public static int calcColumnCount(Context context, int itemWidthDp) {
        float widthDp = context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density;
        // Example: 1080 pixels at density 3 is 360 dp, and with 100 dp items that is 3 columns. A
        // screen narrower than one item still gets 1.
        return Math.max(1, (int) (widthDp / itemWidthDp));
    }

    public static String formatDateTitle(long time) {
        // Each call makes a new formatter, so no SimpleDateFormat is shared between threads; the
        // pattern puts the day first and uses 24-hour time.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
