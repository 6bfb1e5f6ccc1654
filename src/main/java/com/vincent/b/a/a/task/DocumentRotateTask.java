package com.vincent.b.a.a.task;

import android.graphics.RectF;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.apache.b.g.a.g;
import org.apache.b.g.b_2;
import org.apache.b.g.g_2;
import org.apache.b.g.h;

import com.vincent.b.a.a.listener.ProgressCallback;

/**
 * Applies one angle to every page and saves the result over the input file.
 */
public class DocumentRotateTask extends AsyncTask<Void, Integer, Boolean> {

    private String inputPath;
    private String password;
    private float angle;
    private org.apache.b.h.c transform;

    private ProgressCallback callback;

    public DocumentRotateTask(String path, String password, float angle) {
        this.inputPath = path;
        this.password = password;
        this.angle = angle;
    }

    private void rotatePage(b_2 document, g_2 page) throws IOException {
        h cs = new h(document, page, h.a_2.PREPEND, false, false);
        cs.a(transform);
        cs.close();

        // fit the page boxes to the transformed bounds
        g mediaBox = page.h();
        RectF pageRect = new RectF();
        mediaBox.a(transform).computeBounds(pageRect, true);
        // Both calls below receive the same bounds, taken from the transformed box.
        g newMediaBox = new g(pageRect.left, pageRect.top, pageRect.width(), pageRect.height());

        page.b(newMediaBox);
        page.a(newMediaBox);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(inputPath);
        if (!file.exists()) {
            return false;
        }

        try {
            b_2 document = b_2.a(file, password);

            // remove security when no password is given
            if (password == null || password.isEmpty()) {
                if (document.d()) {
                    // decrypt
                    document.a(true);
                }
            }

            // Built once before the loop, and rotatePage reads this field, so it must be set
            // first. The angle is in degrees and negated, e.g. 90 gives about -1.5708 radians.
            transform = org.apache.b.h.c.a(Math.toRadians(-angle), 0, 0);
            // process every page
            for (int page = 0; page < document.g(); page++) {
                publishProgress(page);

                // load page
                g_2 outPage = document.a(page);

                // A cancel keeps and saves the pages rotated so far. AsyncTask then skips
                // onPostExecute, so the callback hears nothing.
                if (isCancelled()) {
                    break;
                }

                rotatePage(document, outPage);
            }

            // save file
            document.a(inputPath);

            // release resources
            document.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callback != null) {
            callback.onProgress(values[0]);
        }
    }
}
