package com.dropbox.core;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): a failed request. */
public class DbxException extends Exception {
    public DbxException(String message, Throwable cause) {
        super(message, cause);
    }
}
