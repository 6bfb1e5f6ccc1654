package com.vincent.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.e.f.g;
import com.dropbox.core.e.f.i;
import com.dropbox.core.e.f.r;
import com.dropbox.core.e.f.v;
import com.dropbox.core.h;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.entry.CloudFile;

import java.util.ArrayList;
import java.util.Collections;

public class DropboxListTask extends AsyncTask<String, Void, ArrayList<CloudFile>> {
    private com.dropbox.core.e.a_2 client;
    private String suffix;
    private FileListCallback callback;

    public DropboxListTask(com.dropbox.core.e.a_2 client, String suffix, FileListCallback callback){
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
            r data = client.b().a(params[0]);
            ArrayList<v> entries = new ArrayList<>(data.a());
            // Repeats the request with `data.b()` while `data.c()` is true and appends each batch,
            // so the filtering below sees the whole listing.
            while (data.c()) {
                data = client.b().b(data.b());
                entries.addAll(data.a());
            }

            for (v file : entries) {
                CloudFile cloudFile;
                // Instances of `i` are kept as folders whatever the suffix, with name and path
                // both taken from `a()`. Only `g` entries are filtered by suffix, and any other
                // type is dropped.
                if (file instanceof i) {
                    cloudFile = new CloudFile();
                    cloudFile.setName(file.a());
                    cloudFile.setPath(file.a());
                    cloudFile.setId(file.b());
                    cloudFile.setFolder(true);
                    fileList.add(cloudFile);
                } else if (file instanceof g) {
                    // `suffix` must not be null; the `NullPointerException` from `endsWith` is not
                    // caught.
                    if (file.a().endsWith(suffix)) {
                        cloudFile = new CloudFile((g) file);
                        fileList.add(cloudFile);
                    }
                }
            }
        } catch (h e) {
            // An `h` thrown while paging discards every batch already fetched, because nothing
            // reaches `fileList` until the loop ends. The callback then gets an empty list.
            e.printStackTrace();
        }
        ArrayList<CloudFile> finalResult = new ArrayList<>(fileList);
        Collections.sort(finalResult);
        return finalResult;
    }

    // return the result with callback
    protected void deliverResult(ArrayList<CloudFile> outputFile) {
        super.onPostExecute(outputFile);

        if (outputFile != null) {
            callback.onSuccess(outputFile);
        } else callback.onError();
    }
}
