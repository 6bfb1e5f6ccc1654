/*
 * Copies an `InputStream` into the file `fileName` under `folderPath` on a background thread, then
 * reports the file or the failure to a `DownloadCallback`. `doInBackground` ignores its String
 * arguments and runs `writeFile`, which copies the whole stream through Okio. `writeFile` returns
 * null on any exception. `onPostExecute` passes the result to `deliverResult`, which calls
 * `onSuccess` or `onError`.
 */
package com.vincent.stream;

import android.os.AsyncTask;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import com.vincent.cloud.callback.DownloadCallback;

import java.io.File;
import java.io.InputStream;

public class StreamWriteTask extends AsyncTask<String, Void, File> {
    private String folderPath;
    private String fileName;
    private InputStream input;
    private DownloadCallback callback;

    public StreamWriteTask(InputStream input, String folderPath, String fileName, DownloadCallback callback){
        this.callback = callback;
        this.input = input;
        this.folderPath = folderPath;
        this.fileName = fileName;
    }

    @Override
    protected File doInBackground(String... params) {
        return writeFile(params);
    }

    @Override
    protected void onPostExecute(File outputFile) {
        deliverResult(outputFile);
    }

    // write stream to file then return it
    protected File writeFile(String... strings) {
        try {
            File folder = new File(folderPath);
            File outputFile = new File(folder, fileName);
            // `folderPath` and any missing parents are created first.
            if (!folder.exists()) folder.mkdirs();

            // The file and the input stream are closed also when the copy fails.
            try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(outputFile)); Source source = Okio.source(input)) {
                // `writeAll` reads until the source is exhausted, and an existing file with the
                // same name is overwritten.
                bufferedSink.writeAll(source);
            }
            return outputFile;
        } catch (Exception e) {
            // Catching `Exception` turns any failure, such as a folder that could not be created,
            // into null and so into `onError`.
            return null;
        }
    }

    // return the result with callback
    protected void deliverResult(File outputFile) {
        super.onPostExecute(outputFile);
        if (outputFile != null) {
            callback.onSuccess(outputFile);
        } else callback.onError();
    }
}
