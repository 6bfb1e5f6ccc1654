/*
 * Feeds an existing PDF file to the Android print framework without re-rendering it. onLayout
 * describes the job by the file's base name with an unknown page count. onWrite then streams the
 * file's bytes unchanged into the descriptor the framework supplies, and reports finished,
 * cancelled or failed through the callback.
 */
package com.tallator.pdfeditor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.tallator.pdfeditor.util.DebugLog;
import com.tallator.pdfeditor.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfPrintAdapter extends PrintDocumentAdapter {

    Context context = null;
    String filePath = "";

    public PdfPrintAdapter(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // The job is named after the file without its extension, so a path ending in
            // report.pdf gives the name report.
            String outputFileName = FileUtils.getFileNameWithoutExtension(filePath);
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(outputFileName);
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
            PrintDocumentInfo info = builder.build();
            // The second argument tells the framework whether the layout changed; it is true
            // whenever the new attributes differ from the old ones.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {

            File file = new File(filePath);
            input = new FileInputStream(file);

            output = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 16 KiB chunks; pageRanges is ignored and the whole file is sent.
            byte[] buf = new byte[16384];
            int bytesRead;
            // read returns -1 at end of file, which ends the loop; cancellation is checked before
            // each chunk is written.
            while ((bytesRead = input.read(buf)) >= 0) {
                if (cancellationSignal.isCanceled()) {
                    break;
                }
                output.write(buf, 0, bytesRead);
            }

            // This second check is needed because the loop also ends normally at end of file, so
            // it alone decides between reporting cancelled and finished.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
            }

        } catch (Exception ex) {
            callback.onWriteFailed(ex.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                DebugLog.error("appdev", "onWrite: ", e);
            }
        }

    }
}
