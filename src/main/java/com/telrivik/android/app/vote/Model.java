/*
 * Sends poll requests for an event to the backend through API.with(context).query and hands the
 * text reply to the caller's listeners. getPoll fetches the poll for an event id and vote posts
 * one answer. Both pass their parameters as a string map and share handleCallback, which decides
 * success or failure for every reply.
 */
package com.telrivik.android.app.vote;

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

    public void getPoll(String id, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("id_event", id);
        API.with(mContext).query("dmsPolls/getAll", params, handleCallback(onReceive, onFail));
    }

    public void vote(String id, String id_poll, String answer, String text, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<>();
        params.put("id_event", id);
        params.put("id_poll", id_poll);
        params.put("id_polls_answer", answer);
        params.put("answer", text);
        API.with(mContext).query("dmsPolls/votePoll", params, handleCallback(onReceive, onFail));

    }

    /**
     * Any exception, a null or empty reply, or a reply containing "Not found" goes to onFail as
     * the same Error with code 404 and the event-code error string, so callers cannot tell a
     * network error from a missing poll.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }
}
