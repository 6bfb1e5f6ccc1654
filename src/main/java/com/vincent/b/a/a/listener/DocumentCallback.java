/*
 * Reports how loading a PDF ended: the opened document and its page list, a password request, or a
 * failure.
 */
package com.vincent.b.a.a.listener;

import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

import com.vincent.b.a.a.model.PageRotation;

public interface DocumentCallback {

    void onDocumentLoaded(PDDocument document, String password);

    void onPagesReady(List<PageRotation> pages);

    void onPasswordRequired();

    void onLoadFailed();
}
