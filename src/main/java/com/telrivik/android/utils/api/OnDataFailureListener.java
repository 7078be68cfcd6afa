package com.telrivik.android.utils.api;

/**
 * Single-method callback that receives the API Error of this package, not an Exception.
 */
public interface OnDataFailureListener {
        void onFailure(Error e);
}
