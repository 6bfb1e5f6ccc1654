package com.vincent.box;

import android.os.AsyncTask;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.entry.CloudFile;

import java.util.ArrayList;
import java.util.Collections;

public class BoxListTask extends AsyncTask<String, Void, ArrayList<CloudFile>> {
    private BoxSession session;
    private String suffix;
    private FileListCallback callback;

    public BoxListTask(BoxSession session, String suffix, FileListCallback callback){
        this.session = session;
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
        BoxApiFolder service = new BoxApiFolder(session);
        try {
            // Only `params[0]` is listed. The cast assumes `send()` yields a `BoxIteratorItems`;
            // otherwise a `ClassCastException` passes the catch.
            BoxIteratorItems data = (BoxIteratorItems) service.getItemsRequest(params[0]).send();
            ArrayList<BoxItem> items = data.getEntries();
            if (items != null) {
                for (BoxItem file : items) {
                    CloudFile cloudFile;
                    // Instances of `BoxFolder` are kept whatever the suffix and marked as folders,
                    // with name and id both taken from `getId()`.
                    if (file instanceof BoxFolder) {
                        cloudFile = new CloudFile();
                        cloudFile.setName(file.getId());
                        cloudFile.setPath(file.getName());
                        cloudFile.setId(file.getId());
                        cloudFile.setFolder(true);
                        fileList.add(cloudFile);
                    } else if (file.getName().endsWith(suffix)) {
                        // Entries that match the suffix but are not instances of `BoxFile` are skipped.
                        if (file instanceof BoxFile) {
                            cloudFile = new CloudFile(file);
                            fileList.add(cloudFile);
                        }
                    }
                }
            }
        } catch (BoxException e) {
            e.printStackTrace();
            // A failed listing reaches the callback as onError.
            return null;
        }
        Collections.sort(fileList);
        return fileList;
    }

    protected void deliverResult(ArrayList<CloudFile> outputFile) {
        super.onPostExecute(outputFile);

        if (outputFile != null) {
            callback.onSuccess(outputFile);
        } else callback.onError();
    }
}
