package com.dropbox.core.http;

/** Stand-in for the Dropbox SDK (see android.AuthActivity): the stand-in sends nothing over HTTP. */
public class OkHttp3Requestor extends HttpRequestor {

    public OkHttp3Requestor(Object client) {
    }

    public static Object defaultOkHttpClient() {
        return new Object();
    }
}
