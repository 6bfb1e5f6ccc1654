package com.google.android.gms.auth;

/** Stand-in for Google Play services sign-in (see api.signin.GoogleSignIn): a token request failed. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
