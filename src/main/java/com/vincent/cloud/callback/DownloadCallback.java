/*
 * Reports a finished download's local File, or a failure without details.
 */
package com.vincent.cloud.callback;

import java.io.File;

public interface DownloadCallback {

    void onSuccess(File file);

    void onError();
}
