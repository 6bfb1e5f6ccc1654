package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK (see OneDriveClient): the requests on the local OneDrive storage
 * that the app makes, root, children and content. Ids are paths below its folder.
 */
public class IDriveRequestBuilder {
    private final IAuthenticator authenticator;

    IDriveRequestBuilder(IAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    private void checkSignedIn() {
        if (authenticator.getAccountInfo() == null) throw new ClientException("not signed in", null);
    }

    private static Item item(File file) {
        Item item = new Item();
        item.id = OneDriveClient.STORAGE.idOf(file);
        item.name = file.getName();
        item.size = file.length();
        // Unlike OneDrive, whose webUrl is a web link to the item, this stub gives the local
        // file's file: URI.
        item.webUrl = file.toURI().toString();
        item.lastModifiedDateTime = Calendar.getInstance();
        item.lastModifiedDateTime.setTimeInMillis(file.lastModified());
        if (file.isDirectory()) {
            item.folder = new Folder();
            item.folder.childCount = OneDriveClient.STORAGE.list(item.id).length;
        }
        return item;
    }

    public Request<Item> getRoot() {
        return new Request<Item>() {
            @Override
            Item load() {
                checkSignedIn();
                Item root = item(OneDriveClient.STORAGE.root());
                // In OneDrive the root item carries a drive-assigned id; here it is the literal
                // "root", which LocalCloud maps back to the provider folder.
                root.id = "root";
                return root;
            }
        };
    }

    public ItemRequests getItems(String id) {
        return new ItemRequests(id);
    }

    public class ItemRequests {
        private final String id;

        ItemRequests(String id) {
            this.id = id;
        }

        /**
         * Every child comes back in this one page, with no next page, where OneDrive pages large
         * folders.
         */
        public Request<IItemCollectionPage> getChildren() {
            return new Request<IItemCollectionPage>() {
                @Override
                IItemCollectionPage load() {
                    checkSignedIn();
                    List<Item> items = new ArrayList<>();
                    for (File file : OneDriveClient.STORAGE.list(id)) items.add(item(file));
                    return new ItemCollectionPage(items);
                }
            };
        }

        public Request<InputStream> getContent() {
            return new Request<InputStream>() {
                @Override
                InputStream load() throws IOException {
                    checkSignedIn();
                    return OneDriveClient.STORAGE.open(id);
                }
            };
        }
    }

    /** A request: buildRequest() then get(callback), answered on the main thread. */
    public abstract static class Request<T> {
        abstract T load() throws IOException;

        public Request<T> buildRequest() {
            return this;
        }

        public void get(ICallback<T> callback) {
            try {
                OneDriveClient.deliver(callback, load(), null);
            } catch (IOException | ClientException e) {
                OneDriveClient.deliver(callback, null, new ClientException(e.getMessage(), e));
            }
        }
    }
}
