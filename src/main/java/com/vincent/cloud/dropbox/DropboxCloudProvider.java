/*
 * Connects CloudManager to Dropbox. login either reuses a token stored under DROPBOX_ACCESS_TOKEN
 * or starts the Dropbox auth activity with request code 200; the new token then arrives through
 * onActivityResult, which CloudManager must forward. Either path ends in finishLogin, which builds
 * the shared DropboxClient and reports to the saved login callback. Listing and downloading run in
 * DropboxListTask and DropboxDownloadTask with that shared client.
 */
package com.vincent.cloud.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.vincent.cloud.AbstractCloudProvider;
import com.vincent.cloud.callback.AuthCallback;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.callback.LogoutCallback;
import com.vincent.cloud.callback.ResultCallback;
import com.vincent.cloud.entry.CloudFile;
import com.vincent.prefs.PrefsStore;
import com.vincent.dropbox.DropboxDownloadTask;
import com.vincent.dropbox.DropboxListTask;

import java.lang.ref.WeakReference;

public class DropboxCloudProvider extends AbstractCloudProvider {

    private ResultCallback loginCallback;
    private WeakReference<Context> contextRef;
    private PrefsStore tokenStorage;
    private String appKey;
    private String fileType;

    public DropboxCloudProvider(Context context, String appKey) {
        this.contextRef = new WeakReference<>(context);
        this.appKey = appKey;
        this.tokenStorage = new PrefsStore(context);
    }

    private boolean hasAccessToken() {
        return tokenStorage.getValue("DROPBOX_ACCESS_TOKEN") != null;
    }

    private void finishLogin(String accessToken) {
        DropboxClient.initClient(accessToken);
        // Success is read back from storage, so it is true only once the token has been saved;
        // both callers save or read it before calling.
        loginCallback.onResult(hasAccessToken());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used when starting the Dropbox auth activity
        if (requestCode == 200) {
            // A null or empty token from the auth activity is treated as a failed login.
            String accessToken = Auth.getOAuth2Token();
            if (accessToken == null || accessToken.isEmpty()) {
                // loginCallback must have been saved by login, otherwise this throws
                // NullPointerException.
                loginCallback.onResult(false);
            } else {
                tokenStorage.putValue("DROPBOX_ACCESS_TOKEN", accessToken);
                finishLogin(accessToken);
            }
        }
    }

    @Override
    public void checkLogin(AuthCallback callback) {
        if (callback != null) {
            boolean hasAccess = true;
            if (!hasAccessToken()) {
                hasAccess = false;
                tokenStorage.removeValue("DROPBOX_ACCESS_TOKEN");
            }
            callback.onResult(hasAccess);
        }
    }

    @Override
    public void listRootFiles(FileListCallback callback) {
        // Dropbox addresses the root folder by the empty path.
        listFiles("", callback);
    }

    @Override
    public void login(ResultCallback callback) {
        this.loginCallback = callback;
        String accessToken = tokenStorage.getValue("DROPBOX_ACCESS_TOKEN");

        if (accessToken == null || accessToken.isEmpty()) {
            // The Context must be an Activity, because the auth screen is started for a result
            // with request code 200.
            Intent intent = AuthActivity.makeIntent(contextRef.get(), appKey, null, null);
            ((Activity)contextRef.get()).startActivityForResult(intent, 200);
        } else {
            finishLogin(accessToken);
        }
    }

    @Override
    public void logout(LogoutCallback callback) {
        tokenStorage.removeValue("DROPBOX_ACCESS_TOKEN");
        // Clears the static result left by the auth activity, so the next login's onActivityResult
        // does not pick up the old authorization.
        AuthActivity.result = null;
        DropboxClient.logout(callback);
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public void listFiles(String folderPath, FileListCallback callback) {
        // A null path reports onError, unlike the Box provider, which returns silently.
        if (folderPath == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        // getClient yields null if login has not finished; fileType is the name suffix to keep.
        DropboxListTask dropboxRetrieveTask = new DropboxListTask(DropboxClient.getClient(), fileType, callback);
        dropboxRetrieveTask.execute(folderPath);
    }

    @Override
    public void downloadFile(String filePath, CloudFile cloudFile, DownloadCallback callback) {
        // Folders cannot be downloaded, so they report onError just like a missing file.
        if (cloudFile == null || cloudFile.isFolder()) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // contextRef.get() may yield null if the Context has been collected since construction.
        DropboxDownloadTask dropboxDownloadTask = new DropboxDownloadTask(contextRef.get(), DropboxClient.getClient(), filePath, callback);
        dropboxDownloadTask.execute(cloudFile);
    }

}
