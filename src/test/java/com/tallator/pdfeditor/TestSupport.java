/*
 * Shared helpers for the reader and tools tests: they write sample PDFs into external storage,
 * drop static singletons, advance the Robolectric main looper and find views by their text.
 * findText is the base of click and row, which climb from the matched TextView to its nearest
 * clickable ancestor or to its list row. waitFor and idle are the two ways the tests let queued
 * and background work finish.
 */
package com.tallator.pdfeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallator.pdfeditor.bookmark.db.BookmarkDatabase;
import com.tallator.pdfeditor.ui.home.database.RecentBookDatabase;
import com.tallator.pdfeditor.ui.home.database.SearchHistoryDatabase;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Sample PDFs under external storage, waiting for background work, and finding views. */
final class TestSupport {

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    static void grantStorage() {
        // Granted on the application itself, so every activity built afterwards sees both
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A PDF whose page i (1-based) reads "Page i" and then the given words. */
    static File pdf(String path, int pages, String... words) throws Exception {
        File file = new File(storage(), path);
        // Creates the folder first, so that paths such as a/one.pdf can be written.
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    // The text starts 72 points from the left and 700 points up on an A4 page, in
                    // 24-point Helvetica.
                    content.newLineAtOffset(72, 700);
                    // Page i reads Page i plus the i-th word; pages beyond the word list read just
                    // Page i, and words beyond the page count are ignored. For example, pdf(f, 3,
                    // "apple") gives Page 1 apple, Page 2 and Page 3.
                    content.showText("Page " + i + (words.length >= i ? " " + words[i - 1] : ""));
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** Forgets the process-wide database helpers, which would outlive the test's app. */
    static void reset() {
        // Each line sets one static field to null by its name; if the field is renamed,
        // ReflectionHelpers throws and every test fails in setUp.
        ReflectionHelpers.setStaticField(RecentBookDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(SearchHistoryDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(BookmarkDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(com.dropbox.core.android.AuthActivity.class, "result", null);
        ReflectionHelpers.setStaticField(com.vincent.cloud.dropbox.DropboxClient.class, "client", null);
    }

    /** Runs the main looper, its clock moving on, until the condition holds; background tasks run on their own. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of real time, separate from the looper's simulated clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round moves the main looper 50 ms on in simulated time and runs whatever has
            // come due before testing the condition. The 20 ms sleep gives background threads real
            // time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            // Fails the test once the deadline has passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void idle() {
        // Runs tasks posted with delays of up to 500 ms as well as the ones posted with no delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The first visible TextView under root whose text is (or, with prefix, starts with) text. */
    static TextView findText(View root, String text) {
        // Matching is by prefix, so findText(list, "a") would also match alpha.pdf. Only views
        // that are shown count, so hidden rows and collapsed panels are skipped.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the nearest clickable view that holds the text. */
    static void click(View root, String text) {
        View view = findText(root, text);
        // Climbs the parents until a view with a click listener is found; when there is none, view
        // ends as null.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Asserting, rather than letting the null fail later, reports which text could not be
        // clicked.
        assertTrue("nothing clickable shows " + text, view != null);
        view.performClick();
        idle();
    }

    /** The list's row that shows the text. */
    static View row(RecyclerView list, String text) {
        View row = findText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    static Dialog latestDialog() {
        // Idling first lets a dialog posted by the last click be created and shown before it is
        // fetched.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static View dialogView() {
        return latestDialog().getWindow().getDecorView();
    }
}
