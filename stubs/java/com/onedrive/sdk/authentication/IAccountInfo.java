package com.onedrive.sdk.authentication;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public interface IAccountInfo {
    String getAccessToken();
}
