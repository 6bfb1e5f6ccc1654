/*
 * Reports whether a provider's login attempt ended successfully.
 */
package com.vincent.cloud.callback;

public interface ResultCallback {

    void onResult(boolean success);

}
