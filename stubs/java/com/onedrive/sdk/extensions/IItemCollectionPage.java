package com.onedrive.sdk.extensions;

import java.util.List;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public interface IItemCollectionPage {
    List<Item> getCurrentPage();
}
