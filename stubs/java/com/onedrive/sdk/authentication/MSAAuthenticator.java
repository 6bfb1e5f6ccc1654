package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.extensions.OneDriveClient;

import stubs.LocalCloud;

/**
 * Stand-in for the OneDrive SDK (see extensions.OneDriveClient). Microsoft's sign-in is a
 * sign-in service: login signs the user in at once with a new token; logout drops it.
 */
public abstract class MSAAuthenticator implements IAuthenticator {
    private String accessToken;

    public abstract String getClientId();

    public abstract String[] getScopes();

    public void login() {
        accessToken = LocalCloud.newToken();
    }

    @Override
    public IAccountInfo getAccountInfo() {
        final String token = accessToken;
        return token == null ? null : new IAccountInfo() {
            @Override
            public String getAccessToken() {
                return token;
            }
        };
    }

    @Override
    public void logout(ICallback<Void> callback) {
        accessToken = null;
        OneDriveClient.deliver(callback, null, null);
    }
}
