package com.vincent.cloud.onedrive;

import android.app.Activity;
import android.content.Context;

import com.d.a.a.f;
import com.d.a.c.b_2;
import com.d.a.c.c;
import com.d.a.c.e;
import com.d.a.d.d;
import com.d.a.d.k;
import com.d.a.d.p;
import com.d.a.d.q;
import com.d.a.d.x;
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
     * Supplies clientId and the requested scopes for sign-in. clientId is read on every call, not
     * copied.
     */
    private final f authConfig = new f() {
        @Override
        public String c() {
            return clientId;
        }

        @Override
        public String[] d() {
            return new String[]{
                    "onedrive.readonly",
                    "wl.offline_access"
            };
        }
    };
    /**
     * Created during field initialization, before the constructor assigns clientId. authConfig
     * reads that field only when c() is called.
     */
    private final e sessionClient = c.a(authConfig);

    private String clientId;

    private String rootId;
    private String rootPath;
    private WeakReference<Context> contextRef;

    private PrefsStore tokenStore;

    /**
     * Holds the signed-in client, and null means not signed in. login sets it and a successful
     * logout clears it.
     */
    private final AtomicReference<k> clientRef = new AtomicReference<>();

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

    private ArrayList<CloudFile> toEntries(List<p> contents) {
        ArrayList<CloudFile> entries = new ArrayList<>();
        for (p item : contents) {
            CloudFile file = new CloudFile(item);
            // Keeps folders, plus items whose path (item.c) ends with rootPath. Example: rootPath
            // "/Music" keeps ".../Music". rootPath must be set before listing, or endsWith throws
            // on null.
            if ((item.f != null && item.f.a > 0)
                    || item.c.endsWith(rootPath)) {
                entries.add(file);
            }
        }
        return entries;
    }

    private void listFolder(String folderId, final FileListCallback callback) {
        // A null id returns without calling the callback.
        if (folderId == null) {
            return;
        }

        this.getClient()
                .b()
                .a(folderId)
                .b()
                .a()
                .a(new com.d.a.b.c<d>() {
                    @Override
                    public void a(b_2 error) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void a(d result) {
                        // Results that are not q are dropped, and no callback is called.
                        if (result instanceof q) {
                            if (callback != null) {
                                callback.onSuccess(toEntries(result.a()));
                            }
                        }
                    }
                });
    }

    private boolean hasToken() {
        // Looks only at the stored token, not at clientRef. A token that survives a restart still
        // reports true here even though getClient would throw.
        return tokenStore.getValue("ONE_DRIVE_ACCESS_TOKEN") != null;
    }

    /**
     * Throws rather than returning null. login relies on this exception to decide whether to start
     * sign-in.
     */
    synchronized k getClient() {
        if (clientRef.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return clientRef.get();
    }

    @Override
    public void checkLogin(AuthCallback callback) {
        // callback must be non-null, because it is not checked.
        callback.onResult(hasToken());
    }

    @Override
    public void listRootFiles(final FileListCallback fileListCallback) {
        //Get the root info from the API
        if (clientRef.get() == null) {
            return;
        }
        getClient().b()
                .a()
                .a()
                .a(new com.d.a.b.c<p>() {
                    @Override
                    public void a(b_2 error) {
                        if (fileListCallback != null) {
                            fileListCallback.onError();
                        }
                    }

                    @Override
                    public void a(p result) {
                        // The root's id is kept in rootId and used as the folder to list.
                        rootId = result.a;
                        listFolder(rootId, fileListCallback);
                    }
                });

    }

    @Override
    public void login(final ResultCallback callback) {
        try {
            // This passes only when a client already exists. Otherwise the exception starts
            // interactive sign-in.
            getClient();
            callback.onResult(true);
        } catch (UnsupportedOperationException exception) {
            new x.a_2()
                    .a(sessionClient)
                    .a((Activity) contextRef.get(), new com.d.a.b.c<k>() {
                        @Override
                        public void a(b_2 error) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void a(k result) {
                            // Set before notifying, so callback code can already call getClient.
                            clientRef.set(result);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            // The token is stored only after the callback has run.
                            String token = clientRef.get().a().a().a();
                            tokenStore.putValue("ONE_DRIVE_ACCESS_TOKEN", token);
                        }
                    });
        }
    }

    @Override
    public void logout(final LogoutCallback callback) {
        // Without a client nothing happens, and the callback is not called.
        if (clientRef.get() != null) {
            getClient()
                    .a()
                    .a(new com.d.a.b.c<Void>() {
                        @Override
                        public void a(b_2 error) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }

                        @Override
                        public void a(Void result) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            // The token and client are cleared only on success. After an error
                            // both stay in place.
                            tokenStore.removeValue("ONE_DRIVE_ACCESS_TOKEN");
                            clientRef.set(null);
                        }
                    });
        }
    }

    /**
     * Assign a root path used to filter the listed files
     *
     * @param rootPath folder
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void listFiles(String folderId, FileListCallback callback) {
        listFolder(folderId, callback);
    }

    @Override
    public void downloadFile(final String localFolder, final CloudFile cloudFile, final DownloadCallback downloadCallback) {
        // A null entry or a folder returns without calling downloadCallback.
        if (cloudFile != null && !cloudFile.isFolder()) {
            // The local target must resolve inside localFolder before the remote request is made,
            // so a path such as "../x" is rejected.
            if (!isWithinFolder(new File(localFolder), new File(localFolder, cloudFile.getPath()))) {
                if (downloadCallback != null) {
                    downloadCallback.onError();
                }
                return;
            }
            getClient().b()
                    .a(cloudFile.getName())
                    .c()
                    .a()
                    .a(new com.d.a.b.c<InputStream>() {
                        @Override
                        public void a(b_2 error) {
                            if (downloadCallback != null) {
                                downloadCallback.onError();
                            }
                        }

                        @Override
                        public void a(InputStream result) {
                            // Writing the stream to localFolder/path is handed to StreamWriteTask,
                            // which also reports to downloadCallback.
                            new StreamWriteTask(result, localFolder, cloudFile.getPath(), downloadCallback).execute();
                        }
                    });
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symlinks, and the added separator keeps "/a/b" from
     * matching "/a/bc". An IOException counts as outside.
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
