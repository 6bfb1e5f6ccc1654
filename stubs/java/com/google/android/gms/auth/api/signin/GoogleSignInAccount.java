package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/** Stand-in for Google Play services sign-in (see GoogleSignIn): the signed-in account. */
public class GoogleSignInAccount {
    private final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    /**
     * A null email throws here; Play services' getAccount returns null instead.
     */
    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
