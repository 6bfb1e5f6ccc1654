package com.dropbox.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): a download in progress. */
public class DbxDownloader<R> {
    private final R result;
    private final InputStream body;

    public DbxDownloader(R result, InputStream body) {
        this.result = result;
        this.body = body;
    }

    public R download(OutputStream out) throws DbxException, IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = body.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            body.close();
            out.close();
        }
        return result;
    }
}
