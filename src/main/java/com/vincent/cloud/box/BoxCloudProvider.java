/*
 * Connects CloudManager to Box. login writes the client credentials into the static BoxConfig and
 * opens a BoxSession, then either reports success at once when a token is stored or runs Box
 * authentication and stores the token it returns. Listing and downloading run in BoxListTask and
 * BoxDownloadTask with the session from login, so without an earlier login in this instance they
 * receive a null session. Login results reach the caller only through onAuthCreated and
 * onAuthFailure, which invoke the saved loginCallback. The token is kept in PrefsStore under
 * BOX_ACCESS_TOKEN, and its mere presence decides whether the user counts as logged in.
 */
package com.vincent.cloud.box;

import android.app.Activity;
import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxFutureTask;
import com.vincent.cloud.AbstractCloudProvider;
import com.vincent.cloud.callback.AuthCallback;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.callback.LogoutCallback;
import com.vincent.cloud.callback.ResultCallback;
import com.vincent.cloud.entry.CloudFile;
import com.vincent.prefs.PrefsStore;
import com.vincent.box.BoxDownloadTask;
import com.vincent.box.BoxListTask;

import java.lang.ref.WeakReference;

public class BoxCloudProvider extends AbstractCloudProvider implements BoxAuthentication.AuthListener {

    /**
     * Saved by login and read by onAuthCreated and onAuthFailure; null until login runs.
     */
    private ResultCallback loginCallback;
    private WeakReference<Context> contextRef;
    private PrefsStore tokenStorage;
    /**
     * Created by login and null until then; logout checks it to decide whether a remote logout is
     * needed.
     */
    private BoxSession boxClient;
    private String clientId;
    private String clientSecret;
    /**
     * Name suffix handed to BoxListTask; null until setFileType is called.
     */
    private String fileType;

    public BoxCloudProvider(Context context, String clientId, String clientSecret) {
        this.contextRef = new WeakReference<>(context);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenStorage = new PrefsStore(context);
    }

    /**
     * Checks presence only; the stored token is not validated against Box.
     */
    private boolean hasAccessToken() {
        return tokenStorage.getValue("BOX_ACCESS_TOKEN") != null;
    }

    @Override
    public void checkLogin(AuthCallback callback) {
        if (callback != null) {
            boolean hasAccess = true;
            if (!hasAccessToken()) {
                hasAccess = false;
                tokenStorage.removeValue("BOX_ACCESS_TOKEN");
            }
            callback.onResult(hasAccess);
        }
    }

    @Override
    public void listRootFiles(FileListCallback callback) {
        // Box identifies the root folder by the id "0".
        listFiles("0", callback);
    }

    @Override
    public void login(ResultCallback callback) {
        this.loginCallback = callback;
        // BoxConfig fields are static, so these settings apply to every Box session in the
        // process, not just this provider's.
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = clientId;
        BoxConfig.CLIENT_SECRET = clientSecret;
        boxClient = new BoxSession(contextRef.get());
        if (hasAccessToken()) {
            // With a stored token, success is reported without contacting Box; the auth info
            // passed in is ignored by onAuthCreated.
            onAuthCreated(boxClient.getAuthInfo());
        } else {
            // The Context must be an Activity, because the completion result is posted back to its
            // UI thread.
            boxClient.authenticate(contextRef.get(), new BoxFutureTask.OnCompletedListener<BoxSession>() {
                @Override
                public void onCompleted(final BoxResponse<BoxSession> response) {
                    ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccess()) {
                                // keep the token so later logins skip the auth screen
                                String accessToken = response.getResult().getAuthInfo().accessToken();
                                if (accessToken != null) {
                                    tokenStorage.putValue("BOX_ACCESS_TOKEN", accessToken);
                                }
                                BoxCloudProvider.this.onAuthCreated(boxClient.getAuthInfo());
                            } else {
                                // Any unsuccessful response is reported as a failed login with no
                                // exception attached.
                                BoxCloudProvider.this.onAuthFailure(boxClient.getAuthInfo(), null);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void logout(LogoutCallback callback) {
        // The token is removed before any remote call, so even a failed remote logout leaves this
        // provider logged out locally.
        tokenStorage.removeValue("BOX_ACCESS_TOKEN");
        // Without a client from an earlier login in this instance, there is no remote session to
        // end, so removing the token is the whole logout.
        if (boxClient == null) {
            // callback must be non-null here and below; unlike checkLogin, there is no null check.
            callback.onResult(true);
        } else {
            boxClient.logout().addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxSession>() {
                @Override
                public void onCompleted(final BoxResponse<BoxSession> result) {
                    ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {

                                boolean success = false;
                                // Counts as success only if the session no longer holds an access
                                // token after Box completes the logout.
                                if (result.getResult().getAuthInfo().accessToken() == null) {
                                    success = true;
                                }
                                callback.onResult(success);

                            } else {
                                callback.onResult(false);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public void listFiles(String folderId, FileListCallback callback) {
        // A null folderId returns without invoking the callback at all.
        if (folderId == null) {
            return;
        }

        // fileType, set through setFileType, is the name suffix to keep.
        BoxListTask boxRetrieveTask = new BoxListTask(boxClient, fileType, callback);
        boxRetrieveTask.execute(folderId);
    }

    @Override
    public void downloadFile(String fileId, CloudFile file, DownloadCallback callback) {
        // A null file returns without invoking the callback at all.
        if (file == null) {
            return;
        }
        BoxDownloadTask boxDownloadTask = new BoxDownloadTask(boxClient, fileId, callback);
        boxDownloadTask.execute(file);
    }

    /**
     * Token refreshes and logout events from Box are ignored here.
     */
    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception e) {
        // Throws NullPointerException if login has not saved a callback first.
        loginCallback.onResult(false);
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        loginCallback.onResult(true);
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception e) {
    }

}
