/*
 * Lists the direct children of one Google Drive folder on a background thread and reports them to
 * a `FileListCallback`. `listFiles` queries `drive.files().list()` for untrashed items whose
 * parent is `params[0]`. It keeps folders and files whose MIME type equals `mimeType`, sorts them
 * and returns the list, or returns null when the request throws `IOException`. `onPostExecute`
 * hands that value to `deliverResult`, which chooses `onSuccess` or `onError`.
 */
package com.vincent.drive;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.drive.Drive;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.entry.CloudFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriveListTask extends AsyncTask<String, Void, ArrayList<CloudFile>> {
    private Drive drive;
    private String mimeType;
    private static final String TAG = "DriveListTask";
    private FileListCallback callback;

    public DriveListTask(Drive drive, String mimeType, FileListCallback callback) {
        this.drive = drive;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override
    protected ArrayList<CloudFile> doInBackground(String... params) {
        return listFiles(params);
    }

    @Override
    protected void onPostExecute(ArrayList<CloudFile> finalResult) {
        deliverResult(finalResult);
    }

    // get all files and folder from paths
    protected ArrayList<CloudFile> listFiles(String... params) {
        ArrayList<CloudFile> fileList = new ArrayList<>();
        try {
            CloudFile cloudFile;
            if( drive == null) Log.d("debug.tag","drive = null ");
            // `params[0]` is wrapped in single quotes, so a folder id `abc` gives the query `'abc'
            // in parents and trashed = false`. `setFields` limits each returned file to id, name,
            // size, modifiedTime and mimeType.
            List<com.google.api.services.drive.model.File> files = drive.files()
                    .list()
                    .setQ("'" + params[0] + "' in parents and trashed = false")
                    .setSpaces("drive")
                    .setFields("files(id, name, size, modifiedTime, mimeType)")
                    .execute()
                    .getFiles();
            // A folder with no children yields an empty list, which still goes to `onSuccess`; a
            // caught `IOException` goes to `onError`.
            if (files == null || files.isEmpty()) Log.d(TAG, "doInBackground: No File");
            else {

                for (com.google.api.services.drive.model.File file : files) {
                    // Drive gives folders the MIME type `application/vnd.google-apps.folder`. They
                    // are kept whatever `mimeType` is, with name and id both set to the Drive id
                    // and path set to the display name.
                    if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
                        cloudFile = new CloudFile();
                        cloudFile.setName(file.getId());
                        cloudFile.setPath(file.getName());
                        cloudFile.setId(file.getId());
                        cloudFile.setFolder(true);
                        fileList.add(cloudFile);
                    } else if (file.getMimeType().equals(mimeType)) {
                        // Non-folder entries are kept only when their MIME type equals `mimeType`
                        // exactly, so a null `mimeType` keeps none of them.
                        cloudFile = new CloudFile(file);
                        fileList.add(cloudFile);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // `Collections.sort` uses the natural ordering of `CloudFile`, so `CloudFile` must be
        // `Comparable`.
        Collections.sort(fileList);
        return fileList;
    }

    // return the result with callback
    protected void deliverResult(ArrayList<CloudFile> outputFile) {
        // Null means the query failed, while an empty list still counts as success.
        super.onPostExecute(outputFile);

        if (outputFile != null) {
            callback.onSuccess(outputFile);
        } else callback.onError();
    }
}
