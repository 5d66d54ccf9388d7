/*
 * Callback for a failed API request, receiving an Error with its code and message.
 */
package com.telrivik.android.utils.api;

public interface OnDataFailureListener {
    void onFailure(Error error);
}
