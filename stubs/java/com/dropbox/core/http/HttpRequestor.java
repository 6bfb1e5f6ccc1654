package com.dropbox.core.http;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): sends the client's requests. */
public abstract class HttpRequestor {
}
