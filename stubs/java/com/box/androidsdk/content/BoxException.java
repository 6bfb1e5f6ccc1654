package com.box.androidsdk.content;

/** Stand-in for the Box SDK (see stubs.LocalCloud): a failed request. */
public class BoxException extends Exception {
    public BoxException(String message, Throwable cause) {
        super(message, cause);
    }
}
