package com.telrivik.android.app.community;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the API call for the conference's users (the community).
 */
public class Model {
    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * Every user of the conference, the caller included.
     */
    public void getUsers(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        API.with(mContext).query("dmsUsers/getAll", params, handleCallback(onReceive, onFail));
    }

    /**
     * A null, empty or "Not found" reply, or an exception, is reported as Error 404.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
