package com.vincent.b.a.a.task;

import android.graphics.RectF;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.b.g.a.g;
import org.apache.b.g.b_2;
import org.apache.b.g.g_2;
import org.apache.b.g.h;

import com.vincent.b.a.a.listener.ProgressCallback;
import com.vincent.b.a.a.model.PageRotation;

/**
 * Copies the listed pages, in list order, into a new document and rotates those with a nonzero
 * angle. A source page may be listed more than once or left out.
 */
public class PageRotateTask extends AsyncTask<Void, Integer, Boolean> {

    private String inputPath;
    private String outputPath;
    private String password;
    private List<PageRotation> pages;

    private ProgressCallback callback;

    public PageRotateTask(String path, String password, String output, List<PageRotation> pages) {
        this.inputPath = path;
        this.password = password;
        // A null output overwrites the input file.
        this.outputPath = output == null ? path : output;
        this.pages = pages;
    }

    private void rotatePages() throws IOException {
        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            return;
        }

        // load document
        b_2 inputDoc = b_2.a(inputFile);
        // check document's protection
        if (password == null || password.isEmpty()) {
            if (inputDoc.d()) {
                // decrypt
                inputDoc.a(true);
            }
        }

        b_2 outputDoc = new b_2();

        for (int page = 0; page < pages.size(); page++) {
            // On cancel, the pages copied so far are still saved.
            if (isCancelled()) {
                break;
            }

            publishProgress(page);

            PageRotation pageRotation = pages.get(page);
            // getPageIndex must be a valid zero-based index into the input document.
            outputDoc.a(inputDoc.a(pageRotation.getPageIndex()));

            if (pageRotation.getRotation() != 0) {
                // last added page
                g_2 wrapPage = outputDoc.a(outputDoc.g() - 1);

                // rotate page
                rotatePage(outputDoc, wrapPage, pageRotation);
            }
        }

        // save file
        outputDoc.a(outputPath);

        // release resources
        inputDoc.close();
        outputDoc.close();
    }

    /**
     * The angle is in degrees and is negated before conversion, so 90 becomes about -1.5708
     * radians.
     */
    private void rotatePage(b_2 document, g_2 page, PageRotation pageRotation) throws IOException {
        // create transform
        org.apache.b.h.c transform = org.apache.b.h.c.a(Math.toRadians(-pageRotation.getRotation()), 0, 0);

        // prepend the transform to the page content
        h cs = new h(document, page, h.a_2.PREPEND, false, false);
        cs.a(transform);
        cs.close();

        // fit the page boxes to the transformed bounds
        g mediaBox = page.h();
        RectF pageRect = new RectF();
        mediaBox.a(transform).computeBounds(pageRect, true);
        // After computeBounds, pageRect.top holds the smallest y of the transformed box.
        g newMediaBox = new g(pageRect.left, pageRect.top, pageRect.width(), pageRect.height());
        page.b(newMediaBox);
        page.a(newMediaBox);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            rotatePages();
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
            // Adds one so listeners see page numbers from 1, unlike the other tasks.
            callback.onProgress(values[0] + 1);
        }
    }
}
