/*
 * Requests all sponsors from the API with image sizing parameters and passes the result to one of
 * two listeners. The callback treats an exception, a null or empty result, or any result
 * containing "Not found" as a failure and reports error code 404 with a localized message. Any
 * other result goes to onReceive as the raw string.
 */
package com.telrivik.android.app.sponsors;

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

    public Model(Context context) {
        mContext = context;
    }

    public void getSponsors(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        // Image sizing parameters sent with the request, passed through exactly as written.
        params.put("images_conf[width]", "500");
        params.put("images_conf[height]", "500");
        params.put("images_conf[fx]", "maxwh:1");

        API.with(mContext).query("dmsSponsors/getAll", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive,
                                                  final OnDataFailureListener onFail) {

        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The null check comes first, so contains and equals never run on null. A body
                // such as "... Not found ..." counts as a failure even when e is null.
                if (result == null || e != null || result.contains("Not found") || result.equals("")) {
                    // Every failure cause reaches the listener as code 404 with the same message.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404,
                            mContext.getString(R.string.c_lc_eventcode_error)));
                } else {
                    onReceive.onDataReceived(result);
                }
            }
        };
    }
}
