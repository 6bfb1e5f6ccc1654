package com.vincent.box;

import android.os.AsyncTask;

import com.box.androidsdk.content.b.m;
import com.box.androidsdk.content.b.o;
import com.box.androidsdk.content.b.q;
import com.box.androidsdk.content.b.t;
import com.box.androidsdk.content.b.y;
import com.box.androidsdk.content.c_2;
import com.box.androidsdk.content.g;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.entry.CloudFile;

import java.util.ArrayList;
import java.util.Collections;

public class BoxListTask extends AsyncTask<String, Void, ArrayList<CloudFile>> {
    private y session;
    private String suffix;
    private FileListCallback callback;

    public BoxListTask(y session, String suffix, FileListCallback callback){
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
        c_2 service = new c_2(session);
        try {
            // Only `params[0]` is listed. The cast assumes `f()` yields a `t`; otherwise a
            // `ClassCastException` passes the catch.
            t data = (t) service.c(params[0]).f();
            ArrayList<q> items = data.a();
            if (items != null) {
                for (q file : items) {
                    CloudFile cloudFile;
                    // Instances of `o` are kept whatever the suffix and marked as folders, with
                    // name and id both taken from `b()`.
                    if (file instanceof o) {
                        cloudFile = new CloudFile();
                        cloudFile.setName(file.b());
                        cloudFile.setPath(file.a());
                        cloudFile.setId(file.b());
                        cloudFile.setFolder(true);
                        fileList.add(cloudFile);
                    } else if (file.a().endsWith(suffix)) {
                        // Entries that match the suffix but are not instances of `m` are skipped.
                        if (file instanceof m) {
                            cloudFile = new CloudFile(file);
                            fileList.add(cloudFile);
                        }
                    }
                }
            }
        } catch (g e) {
            e.printStackTrace();
        }
        // `finalResult` is never null, so `deliverResult` always reaches `onSuccess`. A caught `g`
        // leaves the list empty, the same as an empty folder.
        ArrayList<CloudFile> finalResult = new ArrayList<>(fileList);
        Collections.sort(finalResult);
        return finalResult;
    }

    protected void deliverResult(ArrayList<CloudFile> outputFile) {
        super.onPostExecute(outputFile);

        if (outputFile != null) {
            callback.onSuccess(outputFile);
        } else callback.onError();
    }
}
