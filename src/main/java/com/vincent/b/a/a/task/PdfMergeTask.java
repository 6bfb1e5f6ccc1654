/*
 * Merges PDF files into one output file on a background thread, in list order. Input paths that do
 * not exist are skipped rather than failing the task. ProgressPDFMergerUtility reports pages to
 * this task as its PageProgressListener. Those numbers pass through publishProgress to the
 * ProgressCallback on the main thread, which ends with success or failure.
 */
package com.vincent.b.a.a.task;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PageProgressListener;
import org.apache.pdfbox.multipdf.ProgressPDFMergerUtility;

import com.vincent.b.a.a.listener.ProgressCallback;

public class PdfMergeTask extends AsyncTask<Void, Integer, Boolean> implements PageProgressListener {

    private List<String> inputPaths;
    private String outputPath;

    private ProgressCallback callback;

    public PdfMergeTask(List<String> paths, String output) {
        this.inputPaths = paths;
        this.outputPath = output;
    }

    private void mergeFiles() throws IOException {
        ProgressPDFMergerUtility merger = new ProgressPDFMergerUtility();

        for (String path : inputPaths) {
            File file = new File(path);
            if (file.exists()) {
                merger.addSource(file);
            }
        }

        // Registered before mergeDocuments starts so that progress from the merge reaches this
        // task.
        merger.setPageProgressListener(this);
        merger.setDestinationFileName(outputPath);

        merger.mergeDocuments(getFreeSpaceLimit());
    }

    // memory setting bounded by the free space of external storage
    private MemoryUsageSetting getFreeSpaceLimit() {
        // setupMixed with 0 bytes of main memory buffers data in temporary files only. That
        // storage is capped at the free space the external storage reports when the merge starts.
        return MemoryUsageSetting.setupMixed(0L,
                Environment.getExternalStorageDirectory().getFreeSpace());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Any IOException from reading the sources or writing the output ends as false.
            mergeFiles();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Page numbers come from the merger through PageProgressListener and are passed on as given.
     */
    @Override
    public void onPageProgress(int newPageNumber) {
        publishProgress(newPageNumber);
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
