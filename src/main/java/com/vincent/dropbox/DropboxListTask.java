package com.vincent.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.entry.CloudFile;

import java.util.ArrayList;
import java.util.Collections;

public class DropboxListTask extends AsyncTask<String, Void, ArrayList<CloudFile>> {
    private DbxClientV2 client;
    private String suffix;
    private FileListCallback callback;

    public DropboxListTask(DbxClientV2 client, String suffix, FileListCallback callback){
        this.client = client;
        this.suffix = suffix;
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
            ListFolderResult data = client.files().listFolder(params[0]);
            ArrayList<Metadata> entries = new ArrayList<>(data.getEntries());
            // Repeats the request with `data.getCursor()` while `data.getHasMore()` is true and appends each batch,
            // so the filtering below sees the whole listing.
            while (data.getHasMore()) {
                data = client.files().listFolderContinue(data.getCursor());
                entries.addAll(data.getEntries());
            }

            for (Metadata file : entries) {
                CloudFile cloudFile;
                // Instances of `FolderMetadata` are kept as folders whatever the suffix, with name
                // and path both taken from `getName()`. Only `FileMetadata` entries are filtered by
                // suffix, and any other type is dropped.
                if (file instanceof FolderMetadata) {
                    cloudFile = new CloudFile();
                    cloudFile.setName(file.getName());
                    cloudFile.setPath(file.getName());
                    cloudFile.setId(file.getPathLower());
                    cloudFile.setFolder(true);
                    fileList.add(cloudFile);
                } else if (file instanceof FileMetadata) {
                    // `suffix` must not be null; the `NullPointerException` from `endsWith` is not
                    // caught.
                    if (file.getName().endsWith(suffix)) {
                        cloudFile = new CloudFile((FileMetadata) file);
                        fileList.add(cloudFile);
                    }
                }
            }
        } catch (DbxException e) {
            // A failure, also while paging, reaches the callback as onError.
            e.printStackTrace();
            return null;
        }
        Collections.sort(fileList);
        return fileList;
    }

    // return the result with callback
    protected void deliverResult(ArrayList<CloudFile> outputFile) {
        super.onPostExecute(outputFile);

        if (outputFile != null) {
            callback.onSuccess(outputFile);
        } else callback.onError();
    }
}
