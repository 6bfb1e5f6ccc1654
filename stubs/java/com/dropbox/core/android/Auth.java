package com.dropbox.core.android;

/** Stand-in for the Dropbox SDK (see AuthActivity): the token of the last sign-in. */
public class Auth {
    public static String getOAuth2Token() {
        return AuthActivity.result == null ? null : AuthActivity.result.getStringExtra("ACCESS_TOKEN");
    }
}
