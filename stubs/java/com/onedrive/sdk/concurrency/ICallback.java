package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
