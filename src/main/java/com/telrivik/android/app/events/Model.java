package com.telrivik.android.app.events;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps API calls for events and converts FutureCallback results into the app's success and
 * failure listeners.
 */
public class Model {
    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * getEvents
     * Makes an API call to retrieve the register events from the user.
     *
     * @param onReceive success callback
     * @param onFail error callback
     */
    public void getEvents(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // Create params map
        Map<String, String> params = new HashMap<>();

        // This endpoint is called with an empty parameter map.
        API.with(mContext).query("dmsEvents/getAll", params, handleCallback(onReceive, onFail));
    }

    /**
     * handleCallback
     * Handle a callback to the API.
     *
     * @param onReceive success callback
     * @param onFail error callback
     * @return the callback for the API
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Check for the Not Found (404) error
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else { // Error
                    // Every failure is reported as 404 with the event code error message,
                    // including network exceptions.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
