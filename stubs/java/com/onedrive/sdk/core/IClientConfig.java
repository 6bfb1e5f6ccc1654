package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public interface IClientConfig {
    IAuthenticator getAuthenticator();
}
