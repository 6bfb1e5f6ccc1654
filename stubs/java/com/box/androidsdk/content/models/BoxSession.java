package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.requests.BoxResponse;

import stubs.LocalCloud;

/**
 * Stand-in for the Box SDK (see stubs.LocalCloud): Box's sign-in is a sign-in service, so
 * authenticate signs the user in at once with a new token; logout drops it.
 */
public class BoxSession {
    public static final LocalCloud STORAGE = new LocalCloud("box");

    private final BoxAuthentication.BoxAuthenticationInfo authInfo = new BoxAuthentication.BoxAuthenticationInfo();

    public BoxSession(Context context) {
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return authInfo;
    }

    public BoxFutureTask<BoxSession> authenticate(Context context, BoxFutureTask.OnCompletedListener<BoxSession> listener) {
        authInfo.setAccessToken(LocalCloud.newToken());
        return new BoxFutureTask<>(new BoxResponse<>(this, null)).addOnCompletedListener(listener);
    }

    public BoxFutureTask<BoxSession> logout() {
        authInfo.setAccessToken(null);
        return new BoxFutureTask<>(new BoxResponse<>(this, null));
    }
}
