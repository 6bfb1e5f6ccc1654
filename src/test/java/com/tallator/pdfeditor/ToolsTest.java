/*
 * Exercises the PDF tools (split, merge, edit, extract, lock, unlock, rotate and watermark)
 * through their screens under Robolectric on a tall 400x1400dp screen. A tool is reached either
 * from the home activity's overlay for one file, through useTool, or through the Tools tab and the
 * file chooser, through openChooser. In both cases the intent that was started is replayed into a
 * freshly built activity. Each test waits for the tool to load its document, fills in the inputs,
 * confirms the save and success dialogs, and then checks the output with PDFBox: page text with
 * whitespace removed, page sizes, encryption and the number of image XObjects.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallator.pdfeditor.activities.ChooserActivity;
import com.tallator.pdfeditor.activities.HomeActivity;
import com.tallator.pdfeditor.activities.ToolboxEditActivity;
import com.tallator.pdfeditor.activities.ToolboxMergeActivity;
import com.tallator.pdfeditor.activities.ToolboxRotateActivity;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.edit.EditAdapter;
import com.tallator.pdfeditor.merge.MergeAdapter;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ToolsTest {

    @Before
    public void setUp() {
        // Runs before any activity is built, so no database or cloud client singleton from an
        // earlier test stays in place.
        TestSupport.reset();
        TestSupport.grantStorage();
    }

    /** Waits until the tool has opened its document and shows the given view. */
    private static void waitShown(final Activity activity, final int id) throws Exception {
        // Ready means the view is visible and the latest dialog, such as a password prompt, is no
        // longer showing; latestDialog also idles the looper on each poll.
        waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE && !latestDialog().isShowing());
    }

    private HomeActivity home;

    /** "Use tool" on the file, then the tool's button: the tool's screen as it starts. */
    private Activity useTool(File file, String tool) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens the per-file overlay that lists the tools; the split test also reads the page
        // count on it.
        home.handleFileAction(new PdfFile(file.getPath()));
        idle();
        click(home.findViewById(R.id.home_overlay), tool);
        // getNextStartedActivity removes the intent from the queue. The target class is taken from
        // its component, so the same helper can build any tool.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /** The tool's button on the home Tools tab: the file chooser that it starts. */
    private ChooserActivity openChooser(String tool) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        idle();
        click(home.findViewById(R.id.tool_recycle_menu), tool);
        // The chooser is built from the intent that the tool button started.
        return Robolectric.buildActivity(ChooserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Confirms the success dialog; the tool then ends with RESULT_OK. */
    private void finishWithSuccess(Activity activity) throws Exception {
        // Waits for a showing dialog that has a confirm button, so that a dialog showing before
        // the result is not mistaken for the success dialog.
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.dialog_confirm_button) != null);
        latestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static String text(File file, String password) throws Exception {
        try (PDDocument document = PDDocument.load(file, password)) {
            // Removing all whitespace turns Page 1 one into Page1one, so order checks do not
            // depend on line breaks.
            return new PDFTextStripper().getText(document).replaceAll("\\s+", "");
        }
    }

    @Test
    public void splitsAtThePageIntoTheTwoNamedFiles() throws Exception {
        File source = pdf("doc.pdf", 4);
        Activity activity = useTool(source, "Split");
        assertNotNull("the tool card counts the pages", findText(home.findViewById(R.id.home_overlay), "4 pages"));
        waitShown(activity, R.id.split_confirm_button);
        assertNotNull(findText(activity, "4 pages"));
        activity.findViewById(R.id.split_confirm_button).performClick();
        // The save dialog is confirmed with its default name and folder.
        View save = dialogView();
        save.findViewById(R.id.dialog_button_save).performClick();
        finishWithSuccess(activity);
        // With the default split point, the first file gets pages 1 and 2 and the second gets
        // pages 3 and 4. The names append splitted1 and splitted2 to the source name, .pdf
        // included.
        assertEquals("Page1Page2", text(new File(storage(), "doc.pdf splitted1.pdf"), null));
        assertEquals("Page3Page4", text(new File(storage(), "doc.pdf splitted2.pdf"), null));

        // A one-page file cannot be cut in two, so saving ends in an error dialog instead of
        // success.
        Activity single = useTool(pdf("one.pdf", 1), "Split");
        waitShown(single, R.id.split_confirm_button);
        single.findViewById(R.id.split_confirm_button).performClick();
        dialogView().findViewById(R.id.dialog_button_save).performClick();
        waitFor(() -> findText(dialogView(), "Can not save this document") != null);
    }

    /**
     * Rewrites the file with both owner and user password set to password; callers rely only on
     * this side effect, because the document returned is already closed.
     */
    private static PDDocument encrypted(File file, String password) throws Exception {
        PDDocument document = PDDocument.load(file);
        document.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
        document.save(file);
        document.close();
        return document;
    }

    private static void enterPassword(String password) throws Exception {
        // The password dialog is awaited by its input field, because it appears only after loading
        // finds the file encrypted.
        waitFor(() -> latestDialog().findViewById(R.id.dialog_password_input) != null);
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.dialog_password_input)).setText(password);
        dialog.findViewById(R.id.dialog_password_confirm).performClick();
    }

    @Test
    public void chooserPicksFoldersAndFilesAndMergesInTheListedOrder() throws Exception {
        // Three files go in folder a and one in b. Each page reads Page 1 plus its word, which
        // later shows the merge order.
        pdf("a/one.pdf", 1, "one");
        pdf("a/two.pdf", 1, "two");
        pdf("a/three.pdf", 1, "three");
        pdf("b/four.pdf", 1, "four");
        final ChooserActivity chooser = openChooser("Merge");
        final View list = chooser.findViewById(R.id.choose_recycler_view);
        waitFor(() -> findText(list, "b") != null && findText(list, "a") != null);

        SearchView search = (SearchView) ((Toolbar) chooser.findViewById(R.id.choose_toolbar)).getMenu()
                .findItem(R.id.menu_choose_activity_search).getActionView();
        // Filtering on b must leave no shown text that starts with a, so folder a is hidden; an
        // empty query brings it back.
        search.setQuery("b", false);
        idle();
        assertNull(findText(list, "a"));
        search.setQuery("", false);
        idle();
        click(list, "a");
        // Opens folder a and ticks the three files; the counter shows how many are ticked.
        for (String name : new String[]{"one.pdf", "two.pdf", "three.pdf"}) click(list, name);
        TextView count = chooser.findViewById(R.id.chooser_selected_count_text);
        assertEquals("3", count.getText().toString());
        // Clearing unticks everything and hides the counter.
        chooser.findViewById(R.id.chooser_clear_button).performClick();
        idle();
        assertEquals(View.INVISIBLE, count.getVisibility());
        click(list, "one.pdf");
        chooser.findViewById(R.id.choose_confirm_button).performClick();
        idle();
        // With only one file ticked, confirming leaves the chooser open.
        assertFalse("one file is not enough to merge", chooser.isFinishing());
        for (String name : new String[]{"two.pdf", "three.pdf"}) click(list, name);
        chooser.findViewById(R.id.choose_confirm_button).performClick();
        idle();
        assertTrue(chooser.isFinishing());

        // The chooser starts the merge tool for result, and its intent is replayed here.
        Intent mergeIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        Activity merge = Robolectric.buildActivity(ToolboxMergeActivity.class, mergeIntent).setup().get();
        waitShown(merge, R.id.merge_confirm_button);
        RecyclerView rows = merge.findViewById(R.id.merge_recycler_view);
        final RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        final ImageView thumbnail = first.itemView.findViewById(R.id.merge_item_thumbnail);
        // Drawables loaded from the same resource share one ConstantState, so comparing against it
        // tells the row's placeholder from a real thumbnail.
        final Drawable.ConstantState placeholder = merge.getResources().getDrawable(R.drawable.test).getConstantState();
        waitFor(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getConstantState() != placeholder);
        // Binding row 0 again must keep the cached thumbnail rather than put the placeholder back.
        rows.getAdapter().onBindViewHolder(first, 0);
        assertNotSame("a cached thumbnail is kept on a new bind", placeholder, thumbnail.getDrawable().getConstantState());
        ((MergeAdapter) rows.getAdapter()).onItemMove(0, 1);
        ((MergeAdapter) rows.getAdapter()).onItemMove(1, 2);
        idle();
        // The delete button of the two.pdf row is clicked twice, yet only two.pdf may go, as the
        // merged text below shows.
        View delete = ((View) findText(rows, "two.pdf").getParent()).findViewById(R.id.merge_item_delete);
        delete.performClick();
        delete.performClick();
        idle();
        merge.findViewById(R.id.merge_confirm_button).performClick();
        dialogView().findViewById(R.id.dialog_button_save).performClick();
        finishWithSuccess(merge);
        // What is left merges as three followed by one, so the text reads Page1three then
        // Page1one.
        assertEquals("Page1threePage1one", text(new File(storage(), "Merged document.pdf"), null));
    }

    @Test
    public void chooserRescansAndClearsSoTickingStartsAgain() throws Exception {
        // Five one-page files in folder a.
        for (int i = 1; i <= 5; i++) pdf("a/f" + i + ".pdf", 1);
        final ChooserActivity chooser = openChooser("Merge");
        final View list = chooser.findViewById(R.id.choose_recycler_view);
        waitFor(() -> findText(list, "a") != null);
        TextView count = chooser.findViewById(R.id.chooser_selected_count_text);

        click(list, "a");
        for (int i = 1; i <= 5; i++) click(list, "f" + i + ".pdf");
        assertEquals("5", count.getText().toString());
        // Back leaves the folder listing with all five ticked, and the clear button there must
        // reset the ticks, so after reopening folder a one tick counts as 1.
        chooser.onBackPressed();
        idle();
        chooser.findViewById(R.id.chooser_clear_button).performClick();
        idle();
        click(list, "a");
        click(list, "f1.pdf");
        assertEquals("ticking starts again after clearing", "1", count.getText().toString());

        for (int i = 2; i <= 5; i++) click(list, "f" + i + ".pdf");
        final Object ticked = ((RecyclerView) list).getAdapter();
        // Calls the swipe layout's private mListener directly by reflection, doing what a
        // pull-to-refresh gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(chooser.findViewById(R.id.chooser_swipe_layout), "mListener").onRefresh();
        // A rescan installs a new adapter, so the test waits for a different adapter and for
        // f1.pdf to be listed again.
        waitFor(() -> ((RecyclerView) list).getAdapter() != ticked && findText(list, "f1.pdf") != null);
        click(list, "f1.pdf");
        assertEquals("ticking starts again after a rescan", "1", count.getText().toString());
    }

    @Test
    public void chooserStartsTheToolOnAFileAndClosesWhenItSucceeds() throws Exception {
        pdf("a/one.pdf", 1);
        final ChooserActivity chooser = openChooser("Rotate");
        final View list = chooser.findViewById(R.id.choose_recycler_view);
        waitFor(() -> findText(list, "a") != null);
        click(list, "a");
        click(list, "one.pdf");
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        // Picking a file with the Rotate tool starts ToolboxRotateActivity for result; 251 is the
        // request code the chooser is expected to use.
        assertEquals(ToolboxRotateActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(251, started.requestCode);
        // A RESULT_OK answer from the tool finishes the chooser as well.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void editsPagesOfAProtectedFile() throws Exception {
        File source = pdf("doc.pdf", 3);
        encrypted(source, "pw");
        // The edit tool is opened directly, with the path under the rotate_path extra.
        Activity activity = Robolectric.buildActivity(ToolboxEditActivity.class,
                new Intent().putExtra("rotate_path", source.getPath())).setup().get();
        enterPassword("pw");
        final RecyclerView rows = activity.findViewById(R.id.edit_recycler_view);
        // All three page rows must be bound before they are moved.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
        ((EditAdapter) rows.getAdapter()).onItemMove(0, 1);
        ((EditAdapter) rows.getAdapter()).onItemMove(1, 2);
        idle();
        RecyclerView.ViewHolder moved = rows.findViewHolderForAdapterPosition(0);
        rows.getAdapter().onBindViewHolder(moved, 0);
        // After rebinding, row 0 must show page 2.
        assertEquals("2", ((TextView) moved.itemView.findViewById(R.id.edit_item_page_num)).getText().toString());
        // The model field on the thumbnail's tag must end in ;1, the zero-based index of page 2.
        assertTrue("the thumbnail follows the page", ReflectionHelpers.<Object>getField(
                moved.itemView.findViewById(R.id.edit_item_thumbnail).getTag(), "model").toString().endsWith(";1"));
        // Rotates page 2 in row 0 and deletes page 3 in row 1, which leaves pages 2 then 1.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_item_rotate).performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit_item_delete).performClick();
        idle();
        activity.findViewById(R.id.edit_confirm_button).performClick();
        finishWithSuccess(activity);
        // The edited pages replace the source file, which still opens only with its password.
        try (PDDocument result = PDDocument.load(source, "pw")) {
            assertEquals(2, result.getNumberOfPages());
            // The rotated A4 page is expected to have a media box that is wider than it is tall.
            assertTrue("rotated page lies down", result.getPage(0).getMediaBox().getWidth() > result.getPage(0).getMediaBox().getHeight());
        }
        assertEquals("Page2Page1", text(source, "pw"));
    }

    @Test
    public void extractsThePageRange() throws Exception {
        File source = pdf("doc.pdf", 5);
        Activity activity = useTool(source, "Extract");
        waitShown(activity, R.id.extract_confirm_button);
        ((EditText) activity.findViewById(R.id.extract_start_page)).setText("2");
        ((EditText) activity.findViewById(R.id.extract_end_page)).setText("4");
        activity.findViewById(R.id.extract_confirm_button).performClick();
        // The target folder must exist before the folder dialog can list it.
        new File(storage(), "out").mkdirs();
        View save = dialogView();
        save.findViewById(R.id.dialog_save_button_choose).performClick();
        View folders = dialogView();
        // Confirming with no folder picked keeps the dialog open and shows a notice.
        folders.findViewById(R.id.dialog_choose_folder_confirm).performClick();
        idle();
        assertTrue("no choice keeps the dialog open", latestDialog().isShowing());
        assertNotNull(findText(folders.getRootView(), "No folder selected"));
        // Picks the storage root and then the out folder inside it.
        click(folders, "Phone storage");
        click(folders, "out");
        folders.findViewById(R.id.dialog_choose_folder_confirm).performClick();
        idle();
        save.findViewById(R.id.dialog_button_save).performClick();
        finishWithSuccess(activity);
        assertEquals("Page2Page3Page4", text(new File(storage(), "out/doc.pdf extracted.pdf"), null));
        // A copy in the storage root makes the next default save clash with an existing name.
        Files.copy(new File(storage(), "out/doc.pdf extracted.pdf").toPath(), new File(storage(), "doc.pdf extracted.pdf").toPath());

        Activity again = useTool(source, "Extract");
        waitShown(again, R.id.extract_confirm_button);
        ((EditText) again.findViewById(R.id.extract_end_page)).setText("1");
        again.findViewById(R.id.extract_confirm_button).performClick();
        dialogView().findViewById(R.id.dialog_button_save).performClick();
        AlertDialog overwrite = (AlertDialog) latestDialog();
        assertNotNull(findText(overwrite.getWindow().getDecorView(), "doc.pdf extracted.pdf already exists"));
        // The positive button overwrites the existing file.
        overwrite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishWithSuccess(again);
        assertEquals("Page1", text(new File(storage(), "doc.pdf extracted.pdf"), null));
    }

    @Test
    public void locksWithTwoEqualPasswordsAndRefusesALockedFile() throws Exception {
        File source = pdf("doc.pdf", 1);
        Activity activity = useTool(source, "Lock");
        waitShown(activity, R.id.sercurity_confirm_button);
        ((EditText) activity.findViewById(R.id.sercurity_password_input)).setText("secret");
        ((EditText) activity.findViewById(R.id.sercurity_password_2_input)).setText("other");
        activity.findViewById(R.id.sercurity_confirm_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.security_password_invalid).getVisibility());
        ((EditText) activity.findViewById(R.id.sercurity_password_2_input)).setText("secret");
        activity.findViewById(R.id.sercurity_confirm_button).performClick();
        finishWithSuccess(activity);
        try (PDDocument locked = PDDocument.load(source, "secret")) {
            assertTrue(locked.isEncrypted());
        }

        // A file that is already encrypted is refused with a dialog, and its confirm button closes
        // the tool.
        Activity again = useTool(source, "Lock");
        waitFor(() -> findText(dialogView(), "This document is already locked") != null);
        latestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void unlocksWithTheRightPasswordOnly() throws Exception {
        File source = pdf("doc.pdf", 1);
        encrypted(source, "secret");
        Activity activity = useTool(source, "Unlock");
        waitShown(activity, R.id.sercurity_confirm_button);
        EditText input = activity.findViewById(R.id.sercurity_password_input);
        // The wrong password is checked in the background, so the error line is awaited rather
        // than read at once.
        input.setText("wrong");
        activity.findViewById(R.id.sercurity_confirm_button).performClick();
        waitFor(() -> activity.findViewById(R.id.security_password_invalid).getVisibility() == View.VISIBLE);
        input.setText("secret");
        activity.findViewById(R.id.sercurity_confirm_button).performClick();
        finishWithSuccess(activity);
        try (PDDocument open = PDDocument.load(source)) {
            assertFalse(open.isEncrypted());
        }

        Activity again = useTool(source, "Unlock");
        // A file that is not encrypted is refused.
        waitFor(() -> findText(dialogView(), "This document is not locked") != null);
    }

    @Test
    public void rotatesEveryPageOfAProtectedFile() throws Exception {
        File source = pdf("doc.pdf", 2);
        encrypted(source, "pw");
        Activity activity = useTool(source, "Rotate");
        enterPassword("pw");
        waitShown(activity, R.id.rotate_confirm_button);
        // rotate_90 turns every page, so the A4 width and height swap, allowing half a point of
        // difference.
        activity.findViewById(R.id.rotate_90).performClick();
        activity.findViewById(R.id.rotate_confirm_button).performClick();
        finishWithSuccess(activity);
        assertStillProtected(source);
        try (PDDocument result = PDDocument.load(source, "pw")) {
            for (PDPage page : result.getPages()) {
                assertEquals(PDRectangle.A4.getHeight(), page.getMediaBox().getWidth(), 0.5f);
                assertEquals(PDRectangle.A4.getWidth(), page.getMediaBox().getHeight(), 0.5f);
            }
        }
    }

    private static void assertStillProtected(File file) throws Exception {
        try {
            // Loading without the password must throw InvalidPasswordException; any other
            // exception makes the test error out.
            PDDocument.load(file).close();
            fail("opens without its password");
        } catch (InvalidPasswordException expected) {
        }
    }

    /**
     * Counts the image XObjects in each page's resources across the document; a stamped watermark
     * shows up as one image per page.
     */
    private static int stamps(File file, String password) throws Exception {
        int count = 0;
        try (PDDocument document = PDDocument.load(file, password)) {
            for (PDPage page : document.getPages()) {
                for (COSName name : page.getResources().getXObjectNames()) {
                    if (page.getResources().getXObject(name) instanceof PDImageXObject) count++;
                }
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampsTextOnEveryPageOfAProtectedFile() throws Exception {
        File source = pdf("doc.pdf", 2);
        encrypted(source, "pw");
        Activity activity = useTool(source, "Watermark");
        enterPassword("pw");
        waitShown(activity, R.id.watermark_content_group);
        activity.findViewById(R.id.watermark_add_text_button).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.watermark_text)).setText("DRAFT");
        ((Spinner) activity.findViewById(R.id.watermark_text_font)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.watermark_text_color)).setSelection(2);
        idle();
        activity.findViewById(R.id.watermark_text_confirm_button).performClick();
        finishWithSuccess(activity);
        assertStillProtected(source);
        // Two pages give two image stamps, and the file still needs its password.
        assertEquals(2, stamps(source, "pw"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampsASampleOrAPickedImageOnEveryPage() throws Exception {
        File source = pdf("doc.pdf", 2);
        Activity activity = useTool(source, "Watermark");
        waitShown(activity, R.id.watermark_content_group);
        activity.findViewById(R.id.watermark_add_sample_button).performClick();
        idle();
        PdfThumbnailPreview preview = activity.findViewById(R.id.watermark_image_previewer);
        activity.findViewById(R.id.watermark_sample_fragile_button).performClick();
        idle();
        // The scale fitted to the first sample is recorded; choosing another sample and then the
        // first again must give the same scale back.
        float fitted = preview.getWatermarkScale();
        activity.findViewById(R.id.watermark_sample_approved_button).performClick();
        idle();
        activity.findViewById(R.id.watermark_sample_fragile_button).performClick();
        idle();
        assertEquals("a sample taken again is fitted as before", fitted, preview.getWatermarkScale(), 1e-6f);
        activity.findViewById(R.id.watermark_image_confirm_button).performClick();
        finishWithSuccess(activity);
        // Both pages carry a stamp after the sample is applied.
        assertEquals(2, stamps(source, null));

        File image = new File(storage(), "logo.png");
        // A blue 40 by 20 PNG in storage serves as the image to pick.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity picker = useTool(source, "Watermark");
        waitShown(picker, R.id.watermark_content_group);
        picker.findViewById(R.id.watermark_add_image_button).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The button wraps a GET_CONTENT request inside a chooser intent, which is read back from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked image comes back as a file URI in the result data.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        picker.findViewById(R.id.watermark_image_confirm_button).performClick();
        finishWithSuccess(picker);
        // Stamping the already stamped file again adds one more image per page: 2 + 2 = 4.
        assertEquals(4, stamps(source, null));
    }
}
