/*
 * Reports the outcome of a provider logout; Dropbox always reports true.
 */
package com.vincent.cloud.callback;

public interface LogoutCallback {

    void onResult(boolean finished);
}
