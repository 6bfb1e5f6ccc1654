package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

/** Stand-in for the Box SDK (see stubs.LocalCloud): a finished request whose listeners are told at once. */
public class BoxFutureTask<E> {
    private final BoxResponse<E> response;

    public BoxFutureTask(BoxResponse<E> response) {
        this.response = response;
    }

    public BoxFutureTask<E> addOnCompletedListener(OnCompletedListener<E> listener) {
        listener.onCompleted(response);
        return this;
    }

    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }
}
