package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public interface IOneDriveClient {
    IDriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();
}
