/*
 * Robolectric tests for the home screen's cloud tab. They cover signing in, browsing, downloading
 * and signing out for four providers, the errors for failed listings and downloads, the offline
 * message, and picking a PDF from local storage. Each provider gets a folder under a temporary
 * root, seeded with the same PDF bytes, a text file and a subfolder, and the stub DriveServer is
 * started after them. A picked file flows from CloudActivity's result intent back into
 * HomeActivity, which must then start ReadPdfActivity with the downloaded path.
 */
package com.tallator.pdfeditor;

import static com.tallator.pdfeditor.TestSupport.click;
import static com.tallator.pdfeditor.TestSupport.dialogView;
import static com.tallator.pdfeditor.TestSupport.findText;
import static com.tallator.pdfeditor.TestSupport.idle;
import static com.tallator.pdfeditor.TestSupport.storage;
import static com.tallator.pdfeditor.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tallator.pdfeditor.activities.CloudActivity;
import com.tallator.pdfeditor.activities.HomeActivity;
import com.tallator.pdfeditor.activities.ReadPdfActivity;
import com.vincent.prefs.PrefsStore;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    private HomeActivity home;
    /**
     * Bytes every seeded PDF is written with, so a download can be compared byte for byte.
     */
    private byte[] pdfBytes;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.grantStorage();
        // The cloud.root property is set before the server starts and before any provider folder
        // is filled.
        System.setProperty("cloud.root", cloud.getRoot().getPath());
        pdfBytes = Files.readAllBytes(TestSupport.pdf("source.pdf", 1, "cloud").toPath());
        for (String provider : new String[]{"drive", "dropbox", "onedrive", "box"}) {
            File root = cloud.newFolder(provider);
            Files.write(new File(root, "Report.pdf").toPath(), pdfBytes);
            Files.write(new File(root, "notes.txt").toPath(), "notes".getBytes());
            new File(root, "sub").mkdirs();
            Files.write(new File(root, "sub/inner.pdf").toPath(), pdfBytes);
        }
        DriveServer.start();
    }

    private View cloudTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(2);
        idle();
        // Returns the root view that holds the cloud tab's views, once the pager change has been
        // idled through.
        return home.findViewById(R.id.cloud_open_button).getRootView();
    }

    /** Hands a sign-in screen's answer back, as the system does. */
    private void finishSignIn(Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The started screen must be the provider's sign-in activity. That screen is then built
        // from the very same intent, and its result code and intent are delivered back to home.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(screen, started.intent).setup().get();
        shadowOf(home).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    /** Browses the provider from its root, into and out of a folder, and picks Report.pdf. */
    private void browseAndPick(int rowText, int logoutIcon) throws Exception {
        // Once signed in, the row swaps its login text for the logout icon.
        assertEquals(View.VISIBLE, home.findViewById(logoutIcon).getVisibility());
        assertEquals(View.GONE, home.findViewById(rowText).getVisibility());
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The browser must be started with this request code, or the test fails here.
        assertEquals(162, started.requestCode);
        final CloudActivity browser = Robolectric.buildActivity(CloudActivity.class, started.intent).setup().get();
        final View list = browser.findViewById(R.id.rv_cloud_list);
        waitFor(() -> findText(list, "Report.pdf") != null && findText(list, "sub") != null);
        // The text file is seeded next to the PDFs, so its absence shows the listing filter.
        assertNull("only PDFs and folders are listed", findText(list, "notes.txt"));
        click(list, "sub");
        waitFor(() -> findText(list, "inner.pdf") != null);
        // Back from a subfolder returns to the root listing rather than closing the browser.
        browser.onBackPressed();
        waitFor(() -> findText(list, "Report.pdf") != null);
        click(list, "Report.pdf");
        // A cloud pick finishes only after the download, so this waits; the local pick in
        // openBrowsesLocalStorageAndOpensOnlyPdfs finishes at once.
        waitFor(() -> browser.isFinishing());
        Intent result = shadowOf(browser).getResultIntent();
        // EXTRA_DATA holds the local path of the downloaded copy, which must match the seeded
        // bytes.
        File downloaded = new File(result.getStringExtra("EXTRA_DATA"));
        assertArrayEquals(pdfBytes, Files.readAllBytes(downloaded.toPath()));

        // Delivering the browser's result must make home open the reader on that same downloaded
        // path.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        Intent reader = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ReadPdfActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(downloaded.getPath(), reader.getStringExtra("read_pdf_path"));
    }

    private void signOut(int logoutIcon, int rowText) throws Exception {
        home.findViewById(logoutIcon).performClick();
        // Sign-out goes through a confirmation dialog; only its OK button signs out.
        dialogView().findViewById(R.id.dialog_alert_button_ok).performClick();
        waitFor(() -> home.findViewById(rowText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(logoutIcon).getVisibility());
    }

    /** Signs in from the row (through the sign-in screen, if the provider has one), browses, picks and signs out. */
    private void signInBrowseAndSignOut(int row, int rowText, int logoutIcon, Class<? extends Activity> signInScreen) throws Exception {
        cloudTab();
        home.findViewById(row).performClick();
        idle();
        // OneDrive and Box pass null here, so their row click leads straight to the browser with
        // no sign-in screen in between.
        if (signInScreen != null) finishSignIn(signInScreen);
        browseAndPick(rowText, logoutIcon);
        signOut(logoutIcon, rowText);
    }

    @Test
    public void googleDriveSignsInBrowsesDownloadsAndSignsOut() throws Exception {
        signInBrowseAndSignOut(R.id.cloud_drive_layout, R.id.cloud_drive_login_text, R.id.cloud_drive_logout_icon,
                com.google.android.gms.auth.api.signin.SignInActivity.class);
    }

    @Test
    public void dropboxSignsInBrowsesDownloadsAndSignsOut() throws Exception {
        signInBrowseAndSignOut(R.id.cloud_drop_box_layout, R.id.cloud_drop_box_login_text, R.id.cloud_drop_box_logout_icon,
                com.dropbox.core.android.AuthActivity.class);
    }

    @Test
    public void oneDriveSignsInBrowsesDownloadsAndSignsOut() throws Exception {
        signInBrowseAndSignOut(R.id.cloud_one_drive_layout, R.id.cloud_one_drive_login_text, R.id.cloud_one_drive_logout_icon, null);
    }

    @Test
    public void boxSignsInBrowsesDownloadsAndSignsOut() throws Exception {
        signInBrowseAndSignOut(R.id.cloud_box_layout, R.id.cloud_box_login_text, R.id.cloud_box_logout_icon, null);
    }

    @Test
    public void boxSignsOutWithATokenKeptFromAnEarlierRun() throws Exception {
        // A token already saved in prefs must show the Box row as signed in, so sign-out works
        // without a sign-in first.
        new PrefsStore(RuntimeEnvironment.getApplication()).putValue("BOX_ACCESS_TOKEN", "kept");
        cloudTab();
        signOut(R.id.cloud_box_logout_icon, R.id.cloud_box_login_text);
    }

    private CloudActivity browser() {
        // Builds the browser from whatever intent home started last, so the caller must have
        // clicked a row first.
        CloudActivity browser = Robolectric.buildActivity(CloudActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return browser;
    }

    private static void assertListingFails(final CloudActivity browser) throws Exception {
        waitFor(() -> findText(browser, "Can not list the files") != null);
    }

    /** Picks Report.pdf after it has gone from the cloud storage. */
    private void assertDownloadFails(String provider) throws Exception {
        final CloudActivity browser = browser();
        final View list = browser.findViewById(R.id.rv_cloud_list);
        waitFor(() -> findText(list, "Report.pdf") != null);
        // The file is deleted only after it is listed, so the listing succeeds and only the
        // download can fail.
        assertTrue(new File(cloud.getRoot(), provider + "/Report.pdf").delete());
        click(list, "Report.pdf");
        waitFor(() -> findText(browser, "Can not download this file") != null);
        // A failed download keeps the browser open instead of returning a result.
        assertFalse(browser.isFinishing());
    }

    @Test
    public void failedListingsAndDownloadsAreReportedAsErrors() throws Exception {
        // A stored Dropbox token lets the row click open the browser without a sign-in screen.
        new PrefsStore(RuntimeEnvironment.getApplication()).putValue("DROPBOX_ACCESS_TOKEN", "expiring");
        cloudTab();
        home.findViewById(R.id.cloud_drop_box_layout).performClick();
        idle();
        assertDownloadFails("dropbox");
        // Once the same token is revoked, the next listing fails.
        com.dropbox.core.android.AuthActivity.revoke("expiring");
        home.findViewById(R.id.cloud_drop_box_layout).performClick();
        idle();
        assertListingFails(browser());

        home.findViewById(R.id.cloud_box_layout).performClick();
        idle();
        assertDownloadFails("box");

        // The socket is bound to a free port and closed when the block ends, so the Drive root url
        // points at a local port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("drive.root.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        home.findViewById(R.id.cloud_drive_layout).performClick();
        idle();
        finishSignIn(com.google.android.gms.auth.api.signin.SignInActivity.class);
        assertListingFails(browser());
    }

    @Test
    public void rowsShowTheStoredSignInAndSayWhenOffline() throws Exception {
        new PrefsStore(RuntimeEnvironment.getApplication()).putValue("DROPBOX_ACCESS_TOKEN", "kept");
        cloudTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.cloud_drop_box_logout_icon).getVisibility());
        // Dropbox has a stored token and Box has none, so the two rows show opposite states.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cloud_box_login_text).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a Box click must show the offline message and start no activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.cloud_box_layout).performClick();
        idle();
        assertNotNull(findText(home, "No network connection"));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void openBrowsesLocalStorageAndOpensOnlyPdfs() throws Exception {
        Files.write(new File(storage(), "readme.txt").toPath(), "text".getBytes());
        // Local browsing needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloudTab();
        home.findViewById(R.id.cloud_open_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        final CloudActivity browser = Robolectric.buildActivity(CloudActivity.class, started.intent).setup().get();
        final View list = browser.findViewById(R.id.rv_cloud_list);
        waitFor(() -> findText(list, "source.pdf") != null);
        // Picking a non-PDF keeps the browser open and shows a message.
        click(list, "readme.txt");
        assertNotNull(findText(browser, "Please select a PDF file"));
        click(list, "source.pdf");
        // A local PDF finishes the browser at once, with no download step.
        assertTrue(browser.isFinishing());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        idle();
        assertEquals(new File(storage(), "source.pdf").getAbsolutePath(),
                shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("read_pdf_path"));
    }
}
