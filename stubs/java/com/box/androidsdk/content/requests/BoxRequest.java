package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

/** Stand-in for the Box SDK (see stubs.LocalCloud): a request that runs when sent. */
public abstract class BoxRequest<T> {
    public abstract T send() throws BoxException;
}
