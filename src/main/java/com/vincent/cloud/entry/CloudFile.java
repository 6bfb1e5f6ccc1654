/*
 * Holds one file or folder entry in a single shape for Box, OneDrive, Dropbox, Google Drive and
 * local files, with one constructor for each source. Which field holds what differs per
 * constructor. For the four cloud sources name receives the provider item id, which the storage
 * classes pass back when fetching content, and path receives the display name. Entries sort
 * folders first and then by path, and they travel between Android components as a Parcel.
 */
package com.vincent.cloud.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.onedrive.sdk.extensions.Item;
import com.dropbox.core.v2.files.FileMetadata;
import com.vincent.cloud.DateUtils;

import java.io.File;
import java.util.Date;

/**
 * File/Folder entry
 */

public class CloudFile implements Parcelable, Comparable {

    private String name;
    private String path;
    private String id;
    private boolean folder;

    private String mimeType;
    private long size;
    /**
     * Left null by the no-argument and Box constructors; size likewise stays 0 there.
     */
    private Date modified;
    private boolean local;

    /**
     * Constructor
     */
    public CloudFile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other misreads every later field. Booleans travel as bytes, and any non-zero byte is
     * read as true.
     */
    protected CloudFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        id = in.readString();
        folder = in.readByte() != 0;
        mimeType = in.readString();
        size = in.readLong();
        modified = (Date) in.readSerializable();
        local = in.readByte() != 0;
    }

    /**
     * Constructor for box file
     *
     * @param item item
     */
    public CloudFile(BoxItem item) {
        // Box entries keep size 0 and modified null, because neither value is read from the item.
        this.name = item.getId();
        this.path = item.getName();
        this.id = item.getId();
        folder = item instanceof BoxFolder;
        this.mimeType = "";
        this.local = false;
    }

    /**
     * Constructor for onedrive file
     *
     * @param item item
     */
    public CloudFile(Item item) {
        this.name = item.id;
        this.path = item.name;
        // For OneDrive entries id holds the item's web URL, not the item id.
        this.id = item.webUrl;
        // Counts as a folder only when item.folder is set and item.folder.childCount is positive.
        folder = item.folder != null && item.folder.childCount > 0;
        this.mimeType = "";
        this.size = item.size;
        this.modified = item.lastModifiedDateTime.getTime();
        this.local = false;
    }

    /**
     * Constructor for dropbox file
     *
     * @param entry item
     */
    public CloudFile(FileMetadata entry) {
        this.name = entry.getId();
        this.path = entry.getName();
        // id is the lowercased path. mimeType receives the revision string, and folder is always
        // false because FileMetadata describes files only.
        this.id = entry.getPathLower();
        folder = false;
        this.mimeType = entry.getRev();
        this.size = entry.getSize();
        this.modified = entry.getClientModified();
        this.local = false;
    }

    /**
     * Constructor for google drive file
     *
     * @param entry item
     */
    public CloudFile(com.google.api.services.drive.model.File entry) {
        this.name = entry.getId();
        this.path = entry.getName();
        this.id = entry.getId();
        // Compares the mime type with the Google Drive folder type. entry.getMimeType() must not be null.
        folder = entry.getMimeType().equals("application/vnd.google-apps.folder");
        this.mimeType = "";
        this.size = entry.getSize();
        this.modified = DateUtils.toDate(entry.getModifiedTime());
        this.local = false;
    }

    /**
     * Constructor for local file entity
     *
     * @param localFile local file
     */
    public CloudFile(File localFile) {
        // Local entries have an empty name and use the absolute path as id. folder, size and
        // modified are read from the file system once, at construction.
        this.name = "";
        this.path = localFile.getName();
        this.id = localFile.getAbsolutePath();
        this.folder = localFile.isDirectory();
        this.mimeType = "";
        this.size = localFile.length();
        this.modified = new Date(localFile.lastModified());
        this.local = true;
    }

    /**
     * Compare 2 entries, put folder before file
     *
     * @param entry other file
     * @return integer value
     */
    public int compareEntries(CloudFile entry) {
        if (isFolder() && !entry.isFolder()) {
            return -1;
        }
        if (!isFolder() && entry.isFolder()) {
            return 1;
        }
        // Entries of the same kind are ordered by String.compareTo on path, which is
        // case-sensitive, so "B.txt" sorts before "a.txt". path must be non-null on this side.
        return path.compareTo(entry.getPath());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder(boolean isFolder) {
        this.folder = isFolder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String pathname) {
        this.path = pathname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int compareTo(Object another) {
        // Casts without a check, so comparing with anything other than a CloudFile throws
        // ClassCastException.
        return compareEntries((CloudFile) another);
    }

    public boolean isFolder() {
        return folder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public Date getModified() {
        return modified;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(id);
        dest.writeByte((byte) (folder ? 1 : 0));
        dest.writeString(mimeType);
        dest.writeLong(size);
        // modified may be null; writeSerializable writes the null and readSerializable returns it
        // as null.
        dest.writeSerializable(modified);
        dest.writeByte((byte) (local ? 1 : 0));
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor above.
     */
    public static final Creator<CloudFile> CREATOR = new Creator<CloudFile>() {
        @Override
        public CloudFile createFromParcel(Parcel in) {
            return new CloudFile(in);
        }

        @Override
        public CloudFile[] newArray(int size) {
            return new CloudFile[size];
        }
    };
}
