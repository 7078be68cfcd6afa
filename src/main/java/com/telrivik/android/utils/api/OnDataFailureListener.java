package com.telrivik.android.utils.api;

/**
 * Single-method callback that receives a java.lang.Error, not an Exception.
 */
public interface OnDataFailureListener {
        void onFailure(Error e);
}
