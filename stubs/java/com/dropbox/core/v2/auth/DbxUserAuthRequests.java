package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.AuthActivity;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): revokes the token. */
public class DbxUserAuthRequests {
    private final String accessToken;

    public DbxUserAuthRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    public void tokenRevoke() throws DbxException {
        AuthActivity.revoke(accessToken);
    }
}
