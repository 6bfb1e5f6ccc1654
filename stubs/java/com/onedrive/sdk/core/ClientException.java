package com.onedrive.sdk.core;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
