/*
 * Routes each cloud operation to the provider registered for a CloudType, through one process-wide
 * instance. init must run before getInstance, and each initX method must run before that type's
 * operations, otherwise getProvider yields null and the call does nothing, without invoking its
 * callback. The Context is held weakly and handed to each provider as it is created, so providers
 * get null if it has been collected by then. setFileType downcasts to each concrete provider,
 * because the CloudProvider interface has no such method.
 */
package com.vincent.cloud;

import android.content.Context;
import android.content.Intent;

import com.vincent.cloud.box.BoxCloudProvider;
import com.vincent.cloud.callback.AuthCallback;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.callback.LogoutCallback;
import com.vincent.cloud.callback.ResultCallback;
import com.vincent.cloud.dropbox.DropboxCloudProvider;
import com.vincent.cloud.drive.DriveStorage;
import com.vincent.cloud.entry.CloudFile;
import com.vincent.cloud.onedrive.OneDriveStorage;

import java.lang.ref.WeakReference;

public class CloudManager {

    /**
     * Set by init; a second init replaces it, dropping every provider registered on the earlier
     * instance.
     */
    private static CloudManager instance;
    private final WeakReference<Context> contextRef;
    private CloudProvider googleDriveProvider;
    private CloudProvider boxProvider;
    private CloudProvider dropBoxProvider;
    private CloudProvider oneDriveProvider;

    private CloudManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Throws IllegalArgumentException until init has been called at least once.
     */
    public static CloudManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Please create first!!!");
        }
        return instance;
    }

    /**
     * Yields null for LOCAL and for any type whose initX method has not yet run.
     */
    private CloudProvider getProvider(CloudType type) {
        switch (type) {
            case DROP_BOX:
                return dropBoxProvider;
            case BOX:
                return boxProvider;
            case ONE_DRIVE:
                return oneDriveProvider;
            case GOOGLE_DRIVE:
                return googleDriveProvider;
            default:
                return null;
        }
    }

    public static void init(Context context) {
        instance = new CloudManager(context);
    }

    /**
     * Forwards results only to Dropbox and Google Drive; Box and OneDrive never receive activity
     * results through this method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (dropBoxProvider != null) {
            dropBoxProvider.onActivityResult(requestCode, resultCode, data);
        }
        if (googleDriveProvider != null) {
            googleDriveProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void checkLogin(CloudType type, AuthCallback callback) {
        CloudProvider provider = getProvider(type);
        if (provider != null) {
            provider.checkLogin(callback);
        }
    }

    public void listRootFiles(CloudType type, FileListCallback callback) {
        CloudProvider provider = getProvider(type);
        if (provider != null) {
            provider.listRootFiles(callback);
        }
    }

    public void login(CloudType type, ResultCallback callback) {
        CloudProvider provider = getProvider(type);
        if (provider != null) {
            provider.login(callback);
        }
    }

    public void logout(CloudType type, LogoutCallback callback) {
        CloudProvider provider = getProvider(type);
        if (provider != null) {
            provider.logout(callback);
        }
    }

    /**
     * parent must be non-null whenever a provider exists for the type, since its id or name is
     * read unconditionally.
     */
    public void listFiles(CloudType type, CloudFile parent, FileListCallback callback) {
        CloudProvider provider = getProvider(type);
        if (provider != null) {
            String fileId = parent.getId();
            // OneDrive and Google Drive are given the parent's name as the path, Box and Dropbox
            // its id; for example a Box folder with id "123" is listed by "123", while a Drive
            // folder named "Docs" is listed by "Docs".
            if (type == CloudType.ONE_DRIVE || type == CloudType.GOOGLE_DRIVE) {
                fileId = parent.getName();
            }
            provider.listFiles(fileId, callback);
        }
    }

    public void downloadFile(CloudType type, String fileId, CloudFile file, DownloadCallback callback) {
        CloudProvider provider = getProvider(type);
        if (provider != null) {
            provider.downloadFile(fileId, file, callback);
        }
    }

    public void setFileType(CloudType type, String fileType) {
        CloudProvider cloudProvider = getProvider(type);

        // A type with no provider, or LOCAL, fails every instanceof test, so the call then does
        // nothing.
        if (cloudProvider instanceof DriveStorage) {
            ((DriveStorage) cloudProvider).setFileType(fileType);
        } else if (cloudProvider instanceof OneDriveStorage) {
            ((OneDriveStorage) cloudProvider).setFileType(fileType);
        } else if (cloudProvider instanceof DropboxCloudProvider) {
            ((DropboxCloudProvider) cloudProvider).setFileType(fileType);
        } else if (cloudProvider instanceof BoxCloudProvider) {
            ((BoxCloudProvider) cloudProvider).setFileType(fileType);
        }
    }

    /**
     * Replaces any earlier Dropbox provider, losing its file type and its pending login
     * callback.
     */
    public void initDropBox(String appKey) {
        this.dropBoxProvider = new DropboxCloudProvider(contextRef.get(), appKey);
    }

    /**
     * Each initX method replaces any earlier provider for its type; contextRef.get() returns null
     * if the Context has already been collected.
     */
    public void initBox(String clientId, String clientSecret) {
        this.boxProvider = new BoxCloudProvider(contextRef.get(), clientId, clientSecret);
    }

    public void initGoogleDrive() {
        this.googleDriveProvider = new DriveStorage(contextRef.get());
    }

    public void initOneDrive(String appId) {
        this.oneDriveProvider = new OneDriveStorage(contextRef.get(), appId);
    }

}
