/*
 * Requests the conferences for the app's configured account and turns the asynchronous reply into
 * one of two listener calls. getConferences fills the query parameters and hands the request to
 * API along with a callback built by handleCallback. That callback routes the string result either
 * to the receive listener or to the failure listener.
 */
package com.telrivik.android.app.multi;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {

    private Context mContext;

    public Model(Context ctx) {
        mContext = ctx;
    }

    public void getConferences(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for images sized 500 by 500. The account id comes from a string resource, not from
        // the caller.
        params.put("images_conf[width]", "500");
        params.put("images_conf[height]", "500");
        params.put("id_account", mContext.getString(R.string.c_me_id));
        API.with(mContext)
                .query("dmsConferences/getConferencesByAccount", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Only a non-null result with no exception, not empty and not containing "Not
                // found", reaches onReceive. Every other case reaches onFail.
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    // Every failure is reported with code 404 and the same event-code message,
                    // whatever the exception was.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
