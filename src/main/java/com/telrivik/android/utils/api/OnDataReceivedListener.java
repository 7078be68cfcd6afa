/*
 * Callback that receives successfully loaded data of type T.
 */
package com.telrivik.android.utils.api;

public interface OnDataReceivedListener<T> {
    void onDataReceived(T data);
}
