/*
 * Opens a PDF file on a background thread with an optional password. On success it builds one
 * PageRotation per page, each with rotation 0. On the main thread the DocumentCallback then
 * receives either the document followed by its page list, or a password request or failure.
 */
package com.vincent.b.a.a.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import com.vincent.b.a.a.listener.DocumentCallback;
import com.vincent.b.a.a.model.PageRotation;

public class DocumentLoadTask extends AsyncTask<String, Void, PDDocument> {

    private String path;
    private String password;
    /**
     * Set on the background thread and read in onPostExecute to pick between the two failure
     * callbacks.
     */
    private boolean encrypted;
    /**
     * Filled only after a successful load and handed to onPagesReady.
     */
    private List<PageRotation> pages;
    private DocumentCallback callback;

    public DocumentLoadTask(String path, String password, DocumentCallback callback) {
        this.path = path;
        this.password = password;
        this.callback = callback;
        pages = new ArrayList<>();
    }

    private void buildPageList(PDDocument doc) {
        // Indices start at 0, matching PDDocument.getPage, so a 3-page file gives entries 0, 1 and
        // 2.
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            PageRotation pageRotation = new PageRotation();
            pageRotation.setPageIndex(i);
            pageRotation.setRotation(0);

            pages.add(pageRotation);
        }
    }

    /**
     * The execute arguments are ignored and the file comes from the constructor's path. A null
     * return tells onPostExecute that loading failed.
     */
    @Override
    protected PDDocument doInBackground(String... params) {
        File file = new File(path);
        try {
            PDDocument outDoc = PDDocument.load(file, password);
            if (outDoc != null) {
                buildPageList(outDoc);
                return outDoc;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only an InvalidPasswordException marks the file as needing a password. Any other
            // IOException leads to onLoadFailed.
            encrypted = e instanceof InvalidPasswordException;
        }

        return null;
    }

    @Override
    protected void onPostExecute(PDDocument doc) {
        super.onPostExecute(doc);

        if (callback != null) {
            if (doc == null) {
                // open file error
                if (encrypted) {
                    callback.onPasswordRequired();
                } else {
                    callback.onLoadFailed();
                }
            } else {
                // open file suc.
                callback.onDocumentLoaded(doc, password);
                // Called after onDocumentLoaded, so the page list arrives once the document has
                // been handed over.
                callback.onPagesReady(pages);
            }
        }
    }
}
