/*
 * Sends requests with form body parameters to the server through Ion and renews the session token
 * when the server asks for it. query builds the URL from a string resource plus the method name,
 * adds the stored token and fixed client fields through setParams, and wraps the caller's callback
 * with handleResponse. A reply containing the authorization text makes getToken fetch a new token,
 * store it in default preferences and replay the same query; a token request answered with an
 * empty string or "false" logs the user out. One shared instance serves all callers, and its
 * context is replaced on every call to with.
 */
package com.telrivik.android.utils.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telrivik.android.R;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class API {

    /**
     * volatile lets the double-checked locking in with publish a fully built instance to other
     * threads.
     */
    private static volatile API sInstance;

    private Context mContext;
    Future<File> mFile;

    public static API with(Context c) {
        if (sInstance == null) {
            synchronized (API.class) {
                if (sInstance == null) {
                    sInstance = new API(c);
                }
            }
        }
        // The context is overwritten on each call, so later requests, preference reads and the
        // logout in getToken use whichever context called with last.
        sInstance.mContext = c;
        return sInstance;
    }

    private API() {
    }

    private API(Context c) {
        mContext = c;
    }

    public void query(String method, Map<String, String> params, FutureCallback<String> response) {
        String url = getAPIUrl() + method;
        Builders.Any.B afr = Ion.with(mContext).load(url);
        setParams(afr, params);
        // method and params are captured so the same request can be replayed after a token
        // refresh.
        afr.asString().setCallback(handleResponse(response, method, params));
    }

    public void downloadFile(String url, FutureCallback<File> callback, String filePath) {
        // mFile keeps only the future of the most recent download; each call replaces it.
        mFile = Ion.with(mContext)
                .load(url)
                .write(new File(filePath))
                .setCallback(handleDownloadResponse(callback));

    }

    private void setParams(Builders.Any.B afr, Map<String, String> params) {
        if(params == null) {
            params = new HashMap<>();
        }
        // Fields are put into the caller's own map, so a replayed request reuses that map and its
        // old token is overwritten with the freshly stored one. When no token is stored, an empty
        // string is sent.
        params.put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
        params.put("no_sleep", "true");
        params.put("app_ver", "1a");
        params.put("api_ver", "2");

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            afr.setBodyParameter(key, value);
        }
    }

    private FutureCallback<String> handleResponse(final FutureCallback<String> response, final String method,
                                                  final Map<String, String> params) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Any reply whose text contains this phrase, even one that arrives with an error,
                // starts a token refresh instead of reaching the caller. The caller then hears
                // only from the replayed query or from getToken's failure paths.
                if (result != null && result.contains("Authorization required")) {
                    getToken(response, method, params);
                } else {
                    response.onCompleted(e, result);
                }
            }
        };
    }

    private FutureCallback<File> handleDownloadResponse(final FutureCallback<File> response) {
        return new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                // Only forwards the result; download replies get no token handling.
                response.onCompleted(e, result);
            }
        };
    }

    private void getToken(final FutureCallback<String> response, final String method, final Map<String, String> params) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Double-brace initialisation builds an anonymous HashMap subclass filled at construction.
        // The conference id defaults to 0, and email and activation code are sent only when the
        // conference is stored as not open; a missing flag counts as open.
        Map<String, String> token_params = new HashMap<String, String>() {{
            put("id_conference", String.valueOf(prefs.getLong("KEY_ID_CONFERENCE", 0)));
            if (!prefs.getBoolean("KEY_CONFERENCE_IS_OPEN", true)) {
                put("email", prefs.getString("user_email", ""));
                put("activation_code", prefs.getString("user_ac", ""));
            }
        }};

        // The token request goes through query as well, so it carries the currently stored token
        // and passes through the same authorization check.
        query("SimpleAPI/getToken", token_params, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // An empty or "false" reply is treated as a rejected login. The user is sent to
                // LoginActivity, all preferences are cleared and every cached table is emptied.
                // The calling Activity is then finished. A transport error goes to the caller.
                if (result == null) {
                    response.onCompleted(e, null);
                } else if (Arrays.asList(new String[]{"", "false"}).contains(result)) {
                    API.this.mContext.startActivity(new Intent(API.this.mContext, LoginActivity.class));
                    PreferenceManager.getDefaultSharedPreferences(API.this.mContext).edit().clear().commit();
                    API.this.mContext.getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
                    API.this.mContext.getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, null);
                    API.this.mContext.getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, null, null);
                    API.this.mContext.getContentResolver().delete(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null);
                    API.this.mContext.getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
                    API.this.mContext.getContentResolver().delete(TelrivikContract.LocationsEntry.CONTENT_URI, null, null);
                    API.this.mContext.getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);
                    if (API.this.mContext instanceof Activity) {
                        ((Activity) API.this.mContext).finish();
                    }
                } else {
                    String token = "";
                    // If the reply is not JSON holding "token", the caller gets the error and the
                    // original request is not retried.
                    try {
                        token = new JSONObject(result).getString("token");
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                        response.onCompleted(jse, null);
                        return;
                    }
                    // commit writes synchronously, so the replayed query below reads the new token
                    // in setParams.
                    PreferenceManager.getDefaultSharedPreferences(API.this.mContext).edit().putString("token", token).commit();
                    API.this.query(method, params, response);

                }
            }
        });

    }


    private String getAPIUrl() {
        // Method names are appended to this base directly, e.g. base plus "SimpleAPI/getToken", so
        // the base must end with any separator the URL needs.
        return mContext.getString(R.string.c_api_url);
    }

}
