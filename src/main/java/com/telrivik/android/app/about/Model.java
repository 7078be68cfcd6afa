/*
 * Fetches the details of the conference whose event code was saved at login, and hands the raw
 * response string to one of two listeners. getConferenceDetails builds the request parameters and
 * passes them to API.query with a callback from handleCallback. That callback decides between the
 * success and failure listeners.
 */
package com.telrivik.android.app.about;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.app.login.LoginActivity;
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

    public static Model with(Context context) {
        return new Model(context);
    }

    public void getConferenceDetails(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("images_conf[width]", "500");
        params.put("images_conf[height]", "500");
        // When no event code has been stored, the lookup yields an empty string and the request is
        // still made with it.
        params.put("entry_code", PreferenceManager.getDefaultSharedPreferences(mContext).getString(LoginActivity.KEY_EVENT_CODE, ""));
        params.put("images_conf[fx]", "maxwh:1");

        API.with(mContext).query("dmsConferences/getDetails", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive,
                                                  final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // null is tested before contains and equals, so a missing body never reaches them.
                // Any exception, empty body or body containing "Not found" becomes one Error 404
                // with the event-code message.
                if (result == null || e != null || result.contains("Not found") || result.equals("")) {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                } else {
                    onReceive.onDataReceived(result);
                }
            }
        };
    }
}
