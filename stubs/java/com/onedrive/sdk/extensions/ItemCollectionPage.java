package com.onedrive.sdk.extensions;

import java.util.List;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public class ItemCollectionPage implements IItemCollectionPage {
    private final List<Item> items;

    public ItemCollectionPage(List<Item> items) {
        this.items = items;
    }

    @Override
    public List<Item> getCurrentPage() {
        return items;
    }
}
