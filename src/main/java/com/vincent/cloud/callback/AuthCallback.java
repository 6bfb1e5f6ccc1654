/*
 * Receives whether a provider currently holds a stored access token.
 */
package com.vincent.cloud.callback;

public interface AuthCallback {

    void onResult(boolean hasAccess);
}
