/*
 * Delivers the files found in a folder, or signals failure without details.
 */
package com.vincent.cloud.callback;

import com.vincent.cloud.entry.CloudFile;

import java.util.ArrayList;

public interface FileListCallback {

    void onSuccess(ArrayList<CloudFile> inCloudFiles);

    void onError();
}
