package com.box.androidsdk.content.models;

import java.io.File;

/** Stand-in for the Box SDK (see stubs.LocalCloud): a finished download. */
public class BoxDownload {
    private final File outputFile;

    public BoxDownload(File outputFile) {
        this.outputFile = outputFile;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
