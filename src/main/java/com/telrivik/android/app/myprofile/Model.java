/*
 * Builds request parameter maps for the profile web service, sends each through
 * API.with(context).query, and turns the string reply into a success or failure callback. Every
 * request except uploadPhoto reads the conference id from default shared preferences.
 * updateProfile and uploadPhoto also read the stored token, and updateProfile reads the stored
 * e-mail and activation code, so those values must be saved before these calls. All replies pass
 * through handleCallback, which decides failure from the raw reply text alone.
 */
package com.telrivik.android.app.myprofile;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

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

    public void getToken(final String email, final String password, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // Double-brace initialisation creates an anonymous HashMap subclass whose initializer
        // block fills the entries; being an inner class, it keeps a reference to this Model.
        final Map<String, String> params = new HashMap<String, String>() {{
            // The conference id is stored as a long and sent as text; when no id was saved the
            // default 0 is sent as "0".
            put("id_conference", PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0) + "");
            put("email", email);
            // The password argument is sent to the service under the activation_code key.
            put("activation_code", password);
        }};

        API.with(mContext).query("SimpleAPI/getToken", params, handleCallback(onReceive, onFail));
    }

    public void getUserProfile(String id_user, String token, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        final Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0) + "");
            put("id_user", id_user);
            put("token", token);
            // Asks the service to size the returned profile images to 300 by 300.
            put("images_conf[width]", "300");
            put("images_conf[height]", "300");
        }};

        API.with(mContext).query("dmsUsers/getOneById", params, handleCallback(onReceive, onFail));
    }

    public void updateProfile(String firstname, String lastname, String position, String description, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        final Map<String, String> params = new HashMap<String, String>() {{
            // Uses the token saved in preferences rather than one passed in; an empty string is
            // sent when none is stored.
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("id_conference", PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0) + "");
            put("firstname", firstname);
            put("lastname", lastname);
            put("headline", position);
            put("description", description);
            // E-mail and activation code come from preference keys written elsewhere; each falls
            // back to an empty string when missing.
            put("email", PreferenceManager.getDefaultSharedPreferences(mContext).getString("com.telrivik.android.oriflamelondon2015.PROFILE_EMAIL", ""));
            put("activation_code", PreferenceManager.getDefaultSharedPreferences(mContext).getString("com.telrivik.android.oriflamelondon2015.PROFILE_ACTIVATIONCODE", ""));
        }};

        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    public void uploadPhoto(String file, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        final Map<String, String> params = new HashMap<String, String>(){{
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("file_content", file);
        }};

        API.with(mContext).query("dmsUsers/uploadAvatar", params, handleCallback(onReceive, onFail));
    }

    public void remindPassword(String email, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        final Map<String, String> params = new HashMap<String, String>(){{
            put("id_conference", PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0) + "");
            put("email", email);
        }};

        API.with(mContext).query("dmsUsers/getActivationCode", params, handleCallback(onReceive, onFail));
    }

    public void registerNewUser(String email, String activation_code, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Log.d("id_conference", PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0) + "");
        final Map<String, String> params = new HashMap<String, String>(){{
            put("id_conference", PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0) + "");
            put("email", email);
            put("activation_code", activation_code);
        }};
        // Uses the same endpoint as updateProfile, but sends only the conference id, e-mail and
        // activation code.
        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    /**
     * Wraps the caller's two listeners in one Ion-style callback. Any exception, a null or empty
     * reply, or a reply containing "Not found" anywhere becomes a 404 Error carrying the event
     * code error string. For example, a reply of "User Not found" goes to onFail, while "true"
     * goes to onReceive unchanged.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The null test comes first, so contains and equals are never called on a null
                // result.
                if (result == null || e != null || result.contains("Not found") || result.equals("")) {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                } else {
                    onReceive.onDataReceived(result);
                }
            }
        };
    }
}
