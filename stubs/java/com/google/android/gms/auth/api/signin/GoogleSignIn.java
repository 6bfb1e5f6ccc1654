package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.LocalCloud;

/**
 * Stand-in for Google Play services sign-in, which needs Play services that can't be had here.
 * SignInActivity signs in at once; the account, its scopes and its token are kept in
 * SharedPreferences, so they last like a real sign-in.
 */
public class GoogleSignIn {
    /**
     * Every sign-in here yields this one fixed account, not an account the user picks.
     */
    private static final String ACCOUNT = "user@localhost";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    static Intent signIn(Context context, List<String> scopes) {
        prefs(context).edit()
                .putString("account", ACCOUNT)
                .putStringSet("scopes", new HashSet<>(scopes))
                .putString("token", LocalCloud.newToken())
                .apply();
        return new Intent().putExtra("account", ACCOUNT).putExtra("scopes", new HashSet<>(scopes));
    }

    public static String getToken(Context context, String accountName) {
        SharedPreferences prefs = prefs(context);
        return accountName != null && accountName.equals(prefs.getString("account", null)) ? prefs.getString("token", null) : null;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        return account(prefs.getString("account", null), prefs.getStringSet("scopes", null));
    }

    private static GoogleSignInAccount account(String name, Set<String> scopeUris) {
        if (name == null) return null;
        Set<Scope> scopes = new HashSet<>();
        for (String uri : scopeUris) scopes.add(new Scope(uri));
        return new GoogleSignInAccount(name, scopes);
    }

    @SuppressWarnings("unchecked")
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A missing account fails with a plain Exception here, where Play services fail the task
        // with an ApiException carrying a status code.
        return data == null || data.getStringExtra("account") == null
                ? Tasks.<GoogleSignInAccount>forException(new Exception("sign-in cancelled"))
                : Tasks.forResult(account(data.getStringExtra("account"), (Set<String>) data.getSerializableExtra("scopes")));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
