/*
 * Reports page progress, then success or failure, of a PDF operation.
 */
package com.vincent.b.a.a.listener;

public interface ProgressCallback {

    void onProgress(int current);

    void onSuccess();

    void onFailure();
}
