/*
 * Callback for a successful API request; the content lists receive the reply text as T.
 */
package com.telrivik.android.utils.api;

public interface OnDataReceivedListener<T> {
    void onDataReceived(T data);
}
