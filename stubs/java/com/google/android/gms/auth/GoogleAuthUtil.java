package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Stand-in for Google Play services sign-in (see api.signin.GoogleSignIn): the access token of
 * the account that the sign-in stand-in signed in.
 */
public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        String token = GoogleSignIn.getToken(context, accountName);
        if (token == null) throw new GoogleAuthException("not signed in: " + accountName);
        return token;
    }

    /** Tokens of the stand-in never expire, so there is nothing to refresh. */
    public static void invalidateToken(Context context, String token) {
    }
}
