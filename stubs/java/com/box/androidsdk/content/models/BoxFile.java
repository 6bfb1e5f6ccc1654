package com.box.androidsdk.content.models;

/** Stand-in for the Box SDK (see stubs.LocalCloud). */
public class BoxFile extends BoxItem {
    public BoxFile(String id, String name) {
        super(id, name);
    }
}
