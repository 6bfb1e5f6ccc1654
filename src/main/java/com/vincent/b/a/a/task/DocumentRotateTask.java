/*
 * Rotates every page of a PDF by one angle and saves the result over the input file.
 * doInBackground loads the document and removes or keeps its protection depending on the password.
 * It then builds one rotation matrix into the shared transform field and, for each page,
 * rotatePage prepends that matrix to the content and refits the page boxes. Progress reports
 * zero-based page indices, and success or failure goes to the ProgressCallback on the main thread.
 */
package com.vincent.b.a.a.task;

import android.graphics.RectF;
import android.os.AsyncTask;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;

import com.vincent.b.a.a.listener.ProgressCallback;

public class DocumentRotateTask extends AsyncTask<Void, Integer, Boolean> {

    private String inputPath;
    private String password;
    /**
     * In degrees. It is negated before use, so a positive angle turns content clockwise in PDF
     * space, where y points up.
     */
    private float angle;
    /**
     * Built once in doInBackground before the page loop; rotatePage depends on it already being
     * set.
     */
    private Matrix transform;

    private ProgressCallback callback;

    public DocumentRotateTask(String path, String password, float angle) {
        this.inputPath = path;
        this.password = password;
        this.angle = angle;
    }

    /**
     * PREPEND places the transform ahead of the existing content operators, so all original
     * drawing is rotated about the origin. The two false arguments turn off compression and the
     * graphics-state reset.
     */
    private void rotatePage(PDDocument document, PDPage page) throws IOException {
        PDPageContentStream cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.PREPEND, false, false);
        cs.transform(transform);
        cs.close();

        // fit the page boxes to the transformed bounds
        PDRectangle mediaBox = page.getMediaBox();
        RectF pageRect = new RectF();
        // Rotating about the origin can push the box into negative coordinates. Example: a 612x792
        // box at 0,0 rotated by 90 has bounds x 0..792 and y -612..0.
        Rectangle2D bounds = mediaBox.transform(transform).getBounds2D();
        pageRect.set((float) bounds.getMinX(), (float) bounds.getMinY(), (float) bounds.getMaxX(), (float) bounds.getMaxY());
        // The rectangle is given as lower-left corner plus size, so the example becomes 0, -612,
        // 792, 612.
        PDRectangle newMediaBox = new PDRectangle(pageRect.left, pageRect.top, pageRect.width(), pageRect.height());

        page.setMediaBox(newMediaBox);
        page.setCropBox(newMediaBox);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(inputPath);
        if (!file.exists()) {
            return false;
        }

        // The document is closed on every path, also when rotating or saving fails.
        try (PDDocument document = PDDocument.load(file, password)) {

            // remove security when no password is given
            if (password == null || password.isEmpty()) {
                if (document.isEncrypted()) {
                    // decrypt
                    document.setAllSecurityToBeRemoved(true);
                }
            } else if (document.isEncrypted()) {
                // the result stays protected by the same password
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, document.getCurrentAccessPermission());
                // The permissions granted to the opening password carry over, and the key is 256
                // bits long.
                policy.setEncryptionKeyLength(256);
                document.protect(policy);
            }

            transform = Matrix.getRotateInstance(Math.toRadians(-angle), 0, 0);
            // process every page
            for (int page = 0; page < document.getNumberOfPages(); page++) {
                // Published before the cancel check, so a cancelled run can still report the page
                // it stopped at.
                publishProgress(page);

                // load page
                PDPage outPage = document.getPage(page);

                // On cancel the loop stops, but the document is still saved, with only the earlier
                // pages rotated.
                if (isCancelled()) {
                    break;
                }

                rotatePage(document, outPage);
            }

            // save file
            document.save(inputPath);

            // Reached only after the save above has overwritten the input path; a failed save
            // returns false instead.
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
            // Passes the zero-based page index unchanged, unlike PageRotateTask, which adds one.
            callback.onProgress(values[0]);
        }
    }
}
