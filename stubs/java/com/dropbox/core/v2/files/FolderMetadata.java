package com.dropbox.core.v2.files;

/** Stand-in for the Dropbox SDK (see android.AuthActivity). */
public class FolderMetadata extends Metadata {
    public FolderMetadata(String name, String pathLower) {
        super(name, pathLower);
    }
}
