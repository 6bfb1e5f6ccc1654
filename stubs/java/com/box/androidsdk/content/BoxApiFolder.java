package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.File;
import java.util.ArrayList;

/** Stand-in for the Box SDK (see stubs.LocalCloud): lists a folder of the local Box storage. */
public class BoxApiFolder {
    private final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    public BoxRequest<BoxIteratorItems> getItemsRequest(final String folderId) {
        return new BoxRequest<BoxIteratorItems>() {
            @Override
            public BoxIteratorItems send() throws BoxException {
                if (session == null || session.getAuthInfo().accessToken() == null) {
                    throw new BoxException("not signed in", null);
                }
                ArrayList<BoxItem> entries = new ArrayList<>();
                // This stub lists the local folder in full at once, where Box's SDK asks Box's API
                // for the folder's items.
                for (File file : BoxSession.STORAGE.list(folderId)) {
                    String id = BoxSession.STORAGE.idOf(file);
                    entries.add(file.isDirectory() ? new BoxFolder(id, file.getName()) : new BoxFile(id, file.getName()));
                }
                return new BoxIteratorItems(entries);
            }
        };
    }
}
