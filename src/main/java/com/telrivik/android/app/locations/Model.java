/*
 * Fetches all places and facilities from the server and hands the raw response string to
 * caller-supplied listeners. getPlaces sets the requested image sizes and starts the query, and
 * handleCallback decides success or failure from the reply.
 */
package com.telrivik.android.app.locations;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Data model
 */
public class Model {

    private Context mContext;

    public Model(Context context){
        mContext = context;
    }

    /**
     * Get places and facilities
     */
    public void getPlaces(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){
        Map<String, String> params = new HashMap<>();
        // Asks for main images at 500 by 500 and for the other images at 150 by 150, each width
        // and height under its own bracketed key.
        params.put("main_image_conf[width]", "500");
        params.put("main_image_conf[height]", "500");
        params.put("images_conf[width]", "150");
        params.put("images_conf[height]", "150");

        API
                .with(mContext)
                .query("dmsFacilities/getAll", params, handleCallback(
                        onReceive, onFail));
    }

    /**
     * Basic callback function
     */
    private FutureCallback<String> handleCallback(
            final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){

        // Keeps onReceive and onFail in the callback that the query calls when it completes.
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // This uses the same success test as the feedback model. Every failure goes to
                // onFail as code 404 with the event-code message.
                if (result != null && e == null && !result.contains("Not found")
                        && !result.equals("")) {
                    // The reply is passed on unparsed, so the caller has to decode it.
                    onReceive.onDataReceived(result);
                }
                else {
                    // Both the exception and the reply are dropped here, so a listener cannot tell
                    // a network error from an empty or "Not found" reply.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404,
                            mContext.getString(R.string.c_lc_eventcode_error)));
                }

            }
        };
    }

}
