package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Dropbox SDK (see android.AuthActivity): lists and downloads from the local
 * Dropbox storage. Paths are "/" + the path below its folder, in lower case; the root is "".
 */
public class DbxUserFilesRequests {
    private final String accessToken;

    public DbxUserFilesRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    private void checkSignedIn() throws DbxException {
        if (!AuthActivity.isValid(accessToken)) throw new DbxException("invalid access token", null);
    }

    /** Dropbox paths ignore case: each part matches a name in any case. */
    private static File resolve(String path) {
        File file = AuthActivity.STORAGE.root();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File match = new File(file, part);
            String[] names = file.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.equalsIgnoreCase(part)) match = new File(file, name);
            }
            file = match;
        }
        return file;
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        checkSignedIn();
        List<Metadata> entries = new ArrayList<>();
        // A path that does not exist lists as empty here, where Dropbox raises a listing error.
        File[] files = resolve(path).listFiles();
        for (File file : files == null ? new File[0] : files) {
            String lower = ("/" + AuthActivity.STORAGE.idOf(file)).toLowerCase();
            entries.add(file.isDirectory() ? new FolderMetadata(file.getName(), lower)
                    : new FileMetadata(file.getName(), lower, file.length(), new Date(file.lastModified())));
        }
        return new ListFolderResult(entries, path, false);
    }

    /**
     * Here this returns no entries and echoes the cursor, which listFolder sets to the path;
     * Dropbox's call gives the next page of a listing.
     */
    public ListFolderResult listFolderContinue(String cursor) throws DbxException {
        return new ListFolderResult(new ArrayList<Metadata>(), cursor, false);
    }

    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        checkSignedIn();
        File file = resolve(path);
        try {
            FileMetadata metadata = new FileMetadata(file.getName(), path, file.length(), new Date(file.lastModified()));
            if (rev != null && !rev.equals(metadata.getRev())) throw new DbxException("no such revision: " + rev, null);
            return new DbxDownloader<>(metadata, new java.io.FileInputStream(file));
        } catch (IOException e) {
            throw new DbxException("download failed", e);
        }
    }
}
