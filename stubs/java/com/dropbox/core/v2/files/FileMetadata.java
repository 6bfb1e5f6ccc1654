package com.dropbox.core.v2.files;

import java.util.Date;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): a file's metadata. */
public class FileMetadata extends Metadata {
    private final long size;
    private final Date clientModified;

    public FileMetadata(String name, String pathLower, long size, Date clientModified) {
        super(name, pathLower);
        this.size = size;
        this.clientModified = clientModified;
    }

    public String getId() {
        return "id:" + getPathLower();
    }

    /** The revision: the modification time in hex, at least nine digits as Dropbox's are. */
    public String getRev() {
        return String.format("%09x", clientModified.getTime());
    }

    public long getSize() {
        return size;
    }

    public Date getClientModified() {
        return clientModified;
    }
}
