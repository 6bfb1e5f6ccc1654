/*
 * Boots the app's launcher activity in a Robolectric sandbox on a 360x640dp xhdpi screen with
 * native graphics, then prints the view tree and saves a screenshot. The launch method finds the
 * launcher class through the package manager's launch intent, runs that activity through setup and
 * drains the main looper so that posted work has run before anything is read. dump walks the decor
 * view depth first, and the same decor view is then drawn into an ARGB bitmap that is written out
 * as a PNG.
 */
package com.tallator.pdfeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: boots the manifest's launcher activity under Robolectric, prints the
 * visible views with their texts and writes a PNG of the screen. Not part of the test suite.
 *   mvn -B test -Dtest=LaunchApp [-Dlaunch.out=target/launch.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // What a device has and the host lacks: the Downloads folder and a Drive server.
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).mkdirs();
        stubs.DriveServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent only names the component, so the class is loaded by name and narrowed
        // to Activity; asSubclass throws ClassCastException if the manifest's launcher is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[launch] " + context.getClass().getName() + " starts " + launcher.getName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper afterwards runs whatever those steps posted, so the dump and the picture show the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // The bitmap takes the decor view's laid-out size, so it depends on the qualifiers in
        // @Config; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and the parent is created so
        // that the first run can write into a missing target folder.
        File out = new File(System.getProperty("launch.out", "target/launch.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[launch] screen " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out);
    }

    private static void dump(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // getResourceEntryName gives the bare name of the id, such as read_pdf_view, without the
        // package or type.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("[launch] " + indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
