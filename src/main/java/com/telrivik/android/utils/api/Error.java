/*
 * Value object for a failed API call; replyCallback fills it with 404 or 500 and the network error
 * string.
 */
package com.telrivik.android.utils.api;

/**
 * A failed API call: a status code and the message to show.
 */
public class Error {
    private int mCode;
    private String mMessage;

    public Error(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
