/*
 * Builds string parameter maps for user account requests and hands each one, with an endpoint
 * path, to API.with(context).query. The string reply then goes through one shared callback. Every
 * method except uploadLinkedinProfile and uploadPhoto reads the conference id from default shared
 * preferences. updateProfile and uploadPhoto also read the stored token, and updateProfile reads
 * the saved email and activation code, so these must be stored before those calls. handleCallback
 * calls exactly one of the two listeners for each reply.
 */
package com.telrivik.android.user;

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
    /**
     * Used for preference lookups, for the API call and for the error message string in
     * handleCallback.
     */
    private Context mContext;

    public Model(Context context) {
        this.mContext = context;
    }

    /**
     * Sends the email, the password as activation_code and the conference id to
     * SimpleAPI/getToken. The id is read as a long that defaults to 0, and the "" prefix turns it
     * into a string: a stored 42 is sent as "42", and nothing stored is sent as "0".
     */
    public void getToken(final String email, final String password, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("email", email);
            put("activation_code", password);
        }};

        API.with(mContext).query("SimpleAPI/getToken", params, handleCallback(onReceive, onFail));
    }

    /**
     * Calls the same endpoint as getToken but sends only the conference id, with no credentials.
     * User.logout calls this to get a fresh token once the profile has been cleared.
     */
    public void getNewToken(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
        }};

        API.with(mContext).query("SimpleAPI/getToken", params, handleCallback(onReceive, onFail));
    }

    /**
     * Sends the caller's map unchanged, so any conference id or token the endpoint needs must
     * already be in params.
     */
    public void uploadLinkedinProfile(Map<String, String> params, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    /**
     * Sends the user id and token given as arguments rather than stored ones, and asks for images
     * sized 300 by 300.
     */
    public void getUserProfile(String id_user, String token, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("id_user", id_user);
            put("token", token);
            put("images_conf[width]", "300");
            put("images_conf[height]", "300");
        }};

        API.with(mContext).query("dmsUsers/getOneById", params, handleCallback(onReceive, onFail));
    }

    /**
     * Reads the token from the plain "token" key, not User.PROFILE_TOKEN. Email and activation
     * code come from the stored profile and become "" when missing. It posts to the same
     * updateAndLogin endpoint as registerNewUser and uploadLinkedinProfile.
     */
    public void updateProfile(String firstname, String lastname, String position, String description, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("firstname", firstname);
            put("lastname", lastname);
            put("company_position", position);
            put("description", description);
            put("email", PreferenceManager.getDefaultSharedPreferences(mContext).getString(User.PROFILE_EMAIL, ""));
            put("activation_code", PreferenceManager.getDefaultSharedPreferences(mContext).getString(User.PROFILE_ACTIVATIONCODE, ""));
        }};

        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    /**
     * Sends the file string exactly as given under file_content, with the stored token and no
     * conference id; the caller must supply the content already in the form the server expects.
     */
    public void uploadPhoto(String file, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", ""));
            put("file_content", file);
        }};

        API.with(mContext).query("dmsUsers/uploadAvatar", params, handleCallback(onReceive, onFail));
    }

    /**
     * Asks getActivationCode for the given email within the stored conference.
     */
    public void remindPassword(String email, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("email", email);
        }};

        API.with(mContext).query("dmsUsers/getActivationCode", params, handleCallback(onReceive, onFail));
    }

    /**
     * Sends the same three parameters as getToken, but to dmsUsers/updateAndLogin.
     */
    public void registerNewUser(final String email, final String activation_code, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {

        Map<String, String> params = new HashMap<String, String>() {{
            put("id_conference", "" + PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));
            put("email", email);
            put("activation_code", activation_code);
        }};

        Log.d("updateAndLogin",email+PreferenceManager.getDefaultSharedPreferences(mContext).getLong("KEY_ID_CONFERENCE", 0));

        API.with(mContext).query("dmsUsers/updateAndLogin", params, handleCallback(onReceive, onFail));
    }

    /**
     * Wraps the two listeners in one callback. It treats the reply as data only when there is no
     * exception and the result is non-null, non-empty and does not contain "Not found". Any other
     * outcome, network error or server reply alike, is reported as the same Error 404 with the
     * event-code error string, so callers cannot tell the causes apart.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // The check is a substring match, so a reply such as {"x":"Not found y"} also
                // counts as a failure even if the rest is valid.
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }

            }
        };
    }
}
