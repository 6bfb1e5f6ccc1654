package com.onedrive.sdk.extensions;

import java.util.Calendar;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public class Item {
    public String id;
    public Calendar lastModifiedDateTime;
    public String name;
    public Long size;
    public String webUrl;
    public Folder folder;
}
