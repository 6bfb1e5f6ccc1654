package com.box.androidsdk.content.requests;

/** Stand-in for the Box SDK (see stubs.LocalCloud): a request's outcome. */
public class BoxResponse<E> {
    private final E result;
    private final Exception exception;

    public BoxResponse(E result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public E getResult() {
        return result;
    }
}
