package com.onedrive.sdk.extensions;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public class Folder {
    public Integer childCount;
}
