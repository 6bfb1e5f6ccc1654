package com.dropbox.core.v2.files;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): a file or folder. */
public class Metadata {
    private final String name;
    private final String pathLower;

    public Metadata(String name, String pathLower) {
        this.name = name;
        this.pathLower = pathLower;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }
}
