package com.vincent.dropbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.entry.CloudFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DropboxDownloadTask extends AsyncTask<CloudFile, Void, File> {

    /**
     * The weak reference keeps this task from holding the Context, such as an Activity, alive
     * while the download runs.
     */
    private WeakReference<Context> contextRef;
    private DbxClientV2 client;
    private String folderPath;
    private DownloadCallback callback;

    public DropboxDownloadTask(Context context, DbxClientV2 client, String folderPath, DownloadCallback callback){
        contextRef = new WeakReference<>(context);
        this.client = client;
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
        File outputFile = new File(folder, params[0].getPath());
        try {
            // `folderPath` and any missing parents are created first.
            if (!folder.exists()) folder.mkdirs();
            // `FileOutputStream` creates or truncates `outputFile` before any bytes arrive, and
            // is closed once the download ends.
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                client.files().download(params[0].getId(), params[0].getMimeType()).download(out);
            }
            Log.d("DropboxDownloadTask", outputFile.toString());
        } catch (IOException | DbxException e) {
            e.printStackTrace();
            // A failed download reaches the callback as onError.
            return null;
        }

        // `ACTION_MEDIA_SCANNER_SCAN_FILE` asks the media scanner to index the file so other apps
        // can see it. It is skipped when the Context is already gone.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(outputFile);
        intent.setData(uri);
        Context context = contextRef.get();
        if (context != null) context.sendBroadcast(intent);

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
