/*
 * Drives the PDF reader end to end under Robolectric. Sample PDFs are written with PDFBox through
 * TestSupport. The reader is opened either by tapping a row on the home list or directly with a
 * read_pdf_path extra, and the assertions read the page counter, the page list and the drawn
 * bitmaps. Each test first clears the database singletons, grants storage access and drops the
 * current search result, so static state cannot carry over from an earlier test. Background
 * rendering and searching are awaited with waitFor, and work on the main thread is flushed with
 * idle.
 */
package com.tallator.pdfeditor;

import static com.tallator.pdfeditor.TestSupport.click;
import static com.tallator.pdfeditor.TestSupport.dialogView;
import static com.tallator.pdfeditor.TestSupport.findText;
import static com.tallator.pdfeditor.TestSupport.idle;
import static com.tallator.pdfeditor.TestSupport.latestDialog;
import static com.tallator.pdfeditor.TestSupport.pdf;
import static com.tallator.pdfeditor.TestSupport.storage;
import static com.tallator.pdfeditor.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.artifex.mupdf.viewer.adapter.PageAdapter;
import com.artifex.mupdf.viewer.core.DocumentCore;
import com.artifex.mupdf.viewer.ui.ReadPdfView;
import com.artifex.mupdf.viewer.search.SearchResult;
import com.artifex.mupdf.viewer.ui.PageListView;
import com.tallator.pdfeditor.activities.HomeActivity;
import com.tallator.pdfeditor.activities.PageListActivity;
import com.tallator.pdfeditor.activities.ReadPdfActivity;
import com.tallator.pdfeditor.adapter.PdfPrintAdapter;
import com.tallator.pdfeditor.bookmark.db.BookmarkDatabase;
import com.tallator.pdfeditor.ui.readPdf.LineProgressbar;
import com.tallator.pdfeditor.ui.home.database.RecentBookDatabase;
import com.tallator.pdfeditor.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Set by openFromHome and read again by the recent-book test, which has to hand the reader's
     * result back to this same home activity using the intent that started it.
     */
    private HomeActivity home;
    private Intent readerIntent;

    @Before
    public void setUp() {
        // Runs before any activity is built, so each database helper is created afresh for this
        // test's application.
        TestSupport.reset();
        TestSupport.grantStorage();
        // SearchResult keeps its current hit in a static; clearing it makes the search test's
        // waitFor wait for a fresh result instead of passing at once on an old one.
        SearchResult.setCurrent(null);
    }

    /** Taps the file on the home list and starts the reader that this asks for. */
    private ActivityController<ReadPdfActivity> openFromHome(String name) throws Exception {
        // The home list fills in asynchronously, so the row is awaited before it is tapped.
        // Robolectric only records the start-for-result, so the recorded intent is replayed into a
        // new ReadPdfActivity.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> findText(home, name) != null);
        click(home.findViewById(R.id.home_recycleview), name);
        readerIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<ReadPdfActivity> controller = Robolectric.buildActivity(ReadPdfActivity.class, readerIntent).setup();
        idle();
        return controller;
    }

    private static PageListView pages(Activity reader) {
        // The page list is the first child of the ReadPdfView; the cast fails if another kind of
        // view sits there.
        return (PageListView) ((android.view.ViewGroup) reader.findViewById(R.id.read_pdf_view)).getChildAt(0);
    }

    private static Bitmap drawnPage(PageListView pages, int index) {
        // Returns null while the page is not bound or its ImageView has no bitmap yet, which lets
        // waitFor poll until rendering has finished.
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(index);
        if (holder == null) return null;
        Drawable drawable = ((ImageView) ((android.view.ViewGroup) holder.itemView).getChildAt(0)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static String pageNumber(Activity reader) {
        return ((android.widget.TextView) reader.findViewById(R.id.read_pdf_page_number)).getText().toString();
    }

    /**
     * Builds a two-finger event centred at x 160, y 200 with the fingers spread pixels either side
     * of the centre; for example, spread 20 puts them at x 140 and x 180, 40 apart.
     */
    private static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device id 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void opensFromTheHomeListShowsPagesTurnsAndZooms() throws Exception {
        pdf("doc.pdf", 3);
        Activity reader = openFromHome("doc.pdf").get();
        final PageListView pages = pages(reader);
        // The first page is rendered in the background, so its bitmap is polled for before its
        // pixels are checked.
        waitFor(() -> drawnPage(pages, 0) != null);
        Bitmap page = drawnPage(pages, 0);
        assertTrue("the text is drawn", hasDarkPixel(page));
        assertEquals("1 / 3", pageNumber(reader));
        // With no read mode set, the test expects the paged layout, where pages run horizontally.
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) pages.getLayoutManager()).getOrientation());

        // Scrolling by one full list width moves to the next page, so the counter goes from 1 / 3
        // to 2 / 3.
        pages.scrollBy(pages.getWidth(), 0);
        idle();
        assertEquals("2 / 3", pageNumber(reader));

        // ACTION_POINTER_DOWN, with pointer index 1 shifted into the action, starts the pinch.
        // Spreads of 20, then 100, then 2000 widen the gap far beyond what the largest zoom
        // allows, so the scale is expected to stop at 4.
        pages.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
        pages.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        pages.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2000));
        assertTrue(pages.getScaleX() > 1f);
        assertEquals("zoom stops at the max scale", 4f, pages.getScaleX(), 0.01f);

        ReadPdfView view = reader.findViewById(R.id.read_pdf_view);
        DocumentCore first = view.getMuPDFCore();
        // Setting a new core must replace the page list rather than add a second one, and must
        // release the old core; its private document field is read back by reflection.
        view.setMuPDFCore(new DocumentCore(first.getPath(), reader));
        assertEquals("one page view", 1, view.getChildCount());
        assertNull("the first core is released", ReflectionHelpers.getField(first, "document"));
    }

    private static boolean hasDarkPixel(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                // Only the lowest byte, the blue channel in ARGB, is tested, and any value under
                // 100 counts as dark. Every second row and column is sampled to keep the scan
                // short.
                if ((bitmap.getPixel(x, y) & 0xff) < 100) return true;
            }
        }
        return false;
    }

    @Test
    public void continuousModeScrollsVerticallyFromTheFirstToTheLastPage() throws Exception {
        File file = pdf("doc.pdf", 8);
        try (PDDocument document = PDDocument.load(file)) {
            // Every page becomes 595 by 150 points, far wider than it is tall.
            for (PDPage page : document.getPages()) page.setMediaBox(new PDRectangle(595, 150));
            document.save(file);
        }
        // AppUtils keeps the read mode as shared state, and the reader reads it when it opens;
        // false selects continuous mode with a vertical list.
        AppUtils.setReadPdfMode(false);
        Activity reader = openFromHome("doc.pdf").get();
        PageListView pages = pages(reader);
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) pages.getLayoutManager()).getOrientation());
        assertEquals("1 / 8", pageNumber(reader));
        // The first page's right edge must sit 5 pixels inside the list, the margin that each page
        // keeps.
        assertEquals("a page keeps its margin", pages.getWidth() - 5, pages.findViewHolderForAdapterPosition(0).itemView.getRight());
        // A scroll of 100000 pixels goes far past the end of eight short pages; the list stops at
        // the last one, so the counter must read 8 / 8.
        pages.scrollBy(0, 100000);
        idle();
        assertEquals("8 / 8", pageNumber(reader));
    }

    /**
     * Opens the reader directly with the path in the read_pdf_path extra, which skips the home
     * list.
     */
    private static ActivityController<ReadPdfActivity> open(File file) {
        ActivityController<ReadPdfActivity> controller = Robolectric.buildActivity(ReadPdfActivity.class,
                new Intent().putExtra("read_pdf_path", file.getPath())).setup();
        idle();
        return controller;
    }

    @Test
    public void protectedFileAsksForItsPasswordAndBadFileCloses() throws Exception {
        File file = pdf("doc.pdf", 2);
        try (PDDocument document = PDDocument.load(file)) {
            // The same password serves as both owner and user password, so the file cannot be
            // loaded without pw.
            document.protect(new StandardProtectionPolicy("pw", "pw", new AccessPermission()));
            document.save(file);
        }
        Activity reader = open(file).get();
        View prompt = dialogView();
        assertNotNull(findText(prompt, "Enter the password of this file"));
        ((EditText) prompt.findViewById(R.id.dialog_password_input)).setText("wrong");
        prompt.findViewById(R.id.dialog_password_confirm).performClick();
        assertEquals(View.VISIBLE, findText(prompt, "Invalid password").getVisibility());
        ((EditText) prompt.findViewById(R.id.dialog_password_input)).setText("pw");
        prompt.findViewById(R.id.dialog_password_confirm).performClick();
        final PageListView pages = pages(reader);
        waitFor(() -> drawnPage(pages, 0) != null);

        // A second reader on the same file shows the prompt again, and cancelling it must finish
        // that activity.
        Activity cancelled = open(file).get();
        dialogView().findViewById(R.id.dialog_password_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        File bad = new File(storage(), "bad.pdf");
        Files.write(bad.toPath(), "not a pdf".getBytes());
        // Bytes that are not a PDF make the reader finish at once and report the failure in a
        // toast.
        assertTrue(open(bad).get().isFinishing());
        assertEquals("Can not open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchShowsTheHitsPageByPageAndSaysWhenNotFound() throws Exception {
        // The pages read Page 1 apple, Page 2 pear, Page 3 apple and Page 4 plum, so the hits are
        // on zero-based pages 0 and 2.
        File file = pdf("doc.pdf", 4, "apple", "pear", "apple", "plum");
        Activity reader = open(file).get();
        shadowOf(reader).clickMenuItem(R.id.menu_read_pdf_search);
        View search = reader.findViewById(R.id.read_pdf_search_view);
        EditText field = search.findViewById(R.id.search_view_edittext_search);
        // APPLE in capitals must still find the lower-case word, so the search is expected to
        // ignore case.
        field.setText("APPLE");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> SearchResult.getCurrent() != null);
        assertEquals(0, SearchResult.getCurrent().pageNumber);
        LineProgressbar bar = reader.findViewById(R.id.read_pdf_search_progress);
        // The bar is full once the search has gone through the document.
        assertEquals(100, bar.getProgress());
        final java.util.List<Integer> colors = new java.util.ArrayList<>();
        // This Canvas subclass records the colour of every drawRect. The last rectangle must use
        // the reached colour, which means the filled part is painted over the track.
        bar.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        assertEquals("the reached part is drawn over the track", bar.getReachedBarColor(), (int) colors.get(colors.size() - 1));
        // Page 1 holds apple once, so there is exactly one box.
        assertEquals(1, SearchResult.getCurrent().searchBoxes.length);
        search.findViewById(R.id.search_view_image_search_next).performClick();
        // Next jumps from the hit on page 0 to the hit on page 2; the counter counts from one, so
        // it shows 3 / 4.
        waitFor(() -> SearchResult.getCurrent().pageNumber == 2);
        assertEquals("3 / 4", pageNumber(reader));
        search.findViewById(R.id.search_view_image_search_back).performClick();
        waitFor(() -> SearchResult.getCurrent().pageNumber == 0);

        field.setText("kiwi");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // kiwi is on no page, so the search ends with a toast rather than a result.
        waitFor(() -> "Text not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void outlineListsTheChaptersAndATapShowsThePage() throws Exception {
        File file = pdf("doc.pdf", 3);
        // Adds three top-level outline entries, each a fit destination on pages 1, 2 and 3 in
        // turn.
        try (PDDocument document = PDDocument.load(file)) {
            PDDocumentOutline outline = new PDDocumentOutline();
            String[] titles = {"Intro", "Middle", "End"};
            for (int i = 0; i < 3; i++) {
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(titles[i]);
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(document.getPage(i));
                item.setDestination(destination);
                outline.addLast(item);
            }
            document.getDocumentCatalog().setDocumentOutline(outline);
            document.save(file);
        }
        Activity reader = open(file).get();
        shadowOf(reader).clickMenuItem(R.id.menu_read_pdf_outline);
        idle();
        View list = reader.findViewById(R.id.read_pdf_outline_list);
        assertNotNull(findText(list, "Intro"));
        click(list, "End");
        // Tapping End jumps to the third page and hides the outline list.
        assertEquals("3 / 3", pageNumber(reader));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void bookmarkAndPageListTakeTheReaderToAPage() throws Exception {
        File file = pdf("doc.pdf", 3);
        Activity reader = open(file).get();
        // The bookmark takes the page now displayed, index 1, and is stored under the file's path.
        pages(reader).setDisplayedViewIndex(1);
        shadowOf(reader).clickMenuItem(R.id.menu_read_pdf_bookmark);
        assertEquals(1, BookmarkDatabase.getInstance(reader).getBookmarks(file.getPath()).size());

        shadowOf(reader).clickMenuItem(R.id.menu_read_pdf_pages);
        // The page list is started for result; the test builds it from the recorded intent.
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        final PageListActivity list = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
        idle();
        final RecyclerView thumbnails = list.findViewById(R.id.thumbnail_recycleview);
        assertEquals(3, thumbnails.getAdapter().getItemCount());
        // The third thumbnail is rendered in the background, and its drawable becomes a
        // BitmapDrawable when it is done.
        waitFor(() -> ((ImageView) thumbnails.getChildAt(2).findViewById(R.id.preview_imgage_thumbnail)).getDrawable() instanceof BitmapDrawable);
        ((ViewPager) list.findViewById(R.id.page_list_pager)).setCurrentItem(1);
        idle();
        RecyclerView bookmarks = list.findViewById(R.id.bookmark_recycleview);
        assertEquals(1, bookmarks.getAdapter().getItemCount());
        // Tapping thumbnail 3 finishes the page list. Its result code and intent are then passed
        // to the reader by hand, after which the reader shows the third page.
        click(thumbnails, "3");
        assertTrue(list.isFinishing());
        shadowOf(reader).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals("3 / 3", pageNumber(reader));
    }

    @Test
    public void toolSheetSwitchesModeAndBrightnessAndKeepsThem() throws Exception {
        Activity reader = open(pdf("doc.pdf", 2)).get();
        shadowOf(reader).clickMenuItem(R.id.menu_read_pdf_tools);
        View sheet = dialogView();
        // The continuous entry turns the saved mode off and switches the page list to vertical
        // straight away.
        sheet.findViewById(R.id.tool_bottom_sheet_linear_read_continuous).performClick();
        assertFalse(AppUtils.isReadPdfMode());
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) pages(reader).getLayoutManager()).getOrientation());
        ((android.widget.Switch) sheet.findViewById(R.id.tool_bottom_sheet_switch_brightness)).setChecked(false);
        ((SeekBar) sheet.findViewById(R.id.tool_bottom_sheet_seekbar_brightness)).setProgress(85);
        WindowManager.LayoutParams params = reader.getWindow().getAttributes();
        assertEquals(0.85f, params.screenBrightness, 0.001f);
        assertFalse(AppUtils.isAutoBrightness());
        assertEquals(216, AppUtils.getBrightness(reader));
        // A new reader applies the saved brightness to its own window.
        Activity next = open(pdf("doc.pdf", 2)).get();
        assertEquals("the chosen brightness comes back", 0.85f, next.getWindow().getAttributes().screenBrightness, 0.001f);

        // With auto on, the window follows the system setting on a 0-255 scale: 102 / 255 = 0.4.
        Settings.System.putInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        ((android.widget.Switch) sheet.findViewById(R.id.tool_bottom_sheet_switch_brightness)).setChecked(true);
        assertEquals("auto follows the system's 0-255 brightness", 0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** Keeps what is handed to the print service, which Robolectric lacks. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so the test can read the adapter after the menu click; the shadowed print returns
         * no PrintJob.
         */
        static PrintDocumentAdapter printed;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            printed = adapter;
            return null;
        }
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printHandsTheFileToThePrintAdapter() throws Exception {
        File file = pdf("doc.pdf", 2);
        Activity reader = open(file).get();
        // The reader must share the application's base context, so that the PrintManager it looks
        // up is the shadowed one that records the adapter.
        assertSame("system services see the host's own base", RuntimeEnvironment.getApplication().getBaseContext(), reader.getBaseContext());
        shadowOf(reader).clickMenuItem(R.id.menu_read_pdf_print);
        PdfPrintAdapter adapter = (PdfPrintAdapter) RecordingPrintManager.printed;
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // onLayout is called directly, with no old attributes. The callback captures the document
        // info, whose name must be the file name without .pdf.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo result, boolean changed) {
                info[0] = result;
            }
        }, null);
        assertEquals("doc", info[0].getName());
        File out = new File(storage(), "printed.pdf");
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE)) {
            // The write callback overrides nothing. The bytes are compared afterwards, so the
            // adapter must copy the source file unchanged for all pages.
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            });
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void readingRecordsTheRecentBookAndTheHomeListShowsItFirstWithThumbnails() throws Exception {
        pdf("alpha.pdf", 1);
        pdf("doc.pdf", 3);
        ActivityController<ReadPdfActivity> reader = openFromHome("doc.pdf");
        pages(reader.get()).setDisplayedViewIndex(1);
        // The reader is moved to page index 1 and then destroyed, so the book is recorded as
        // recent with that position.
        reader.pause().stop().destroy();
        // The reader's result is handed back to home by hand; after that, the list is expected to
        // show doc.pdf with (2/3).
        shadowOf(home).receiveResult(readerIntent, Activity.RESULT_CANCELED, null);
        waitFor(() -> findText(home, " (2/3)") != null);
        final RecyclerView list = home.findViewById(R.id.home_recycleview);
        View first = TestSupport.row(list, "doc.pdf");
        // The recently read book must be listed above alpha.pdf, even though alpha.pdf comes first
        // alphabetically.
        assertTrue(list.getChildAdapterPosition(first) < list.getChildAdapterPosition(TestSupport.row(list, "alpha.pdf")));
        final ImageView thumbnail = first.findViewById(R.id.item_complex_img_pdf);
        // The thumbnail renders in the background; dark pixels in its bitmap show that the page
        // text was drawn.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable && hasDarkPixel(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));
    }
}
