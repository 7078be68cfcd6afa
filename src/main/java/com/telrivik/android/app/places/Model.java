/*
 * Fetches the list of places from the remote API as a raw string and routes it to one of two
 * caller listeners. getPlaces builds the request parameters and passes a FutureCallback from
 * handleCallback. The callback calls onDataReceived with a usable body, or onFailure otherwise.
 */
package com.telrivik.android.app.places;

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

    public void getPlaces(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        // Asks the API to size the main image at 500x500 and the other images at 150x150.
        params.put("main_image_conf[width]", "500");
        params.put("main_image_conf[height]", "500");
        params.put("images_conf[width]", "150");
        params.put("images_conf[height]", "150");
        API.with(mContext).query("dmsFacilities/getAll", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The null check must come first so contains and equals are never called on null.
                // Any failure, including a thrown exception or a body containing "Not found", is
                // reported as code 404 with the same localized message.
                if (result == null || e != null || result.contains("Not found") || result.equals(""))
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                else
                    onReceive.onDataReceived(result);
            }
        };
    }
}
