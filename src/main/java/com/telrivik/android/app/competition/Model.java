/*
 * Wraps the contest endpoints. Each method builds a parameter map with the conference id from
 * default preferences (0 when absent) and a token, then queries the API. Every reply goes through
 * handleCallback, which calls exactly one of the caller's two listeners. The two answer-sending
 * methods read their token from a different preference key than the three query methods, and both
 * post to the same endpoint, differing only in the answer parameter.
 */
package com.telrivik.android.app.competition;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {
    /**
     * Used both for reading preferences and for the localized error text in handleCallback.
     */
    private Context mContext;


    public Model(Context context){
        this.mContext = context;
    }

    /**
     * Requests the contest for the current conference; the width and height entries request a 500
     * by 500 main image, whose URL and size are then cached by CompetitionFragment.
     */
    public void getContestInfo(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail){
        // The double-brace form creates an anonymous HashMap subclass whose initializer fills the
        // entries when the map is constructed.
        final Map<String,String> params = new HashMap<String,String>(){{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE",0));
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token",""));
            put("main_image_conf[width]", "500");
            put("main_image_conf[height]", "500");
        }};

        API.with(mContext).query("dmsContests/getForConference", params, handleCallback(onReceive, onFail));
    }

    /**
     * Same parameters as isClosed but a different endpoint; the reply is expected to carry
     * has_user_answered.
     */
    public void hasUserAnswered(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail){
        final Map<String,String> params = new HashMap<String,String>(){{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE",0));
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token",""));
        }};

        API.with(mContext).query("dmsContests/hasUserAnswered", params, handleCallback(onReceive, onFail));
    }

    public void isClosed(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail){
        final Map<String,String> params = new HashMap<String,String>(){{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE",0));
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token",""));
        }};

        API.with(mContext).query("dmsContests/isClosed", params, handleCallback(onReceive, onFail));
    }

    /**
     * Sends a file answer. The file travels as a string in file_content together with the question
     * id.
     */
    public void sendFileAnswer(final String id_question, final String file, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail){
        final Map<String,String> params = new HashMap<String,String>(){{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE",0));
            put("id_contests_question", id_question);
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("com.telrivik.android.oriflamelondon2015.PROFILE_TOKEN",""));
            put("file_content", file);
        }};

        API.with(mContext).query("dmsContests/sendAnswer", params, handleCallback(onReceive, onFail));
    }

    /**
     * Sends the chosen option's id for a single-choice question to the same endpoint as
     * sendFileAnswer.
     */
    public void sendRadioAnswer(final String id_question, final String id_answer, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail){
        final Map<String,String> params = new HashMap<String,String>(){{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE",0));
            put("id_contests_question", id_question);
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("com.telrivik.android.oriflamelondon2015.PROFILE_TOKEN",""));
            put("id_contests_questions_answer", id_answer);
        }};

        API.with(mContext).query("dmsContests/sendAnswer", params, handleCallback(onReceive, onFail));
    }

    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // A reply counts as a failure when it is null, comes with an exception, is empty,
                // or contains "Not found" anywhere. For example a body of "Item Not found" is
                // reported through onFail with code 404 even though the request completed. Only
                // other replies reach onReceive.
                if (result == null || e != null || result.contains("Not found") || result.equals("")) {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }
                else{
                    onReceive.onDataReceived(result);
                }
            }
        };
    }
}
