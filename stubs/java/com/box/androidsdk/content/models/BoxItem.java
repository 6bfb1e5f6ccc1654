package com.box.androidsdk.content.models;

/** Stand-in for the Box SDK (see stubs.LocalCloud): a file or folder. */
public class BoxItem {
    private final String id;
    private final String name;

    public BoxItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
