/*
 * Builds a new PDF from a list of PageRotation entries. In list order, each entry imports the
 * named source page and turns it by its own angle when that angle is nonzero, so pages can be
 * reordered or left out. The result is written to the output path, or over the input when none is
 * given. Progress and the final result go to the ProgressCallback on the main thread.
 */
package com.vincent.b.a.a.task;

import android.graphics.RectF;
import android.os.AsyncTask;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;

import com.vincent.b.a.a.listener.ProgressCallback;
import com.vincent.b.a.a.model.PageRotation;

public class PageRotateTask extends AsyncTask<Void, Integer, Boolean> {

    private String inputPath;
    private String outputPath;
    private String password;
    /**
     * Each page index must lie within the source document's page range.
     */
    private List<PageRotation> pages;

    private ProgressCallback callback;

    public PageRotateTask(String path, String password, String output, List<PageRotation> pages) {
        this.inputPath = path;
        this.password = password;
        // A null output means the input file is overwritten.
        this.outputPath = output == null ? path : output;
        this.pages = pages;
    }

    /**
     * The input document stays open until outputDoc is saved, because imported pages keep sharing
     * its page objects and streams.
     */
    private void rotatePages() throws IOException {
        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            throw new FileNotFoundException(inputPath);
        }

        // load document
        PDDocument inputDoc = PDDocument.load(inputFile, password);
        // check document's protection
        if (password == null || password.isEmpty()) {
            if (inputDoc.isEncrypted()) {
                // decrypt
                inputDoc.setAllSecurityToBeRemoved(true);
            }
        }

        // A new document with no protection policy receives the imported pages.
        PDDocument outputDoc = new PDDocument();

        for (int page = 0; page < pages.size(); page++) {
            if (isCancelled()) {
                break;
            }

            // Published after the cancel check. onProgressUpdate adds one, so the callback sees 1
            // for the first entry.
            publishProgress(page);

            PageRotation pageRotation = pages.get(page);
            outputDoc.importPage(inputDoc.getPage(pageRotation.getPageIndex()));

            if (pageRotation.getRotation() != 0) {
                // last added page
                PDPage addedPage = outputDoc.getPage(outputDoc.getNumberOfPages() - 1);

                // rotate page
                rotatePage(outputDoc, addedPage, pageRotation);
            }
        }

        // save file
        outputDoc.save(outputPath);

        // release resources
        inputDoc.close();
        outputDoc.close();
    }

    /**
     * Follows the same steps as DocumentRotateTask.rotatePage, but builds the matrix per page from
     * the entry's angle. Example: 90 on a 612x792 page gives a new box at 0, -612 with size
     * 792x612.
     */
    private void rotatePage(PDDocument document, PDPage page, PageRotation pageRotation) throws IOException {
        // create transform
        Matrix transform = Matrix.getRotateInstance(Math.toRadians(-pageRotation.getRotation()), 0, 0);

        // prepend the transform to the page content
        PDPageContentStream cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.PREPEND, false, false);
        cs.transform(transform);
        cs.close();

        // fit the page boxes to the transformed bounds
        PDRectangle mediaBox = page.getMediaBox();
        RectF pageRect = new RectF();
        Rectangle2D bounds = mediaBox.transform(transform).getBounds2D();
        pageRect.set((float) bounds.getMinX(), (float) bounds.getMinY(), (float) bounds.getMaxX(), (float) bounds.getMaxY());
        // pageRect.top holds the smallest y of the transformed box.
        PDRectangle newMediaBox = new PDRectangle(pageRect.left, pageRect.top, pageRect.width(), pageRect.height());
        // The crop box is reset to the same rectangle, so any earlier crop on the page is dropped.
        page.setMediaBox(newMediaBox);
        page.setCropBox(newMediaBox);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any IOException, including FileNotFoundException for a missing input, ends as false.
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
            // Turns the zero-based entry index into a one-based count; for example, the third
            // entry reports 3.
            callback.onProgress(values[0] + 1);
        }
    }
}
