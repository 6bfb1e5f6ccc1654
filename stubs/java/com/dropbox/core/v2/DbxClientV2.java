package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): a signed-in client. */
public class DbxClientV2 {
    private final String accessToken;

    /**
     * The config is ignored here, while Dropbox's client sends its requests with it.
     */
    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        this.accessToken = accessToken;
    }

    public DbxUserAuthRequests auth() {
        return new DbxUserAuthRequests(accessToken);
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(accessToken);
    }
}
