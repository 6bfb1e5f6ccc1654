/*
 * Defines the operations each cloud backend offers, with results delivered through callbacks
 * rather than return values. listFiles and downloadFile take a backend-specific path or id, which
 * CloudManager picks per type.
 */
package com.vincent.cloud;

import android.content.Intent;

import com.vincent.cloud.callback.AuthCallback;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.callback.LogoutCallback;
import com.vincent.cloud.callback.ResultCallback;
import com.vincent.cloud.entry.CloudFile;

public interface CloudProvider {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void checkLogin(AuthCallback callback);

    void listRootFiles(FileListCallback callback);

    void login(ResultCallback callback);

    void logout(LogoutCallback callback);

    void listFiles(String path, FileListCallback callback);

    void downloadFile(String path, CloudFile file, DownloadCallback callback);
}
