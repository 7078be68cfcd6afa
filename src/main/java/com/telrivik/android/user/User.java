/*
 * Keeps the signed-in user's state in default shared preferences and offers static helpers around
 * it: a logout confirmation dialog, the logout itself, a signed-in check and token lookup. The
 * PROFILE_ and LINKEDIN_ constants are preference keys; logout removes most of them, while
 * isLogged reads only four. Logout also clears the users content provider table, sends an
 * analytics screen hit and cancels the AlarmReceiver alarm. It then asks Model for a new token
 * and, if the reply parses, saves it under the plain "token" key that getToken returns.
 */
package com.telrivik.android.user;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.messages.AlarmReceiver;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Each key is a full prefixed string; changing a value leaves data already saved under the old
     * string unreachable.
     */
    public static final String PROFILE_LOGIN = "com.telrivik.android.oriflamelondon2015.PROFILE_LOGIN";
    public static final String PROFILE_ID = "com.telrivik.android.oriflamelondon2015.PROFILE_ID";
    public static final String PROFILE_EMAIL = "com.telrivik.android.oriflamelondon2015.PROFILE_EMAIL";
    public static final String PROFILE_FIRSTNAME = "com.telrivik.android.oriflamelondon2015.PROFILE_FIRSTNAME";
    public static final String PROFILE_LASTNAME = "com.telrivik.android.oriflamelondon2015.PROFILE_LASTNAME";
    public static final String PROFILE_HEADLINE = "com.telrivik.android.oriflamelondon2015.PROFILE_HEADLINE";
    public static final String PROFILE_DESCRIPTION = "com.telrivik.android.oriflamelondon2015.PROFILE_DESCRIPTION";
    public static final String PROFILE_COMPANY_NAME = "com.telrivik.android.oriflamelondon2015.PROFILE_COMPANY_NAME";
    public static final String PROFILE_COMPANY_POSITION = "com.telrivik.android.oriflamelondon2015.PROFILE_COMPANY_POSITION";
    public static final String PROFILE_IMAGE_URL = "com.telrivik.android.oriflamelondon2015.PROFILE_IMAGE_URL";
    public static final String PROFILE_EDUCATION = "com.telrivik.android.oriflamelondon2015.PROFILE_EDUCATION";
    public static final String PROFILE_EXPIRIENCE = "com.telrivik.android.oriflamelondon2015.PROFILE_EXPIRIENCE";
    public static final String PROFILE_COUNTRY_NAME = "com.telrivik.android.oriflamelondon2015.PROFILE_COUNTRY_NAME";
    public static final String PROFILE_COUNTRY_CODE = "com.telrivik.android.oriflamelondon2015.PROFILE_COUNTRY_CODE";
    public static final String PROFILE_ACTIVATIONCODE = "com.telrivik.android.oriflamelondon2015.PROFILE_ACTIVATIONCODE";
    public static final String PROFILE_PHONE = "com.telrivik.android.oriflamelondon2015.PROFILE_PHONE";
    /**
     * PROFILE_TOKEN is a different key from the plain "token" used by getToken and Model. logout
     * removes this one, while "token" is only overwritten when the refresh succeeds.
     */
    public static final String PROFILE_TOKEN = "com.telrivik.android.oriflamelondon2015.PROFILE_TOKEN";
    public static final String LINKEDIN_NAME = "com.telrivik.android.oriflamelondon2015.LINKEDIN_NAME";
    public static final String LINKEDIN_LASTNAME = "com.telrivik.android.oriflamelondon2015.LINKEDIN_LASTNAME";
    public static final String LINKEDIN_EMAIL = "com.telrivik.android.oriflamelondon2015.LINKEDIN_EMAIL";
    public static final String LINKEDIN_ID = "com.telrivik.android.oriflamelondon2015.LINKEDIN_ID";
    public static final String LINKEDIN_COMPANY_NAME = "com.telrivik.android.oriflamelondon2015.LINKEDIN_COMPANY_NAME";
    public static final String LINKEDIN_COMPANY_POSITION = "com.telrivik.android.oriflamelondon2015.LINKEDIN_COMPANY_POSITION";
    /**
     * The value ends in LINKEDIN_URL rather than the constant's name, so code must use the
     * constant, not a hand-written key.
     */
    public static final String LINKEDIN_PHOTO_URL = "com.telrivik.android.oriflamelondon2015.LINKEDIN_URL";
    public static final String LINKEDIN_HEADLINE = "com.telrivik.android.oriflamelondon2015.LINKEDIN_HEADLINE";
    public static final String LINKEDIN_DESCRIPTION = "com.telrivik.android.oriflamelondon2015.LINKEDIN_DESCRIPTION";
    public static final String LINKEDIN_EXPERIENCE = "com.telrivik.android.oriflamelondon2015.LINKEDIN_EXPERIENCE";
    public static final String LINKEDIN_EDUCATION = "com.telrivik.android.oriflamelondon2015.LINKEDIN_EDUCATION";


    /**
     * A comma-separated field list with a nested selector on picture-urls; it is a request value,
     * not a preference key.
     */
    public static final String LINKEDIN_FIELDS = "id,first-name,last-name,headline,picture-urls::(original),public-profile-url,email-address,positions,educations,summary";

    /**
     * action runs only from the positive button, inside the click handler; the negative button
     * does nothing beyond the dialog's own dismissal. The context must be able to show a dialog,
     * such as an Activity.
     */
    public static void showLogoutAlert(final Context context, final Runnable action) {
        new AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.c_logout_confirm))
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    action.run();
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Steps run in this order: provider rows, analytics hit, alarm, preferences, then token
     * refresh. KEY_ID_CONFERENCE is not removed, so the refresh still asks for a token for the
     * same conference.
     */
    public static void logout(Context context) {

        // The delete runs only when the query returns rows, and the cursor is closed in either
        // case.
        Cursor users = context.getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null, null,null,null);
        if(users.getCount()>0) {
            context.getContentResolver().delete(TelrivikContract.UsersEntry.CONTENT_URI,null,null);
        }
        users.close();

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Logout");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The intent names only the receiver class; this is what the cancel below must match.
        Intent intentstop = new Intent(context, AlarmReceiver.class);
        // Cancelling works only if AlarmReceiver.REQUEST_CODE and an equal AlarmReceiver intent are used
        // where the alarm is scheduled. A PendingIntent with a different request code would not
        // match.
        final PendingIntent senderstop = PendingIntent.getBroadcast(context, AlarmReceiver.REQUEST_CODE, intentstop, 0);
        AlarmManager alarmManagerstop = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels a matching pending alarm; when none is scheduled the call has no effect.
        alarmManagerstop.cancel(senderstop);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory values at once and writes to disk later. Because
        // PROFILE_ACTIVATIONCODE, PROFILE_EMAIL, LINKEDIN_ID and PROFILE_ID are all removed,
        // isLogged returns false right after this call.
        preferences.edit().remove("easy_linked_in_access_token")
            .remove(PROFILE_FIRSTNAME)
            .remove(PROFILE_LASTNAME)
            .remove(PROFILE_HEADLINE)
            .remove(PROFILE_DESCRIPTION)
            .remove(PROFILE_ACTIVATIONCODE)
            .remove(PROFILE_IMAGE_URL)
            .remove(PROFILE_EMAIL)
            .remove(PROFILE_ID)
            .remove(LINKEDIN_NAME)
            .remove(LINKEDIN_LASTNAME)
            .remove(LINKEDIN_EMAIL)
            .remove(LINKEDIN_ID)
            .remove(LINKEDIN_COMPANY_NAME)
            .remove(LINKEDIN_COMPANY_POSITION)
            .remove(LINKEDIN_HEADLINE)
            .remove(LINKEDIN_DESCRIPTION)
            .remove(LINKEDIN_PHOTO_URL)
            .remove(LINKEDIN_EXPERIENCE)
            .remove(LINKEDIN_EDUCATION)
            .remove(PROFILE_TOKEN)
            .remove("CONTEST_HAS_USER_ANSWERED")
            .apply();

        //Refresh token
        Model model = new Model(context);
        // The request is asynchronous, so logout returns before a token arrives. The failure
        // listener is empty, so on failure the old "token" value stays.
        model.getNewToken(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String response) {

                try {
                    // The reply must be a JSON object with a "token" field; otherwise the
                    // JSONException is printed and nothing is stored.
                    JSONObject json = new JSONObject(response);
                    String token = json.getString("token");
                    // commit writes synchronously on the callback's thread, unlike the apply
                    // above.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("token", token).commit();
                    Log.d("User getNewToken", "token received");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        });

    }

    /**
     * Returns true when the activation code and email are both non-empty, or else when LINKEDIN_ID
     * and PROFILE_ID are both non-empty. For example, an email with an empty code and both ids set
     * gives true through the second branch, while the same email with no ids gives false.
     */
    public static Boolean isLogged(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean logged = false;

        if (!pref.getString(PROFILE_ACTIVATIONCODE, "").isEmpty() && !pref.getString(PROFILE_EMAIL, "").isEmpty()) {
            logged = true;
        } else if (!pref.getString(LINKEDIN_ID, "").isEmpty() && !pref.getString(PROFILE_ID, "").isEmpty()) {
            logged = true;
        }

        return logged;
    }

    /**
     * Returns "" when no token has been stored; this is the key Model refreshes and updateProfile
     * reads.
     */
    public static String getToken(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("token", "");
    }
}
