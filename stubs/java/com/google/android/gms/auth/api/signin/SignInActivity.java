package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google's sign-in screen (a sign-in service, not rebuilt): signs the user in at
 * once with the asked scopes and a new token, and returns RESULT_OK.
 */
public class SignInActivity extends Activity {
    static final String EXTRA_SCOPES = "scopes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, GoogleSignIn.signIn(this, getIntent().getStringArrayListExtra(EXTRA_SCOPES)));
        finish();
    }
}
