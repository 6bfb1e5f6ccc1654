package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import stubs.LocalCloud;

/**
 * Stand-in for the OneDrive SDK, which no registry serves: a client over a local folder
 * (stubs.LocalCloud, provider "onedrive"). Callbacks come on the main thread, as the SDK's do.
 */
public class OneDriveClient implements IOneDriveClient {
    public static final LocalCloud STORAGE = new LocalCloud("onedrive");

    private final IAuthenticator authenticator;

    OneDriveClient(IAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new IDriveRequestBuilder(authenticator);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return authenticator;
    }

    public static <T> void deliver(final ICallback<T> callback, final T result, final ClientException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) callback.success(result);
                else callback.failure(error);
            }
        });
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Unlike the SDK, which shows Microsoft's sign-in screen on this activity, the stub
         * ignores the activity and signs in at once; a non-MSA authenticator is not logged in at
         * all.
         */
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            IAuthenticator authenticator = config.getAuthenticator();
            if (authenticator instanceof MSAAuthenticator) ((MSAAuthenticator) authenticator).login();
            deliver(callback, (IOneDriveClient) new OneDriveClient(authenticator), null);
        }
    }
}
