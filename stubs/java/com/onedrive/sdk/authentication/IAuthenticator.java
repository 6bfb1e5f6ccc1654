package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public interface IAuthenticator {
    IAccountInfo getAccountInfo();

    void logout(ICallback<Void> callback);
}
