/*
 * Connects the app to OneDrive through the OneDrive SDK. login builds an authenticated client with
 * the MSA authenticator, keeps it in clientRef and saves its access token in PrefsStore. Listing
 * and downloading go through that client. getClient throws when no client is held; login relies on
 * this to decide whether a sign-in is needed, while listRootFiles checks first and returns
 * silently. Listings become CloudFile entries filtered to non-empty folders and names ending with
 * fileType, and downloads hand the content stream to StreamWriteTask.
 */
package com.vincent.cloud.onedrive;

import android.app.Activity;
import android.content.Context;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionPage;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.vincent.cloud.AbstractCloudProvider;
import com.vincent.cloud.callback.AuthCallback;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.callback.LogoutCallback;
import com.vincent.cloud.callback.ResultCallback;
import com.vincent.cloud.entry.CloudFile;
import com.vincent.prefs.PrefsStore;
import com.vincent.stream.StreamWriteTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Access onedrive file
 */

public class OneDriveStorage extends AbstractCloudProvider {

    /**
     * Supplies the client id and the requested scopes to the OneDrive SDK; the scopes ask for
     * read-only file access and offline access.
     */
    private final MSAAuthenticator authConfig = new MSAAuthenticator() {
        @Override
        public String getClientId() {
            return clientId;
        }

        @Override
        public String[] getScopes() {
            return new String[]{
                    "onedrive.readonly",
                    "wl.offline_access"
            };
        }
    };
    /**
     * Created during field initialization, before the constructor assigns clientId. authConfig
     * reads that field only when getClientId() is called.
     */
    private final IClientConfig clientConfig = DefaultClientConfig.createWithAuthenticator(authConfig);

    /**
     * Set once in the constructor and read through authConfig.getClientId() during login.
     */
    private String clientId;

    /**
     * Id of the drive root, set by the latest successful listRootFiles call.
     */
    private String rootId;
    private String fileType;
    private WeakReference<Context> contextRef;

    /**
     * Keeps the access token under the key ONE_DRIVE_ACCESS_TOKEN; checkLogin reads only this
     * store.
     */
    private PrefsStore tokenStore;

    /**
     * Holds the signed-in client. It is empty until login succeeds and is cleared again by a
     * successful logout.
     */
    private final AtomicReference<IOneDriveClient> clientRef = new AtomicReference<>();

    /**
     * Constructor
     *
     * @param context  context
     * @param clientId client id used for authentication
     */
    public OneDriveStorage(Context context, String clientId) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.clientId = clientId;
        this.tokenStore = new PrefsStore(context);
    }

    /**
     * Builds a CloudFile for every item but adds only those passing the filter, so source order is
     * kept. An empty folder has childCount 0, so it is kept only when its name ends with fileType.
     */
    private ArrayList<CloudFile> toEntries(List<Item> contents) {
        ArrayList<CloudFile> entries = new ArrayList<>();
        for (Item item : contents) {
            CloudFile file = new CloudFile(item);
            // Keeps folders, plus items whose name ends with fileType. Example: fileType ".pdf"
            // keeps "a.pdf". fileType must be set before listing, or endsWith throws on null.
            if ((item.folder != null && item.folder.childCount > 0)
                    || item.name.endsWith(fileType)) {
                entries.add(file);
            }
        }
        return entries;
    }

    /**
     * Lists the children of one folder by id and passes the converted entries to callback. A null
     * folderId returns without calling callback, and getClient throws
     * UnsupportedOperationException when no client is held.
     */
    private void listFolder(String folderId, final FileListCallback callback) {
        if (folderId == null) {
            return;
        }

        this.getClient()
                .getDrive()
                .getItems(folderId)
                .getChildren()
                .buildRequest()
                .get(new ICallback<IItemCollectionPage>() {
                    @Override
                    public void failure(ClientException error) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void success(IItemCollectionPage result) {
                        // Results that are not an ItemCollectionPage are dropped, and no callback is called.
                        if (result instanceof ItemCollectionPage) {
                            if (callback != null) {
                                // Only the items of the current page are converted; no next page
                                // is requested.
                                callback.onSuccess(toEntries(result.getCurrentPage()));
                            }
                        }
                    }
                });
    }

    private boolean hasToken() {
        // Reflects only the stored token, so it can be true in a new instance whose clientRef is
        // still empty.
        return tokenStore.getValue("ONE_DRIVE_ACCESS_TOKEN") != null;
    }

    /**
     * The synchronized keyword covers only this read; login and logout set clientRef from SDK
     * callbacks without that lock.
     */
    synchronized IOneDriveClient getClient() {
        if (clientRef.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return clientRef.get();
    }

    @Override
    public void checkLogin(AuthCallback callback) {
        // callback must not be null here.
        callback.onResult(hasToken());
    }

    @Override
    public void listRootFiles(final FileListCallback fileListCallback) {
        //Get the root info from the API
        if (clientRef.get() == null) {
            // Without a signed-in client nothing is listed, and fileListCallback is never called.
            return;
        }
        getClient().getDrive()
                .getRoot()
                .buildRequest()
                .get(new ICallback<Item>() {
                    @Override
                    public void failure(ClientException error) {
                        if (fileListCallback != null) {
                            fileListCallback.onError();
                        }
                    }

                    @Override
                    public void success(Item result) {
                        // Remembers the root id and then lists the root with the same callback, so
                        // the caller receives the root's children through listFolder.
                        rootId = result.id;
                        listFolder(rootId, fileListCallback);
                    }
                });

    }

    @Override
    public void login(final ResultCallback callback) {
        try {
            // Throws when no client is held, which switches to the interactive login below. When a
            // client is already held, callback is answered at once.
            getClient();
            callback.onResult(true);
        } catch (UnsupportedOperationException exception) {
            new OneDriveClient.Builder()
                    .fromConfig(clientConfig)
                    .loginAndBuildClient((Activity) contextRef.get(), new ICallback<IOneDriveClient>() {
                        @Override
                        public void failure(ClientException error) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void success(IOneDriveClient result) {
                            // The client is stored before callback runs, so the callback can
                            // already list files; the token is saved only after the callback
                            // returns.
                            clientRef.set(result);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            String token = clientRef.get().getAuthenticator().getAccountInfo().getAccessToken();
                            tokenStore.putValue("ONE_DRIVE_ACCESS_TOKEN", token);
                        }
                    });
        }
    }

    @Override
    public void logout(final LogoutCallback callback) {
        // With no client held nothing happens, and callback is never called.
        if (clientRef.get() != null) {
            getClient()
                    .getAuthenticator()
                    .logout(new ICallback<Void>() {
                        @Override
                        public void failure(ClientException error) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void success(Void result) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            // Token and client are cleared only after a successful logout and
                            // after callback has run; a failed logout leaves both in place.
                            tokenStore.removeValue("ONE_DRIVE_ACCESS_TOKEN");
                            clientRef.set(null);
                        }
                    });
        }
    }

    /**
     * Assign the name suffix used to filter the listed files
     *
     * @param fileType name suffix
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public void listFiles(String folderId, FileListCallback callback) {
        listFolder(folderId, callback);
    }

    @Override
    public void downloadFile(final String localFolder, final CloudFile cloudFile, final DownloadCallback downloadCallback) {
        // Null entries and folders are skipped without calling downloadCallback.
        if (cloudFile != null && !cloudFile.isFolder()) {
            // Rejects a path that resolves outside localFolder, for example ../a, before any
            // request is made.
            if (!isWithinFolder(new File(localFolder), new File(localFolder, cloudFile.getPath()))) {
                if (downloadCallback != null) {
                    downloadCallback.onError();
                }
                return;
            }
            // Content is requested by cloudFile.getName(), which the OneDrive constructor of
            // CloudFile fills with the item id.
            getClient().getDrive()
                    .getItems(cloudFile.getName())
                    .getContent()
                    .buildRequest()
                    .get(new ICallback<InputStream>() {
                        @Override
                        public void failure(ClientException error) {
                            if (downloadCallback != null) {
                                downloadCallback.onError();
                            }
                        }

                        @Override
                        public void success(InputStream result) {
                            // The stream goes to StreamWriteTask with the folder, the file name
                            // and downloadCallback; this method calls no success callback itself.
                            new StreamWriteTask(result, localFolder, cloudFile.getPath(), downloadCallback).execute();
                        }
                    });
        }
    }

    /**
     * Uses the same canonical-path test as DriveStorage. The target must start with the folder
     * path plus a separator, and an IOException counts as outside. Example: folder /x with file
     * /x/a gives true, while a file equal to /x itself gives false.
     */
    private static boolean isWithinFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
