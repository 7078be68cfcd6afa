/*
 * Value object that pairs an API error code with its message; both are set once and exposed only
 * through toString, as in "Error 404: Not found".
 */
package com.telrivik.android.utils.api;

/**
 * A failed API call as the Models report it: a code (404 for a missing or unusable reply) and the
 * message to show.
 */
public class Error {
    private int mCode;
    private String mMessage;

    public Error(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "Error " + mCode + ": " + mMessage;
    }
}
