/*
 * Downloads one file from Box on a background thread and hands the outcome to a `DownloadCallback`
 * on the main thread. `doInBackground` runs `downloadFile` on the first `CloudFile`. That method
 * builds a target under `folderPath` from the file's path, sends a `BoxApiFile` download request
 * with the `BoxSession`, and returns the written `File` or null on failure. `onPostExecute` passes
 * that value to `deliverResult`, which calls `onSuccess` for a file and `onError` for null.
 */
package com.vincent.box;

import android.os.AsyncTask;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxException;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.entry.CloudFile;

import java.io.File;
import java.io.IOException;

public class BoxDownloadTask extends AsyncTask<CloudFile, Void, File> {
    private BoxSession session;
    private String folderPath;
    private DownloadCallback callback;

    public BoxDownloadTask(BoxSession session, String folderPath, DownloadCallback callback){
        this.session = session;
        this.folderPath = folderPath;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(CloudFile... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(File outputFile) {
        deliverResult(outputFile);
    }

    // download file then return it
    protected File downloadFile(CloudFile... params) {
        File folder = new File(folderPath);
        // Only `params[0]` is read, and any further arguments are ignored.
        File outputFile = new File(folder, params[0].getPath());
        try {
            if (!outputFile.exists()) outputFile.mkdirs();
            BoxApiFile service = new BoxApiFile(session);
            // The result is the output file that the request reports, which replaces the computed
            // target.
            outputFile = service.getDownloadRequest(outputFile, params[0].getName()).send().getOutputFile();
        } catch (BoxException | IOException e) {
            e.printStackTrace();
            // A failed download reaches the callback as onError.
            return null;
        }
        return outputFile;
    }

    // return the result with callback
    protected void deliverResult(File outputFile) {
        super.onPostExecute(outputFile);

        if (outputFile != null) {
            callback.onSuccess(outputFile);
        } else callback.onError();
    }
}
