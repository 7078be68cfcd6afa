/*
 * Builds the parameter maps for the messages endpoints and sends each request through API, routing
 * every reply to either the caller's data listener or its failure listener. All methods share
 * handleCallback, so on success each caller gets the raw reply string, and on any failure it gets
 * one generic 404 Error. The context is kept so the failure text can be read from resources when
 * the reply arrives.
 */
package com.telrivik.android.app.messages;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the API calls for messages. All of them need a token carrying a logged-in user.
 */
public class Model {

    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * Builds a fresh Model on every call; apart from the context, no state is shared between
     * calls.
     */
    public static Model with(Context context) {
        return new Model(context);
    }

    /**
     * One thread per partner, newest first.
     */
    public void getThreads(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        API.with(mContext).query("dmsMessages/getConversations", new HashMap<String, String>(), handleCallback(onReceive, onFail));
    }

    /**
     * The last limit messages with the partner, oldest first. The server marks them read.
     */
    public void getMessages(long idPartner, int limit, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // All values go to the server as strings; for example idPartner 42 and limit 100 become
        // "42" and "100".
        Map<String, String> params = new HashMap<>();
        params.put("id_partner", String.valueOf(idPartner));
        params.put("limit", String.valueOf(limit));
        API.with(mContext).query("dmsMessages/getMessages", params, handleCallback(onReceive, onFail));
    }

    public void sendMessage(long idReceiver, String message, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("id_receiver", String.valueOf(idReceiver));
        params.put("message", message);
        API.with(mContext).query("dmsMessages/sendMessage", params, handleCallback(onReceive, onFail));
    }

    /**
     * Hides the conversation for the caller only; the reply is "true".
     */
    public void deleteConversation(String idPartner, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        // This method already receives the partner id as text and passes it on unchanged.
        params.put("id_partner", idPartner);
        API.with(mContext).query("dmsMessages/deleteConversation", params, handleCallback(onReceive, onFail));
    }

    public void checkForUnreadMessages(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // Sends null instead of a parameter map.
        API.with(mContext).query("dmsMessages/checkForUnreadMessages", null, handleCallback(onReceive, onFail));
    }

    /**
     * A null, empty or "Not found" reply, or an exception, is reported as Error 404.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Success needs all four checks at once: no exception, a non-null reply, no "Not
                // found" text in it, and not an empty string.
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    // Any exception is dropped, so callers only see code 404 and the shared error
                    // text and cannot tell a network failure from an empty reply.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
