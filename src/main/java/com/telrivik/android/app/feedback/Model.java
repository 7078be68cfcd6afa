/*
 * Sends a user's feedback text to the server's feedback endpoint and reports the outcome to
 * caller-supplied listeners. sendFeedback packs the stored token and the message into request
 * parameters. handleCallback turns the raw reply into either a success call with the response
 * string or a failure call.
 */
package com.telrivik.android.app.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback sending model
 */
public class Model {

    private Context mContext;

    public Model(Context context){
        mContext = context;
    }

    /**
     * Send a feedback to the server
     */
    public void sendFeedback(String feedback, OnDataReceivedListener<String> onReceive,
                             OnDataFailureListener onFail){
        Map<String, String> params = new HashMap<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The token is read from the default shared preferences, and an empty value is sent when
        // none is stored.
        params.put("token", preferences.getString("token", ""));
        params.put("message", feedback);

        API
                .with(mContext)
                .query("dmsConferences/feedback", params, handleCallback(onReceive, onFail));
    }

    /**
     * Basic callback function
     */
    private FutureCallback<String> handleCallback(
            final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){

        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // A reply counts as success only when it is non-null and non-empty, came with no
                // exception, and has no "Not found" text anywhere; a reply "Page Not found" with
                // no exception still fails.
                if (result != null && e == null && !result.contains("Not found")
                        && !result.equals("")) {
                    onReceive.onDataReceived(result);
                }
                else {
                    // Any failure, including a thrown exception, is reported as code 404 with this
                    // one message, and the exception is not passed on.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404,
                            mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }

}
