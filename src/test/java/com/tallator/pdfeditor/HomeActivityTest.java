/*
 * Robolectric tests for HomeActivity. They cover its tabs, the PDF list with recent books first,
 * pull-to-refresh, the action sheet, search with its history, the settings tab and the
 * push-message service. Files come from TestSupport.pdf under the test storage, and recent books
 * and search history are seeded through their databases before the activity starts. Overlays such
 * as ToolFragment and SearchFragment are checked in R.id.home_overlay, and back presses pop them
 * in stack order.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tallator.pdfeditor.activities.AboutActivity;
import com.tallator.pdfeditor.activities.HomeActivity;
import com.tallator.pdfeditor.activities.PolicyActivity;
import com.tallator.pdfeditor.activities.ReadPdfActivity;
import com.tallator.pdfeditor.home.cloud.SearchFragment;
import com.tallator.pdfeditor.service.MyFCMService;
import com.tallator.pdfeditor.home.cloud.ToolFragment;
import com.tallator.pdfeditor.ui.home.database.RecentBookDatabase;
import com.tallator.pdfeditor.ui.home.database.SearchHistoryDatabase;
import com.tallator.pdfeditor.util.AppUtils;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        // Clears the shared state before each test, so databases and prefs start empty.
        TestSupport.reset();
    }

    private HomeActivity start() throws Exception {
        // Grants storage and then waits until alpha.pdf is listed, so any test that calls this
        // must have created alpha.pdf.
        TestSupport.grantStorage();
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> findText(activity, "alpha.pdf") != null);
        return activity;
    }

    private int row(HomeActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.home_recycleview);
        // Returns the adapter position of the row showing the name; a smaller position means the
        // row comes earlier in the list.
        return list.getChildAdapterPosition(TestSupport.row(list, name));
    }

    @Test
    public void startsWithFourTitledTabs() {
        // Starts without the storage grant; only the tab titles are checked, read from each tab's
        // custom view.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Home", "Tools", "More files", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void homeListPutsRecentBooksFirstAndRescansOnPull() throws Exception {
        pdf("beta.pdf", 1);
        pdf("docs/alpha.pdf", 1);
        File gamma = pdf("gamma.pdf", 3);
        // Gamma is recorded as read at page 2 of 3. That must rank it above alpha and beta and
        // show " (2/3)".
        RecentBookDatabase.getInstance(RuntimeEnvironment.getApplication()).addOrUpdate(gamma.getPath(), 2, 3);
        final HomeActivity activity = start();
        // Gamma comes first as a recent book even though it sorts last by name. Then alpha comes
        // before beta, although alpha sits in the docs subfolder.
        assertTrue(row(activity, "gamma.pdf") < row(activity, "alpha.pdf"));
        assertTrue(row(activity, "alpha.pdf") < row(activity, "beta.pdf"));
        assertNotNull(findText(activity, " (2/3)"));

        pdf("delta.pdf", 1);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.home_swipe_layout);
        // Calls the refresh listener held in SwipeRefreshLayout's mListener field directly,
        // instead of simulating a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Delta was written after the first scan, so it can only appear through the rescan.
        waitFor(() -> findText(activity, "delta.pdf") != null);
    }

    @Test
    public void readerResultRefreshesRecentsAndToolbarSwitchesLayout() throws Exception {
        File alpha = pdf("alpha.pdf", 4);
        String[] others = {pdf("beta.pdf", 1).getPath(), pdf("gamma.pdf", 1).getPath(), pdf("delta.pdf", 1).getPath()};
        final HomeActivity activity = start();
        click(activity.findViewById(R.id.home_recycleview), "alpha.pdf");
        Intent reader = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReadPdfActivity.class.getName(), reader.getComponent().getClassName());

        RecentBookDatabase recents = RecentBookDatabase.getInstance(activity);
        // The reader is only recorded as started, so the test writes the new page to the recents
        // database itself. It then hands back RESULT_OK to trigger the refresh.
        recents.addOrUpdate(alpha.getPath(), 3, 4);
        shadowOf(activity).receiveResult(reader, Activity.RESULT_OK, null);
        waitFor(() -> findText(activity, " (3/4)") != null);

        // Three books read later push alpha out of the three recents.
        for (String path : others) {
            // The short sleep makes each update later than the one before it.
            Thread.sleep(5);
            recents.addOrUpdate(path, 1, 1);
        }
        shadowOf(activity).receiveResult(reader, Activity.RESULT_OK, null);
        idle();
        assertNull(findText(activity, " (3/4)"));
        // Once a book drops out of the recents, its action sheet no longer offers "Remove from
        // recent".
        assertNull(findText(openActions(activity, "alpha.pdf"), "Remove from recent"));
        latestDialog().dismiss();

        RecyclerView list = activity.findViewById(R.id.home_recycleview);
        // The list starts as a grid, and the menu item switches it away from a grid.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(activity).clickMenuItem(R.id.menu_home_layout);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // A second activity is started in the same run to check that the chosen layout is kept.
        HomeActivity next = start();
        RecyclerView nextList = next.findViewById(R.id.home_recycleview);
        assertFalse("the list choice outlives the run", nextList.getLayoutManager() instanceof GridLayoutManager);
    }

    private View openActions(HomeActivity activity, String name) {
        TextView text = findText(activity.findViewById(R.id.home_recycleview), name);
        ((View) text.getParent()).findViewById(R.id.item_complex_img_more).performClick();
        return dialogView();
    }

    private static void assertOpaque(View overlay) {
        // The overlay's background must report full opacity.
        assertEquals(PixelFormat.OPAQUE, overlay.getBackground().getOpacity());
    }

    @Test
    public void actionSheetRenamesDeletesSharesAndUsesTool() throws Exception {
        pdf("alpha.pdf", 1);
        File beta = pdf("beta.pdf", 1);
        final HomeActivity activity = start();

        click(openActions(activity, "alpha.pdf"), "Rename");
        View rename = dialogView();
        EditText input = rename.findViewById(R.id.dialog_input_edittext);
        // The rename field starts with the name without ".pdf".
        assertEquals("alpha", input.getText().toString());
        rename.findViewById(R.id.dialog_input_button_ok).performClick();
        idle();
        // Submitting the unchanged name fails: the dialog stays open and the error message shows.
        assertTrue("unchanged name keeps the dialog", latestDialog().isShowing());
        assertNotNull(findText(activity, "Can not rename this file"));
        input.setText("omega");
        rename.findViewById(R.id.dialog_input_button_ok).performClick();
        idle();
        assertTrue(new File(storage(), "omega.pdf").exists());
        assertFalse(new File(storage(), "alpha.pdf").exists());

        click(openActions(activity, "beta.pdf"), "Delete");
        dialogView().findViewById(R.id.dialog_alert_button_ok).performClick();
        idle();
        assertFalse(beta.exists());
        // After confirming, the file is removed both on disk and from the list.
        assertNull(findText(activity.findViewById(R.id.home_recycleview), "beta.pdf"));

        click(openActions(activity, "omega.pdf"), "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser whose wrapped intent is ACTION_SEND with a stream uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Print is tapped with no check after it.
        click(openActions(activity, "omega.pdf"), "Print");

        click(openActions(activity, "omega.pdf"), "Use tool");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_overlay) instanceof ToolFragment);
        assertOpaque(activity.findViewById(R.id.tool_root));
        // The tool overlay shows the chosen file's name, and one back press removes the overlay.
        assertNotNull(findText(activity.findViewById(R.id.home_overlay), "omega.pdf"));
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.home_overlay));
    }

    @Test
    public void actionSheetRemovesFromRecent() throws Exception {
        File alpha = pdf("alpha.pdf", 2);
        RecentBookDatabase.getInstance(RuntimeEnvironment.getApplication()).addOrUpdate(alpha.getPath(), 1, 2);
        final HomeActivity activity = start();
        click(openActions(activity, "alpha.pdf"), "Remove from recent");
        idle();
        assertNull(findText(activity, " (1/2)"));
        // Removing from recent clears the database entry as well as the page label.
        assertTrue(RecentBookDatabase.getInstance(activity).getRecentBooks(3).isEmpty());
    }

    @Test
    public void searchShowsMatchesKeepsHistoryAndCloses() throws Exception {
        pdf("alpha.pdf", 1);
        pdf("beta.pdf", 1);
        final HomeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_home_search);
        EditText field = activity.findViewById(R.id.home_search_view).findViewById(R.id.search_view_edittext_search);
        // The search view must hold exactly one child and use a plain text input class.
        assertEquals("one search card", 1, ((ViewGroup) activity.findViewById(R.id.home_search_view)).getChildCount());
        assertEquals("a text keyboard", InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("alp");
        // An Enter key-up in the field starts the search, which opens SearchFragment in the
        // overlay.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.home_overlay) instanceof SearchFragment);
        assertOpaque(activity.findViewById(R.id.search_root));
        final View results = activity.findViewById(R.id.search_recycle_result);
        waitFor(() -> findText(results, "alpha.pdf") != null);
        assertNull(findText(results, "beta.pdf"));
        // Only the matching file is listed, and the keyword is saved to the search history.
        assertTrue(SearchHistoryDatabase.getInstance(activity).getHistory().contains("alp"));
        ((View) findText(results, "alpha.pdf").getParent()).findViewById(R.id.search_item_result_image_more).performClick();
        click(dialogView(), "Use tool");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_overlay) instanceof ToolFragment);
        // Back from ToolFragment returns to SearchFragment, and a second back clears the overlay.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_overlay) instanceof SearchFragment);

        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.home_overlay));
    }

    @Test
    public void searchWithoutMatchShowsEmptyViewAndSuggestionSearchesAgain() throws Exception {
        pdf("alpha.pdf", 1);
        // The stored keyword shows as a suggestion in the search view, and clicking it searches
        // again.
        SearchHistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).addKeyword("zzz");
        final HomeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_home_search);
        waitFor(() -> findText(activity.findViewById(R.id.home_search_view), "zzz") != null);
        click(activity.findViewById(R.id.home_search_view), "zzz");
        // The empty-view id is checked for null first, because the fragment's view appears only
        // after the search starts.
        waitFor(() -> activity.findViewById(R.id.search_layout_emty) != null
                && activity.findViewById(R.id.search_layout_emty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsStoreLanguageAndRecentCountAndOpenPages() throws Exception {
        pdf("alpha.pdf", 1);
        final HomeActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(3);
        idle();
        View settings = activity.findViewById(R.id.setting_recycle);

        click(settings, "Number of recent books");
        // The recent-count dialog uses the language dialog's view ids. Picking the option with id
        // setting_language_vietnamese there sets the count to 6, and the list then shows "6".
        dialogView().findViewById(R.id.setting_language_vietnamese).performClick();
        dialogView().findViewById(R.id.setting_language_text_ok).performClick();
        assertEquals(6, AppUtils.getRecentBookCount());
        idle();
        assertNotNull(findText(settings, "6"));

        click(settings, "Terms and privacy");
        assertEquals(PolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(settings, "About");
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        click(settings, "Rate us");
        // The rate dialog's button opens the store listing through an ACTION_VIEW intent.
        dialogView().findViewById(R.id.dialog_rate_button_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tallator.pdfeditor", store.getDataString());

        click(settings, "Language");
        dialogView().findViewById(R.id.setting_language_vietnamese).performClick();
        dialogView().findViewById(R.id.setting_language_text_ok).performClick();
        assertEquals("vi", AppUtils.getLanguage());
        // A new AboutActivity built from the earlier About intent must show its title in the newly
        // chosen Vietnamese.
        AboutActivity next = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertNotNull(findText(next, "Giới thiệu"));
    }

    @Test
    public void pushMessageServiceTakesTheMessagingEvent() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.tallator.pdfeditor");
        // The messaging-event action must resolve to MyFCMService inside this package.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(MyFCMService.class.getName(), services.get(0).serviceInfo.name);
        MyFCMService service = Robolectric.buildService(MyFCMService.class, event.putExtra("title", "hello")).create().get();
        // onStartCommand must return START_NOT_STICKY, and getAppName must report the expected app
        // name.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(event, 0, 1));
        assertEquals("aio_pdf_reader", service.getAppName());
    }
}
