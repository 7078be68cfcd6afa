/*
 * Sends the three news requests: fetch all alerts, mark one as read, and check for unread news.
 * Each goes through API.query with a callback from handleCallback. Each call builds its own
 * parameter map, so an instance holds only the context and can be made per call through with.
 * Results arrive as raw strings and the listeners parse them.
 */
package com.telrivik.android.app.alerts;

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

public class Model {

    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    public static Model with(Context context) {
        return new Model(context);
    }

    /**
     * Images are requested at 500 by 500; no token or entry code is added to this request.
     */
    public void getAlerts(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("images_conf[width]", "500");
        params.put("images_conf[height]", "500");
        API.with(mContext).query("dmsNews/getAll", params, handleCallback(onReceive, onFail));
    }

    public void markAsRead(String id_news, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        // The token comes from default preferences under the key "token"; if none is stored, an
        // empty string is sent.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", pref.getString("token", ""));
        params.put("id_news", id_news);
        API.with(mContext).query("dmsNews/markAsRead", params, handleCallback(onReceive, onFail));
    }

    public void checkForUnreadNews(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // No parameter map is passed; AlertReceiver calls this on each broadcast and reads
        // unread_news from the reply.
        API.with(mContext).query("dmsNews/checkForUnreadNews", null, handleCallback(onReceive, onFail));
    }

    /**
     * Passes a result to onReceive only when it is non-null, non-empty, has no exception and does
     * not contain "Not found"; anything else is reported to onFail as Error 404.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive,final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result == null || e != null || result.contains("Not found") || result.equals("")) {
                    // The message is the event-code error string even for requests that carry no
                    // event code, such as markAsRead.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                } else {
                    onReceive.onDataReceived(result);
                }
            }
        };
    }
}
