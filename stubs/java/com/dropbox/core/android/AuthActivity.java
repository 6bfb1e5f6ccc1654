package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import stubs.LocalCloud;

/**
 * Stand-in for the Dropbox SDK (not usable with a local server: it only speaks https to Dropbox's
 * hosts). The sign-in screen is a sign-in service: it signs the user in at once with a new token,
 * valid until revoked. The files come from the local folder of stubs.LocalCloud.
 */
public class AuthActivity extends Activity {
    public static final LocalCloud STORAGE = new LocalCloud("dropbox");
    public static Intent result;
    private static final String EXTRA_APP_KEY = "app_key";

    public static Intent makeIntent(Context context, String appKey, String webHost, String apiType) {
        return new Intent(context, AuthActivity.class).putExtra(EXTRA_APP_KEY, appKey);
    }

    private static final Set<String> revoked = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new Intent().putExtra("ACCESS_TOKEN", LocalCloud.newToken());
        setResult(RESULT_OK);
        finish();
    }

    public static boolean isValid(String token) {
        return token != null && !revoked.contains(token);
    }

    public static void revoke(String token) {
        revoked.add(token);
    }
}
