package com.box.androidsdk.content.models;

import java.util.ArrayList;

/** Stand-in for the Box SDK (see stubs.LocalCloud): the items of a folder. */
public class BoxIteratorItems {
    private final ArrayList<BoxItem> entries;

    public BoxIteratorItems(ArrayList<BoxItem> entries) {
        this.entries = entries;
    }

    public ArrayList<BoxItem> getEntries() {
        return entries;
    }
}
