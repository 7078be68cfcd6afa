package com.telrivik.android.app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.about.Model;
import com.telrivik.android.entities.Conference;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conference login. The entry code (argument or typed) is checked against the server; an open
 * conference then gets a conference token, a closed one asks for e-mail and activation code
 * first. Once a token is stored the content loader takes over.
 */
public class LoginConferenceFragment extends Fragment {
    private EditText mEventCodeET;
    private LinearLayout mCredentialsLL;
    private EditText mEmailET;
    private EditText mActivationCodeET;
    private Button mLoginBtn;
    private ProgressBar mProgressPB;

    public static LoginConferenceFragment newInstance(String eventCode) {
        LoginConferenceFragment fragment = new LoginConferenceFragment();
        Bundle args = new Bundle();
        args.putString(LoginActivity.KEY_EVENT_CODE, eventCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_conference, container, false);
        mEventCodeET = (EditText) view.findViewById(R.id.eventCode);
        mCredentialsLL = (LinearLayout) view.findViewById(R.id.credentials);
        mEmailET = (EditText) view.findViewById(R.id.email);
        mActivationCodeET = (EditText) view.findViewById(R.id.activationCode);
        mLoginBtn = (Button) view.findViewById(R.id.loginBtn);
        mProgressPB = (ProgressBar) view.findViewById(R.id.progress);

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEventCode();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A code handed over by the conference picker is checked right away.
        if (savedInstanceState == null && getArguments() != null) {
            mEventCodeET.setText(getArguments().getString(LoginActivity.KEY_EVENT_CODE));
            checkEventCode();
        }

        // Google analytics
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Conference Login");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void checkEventCode() {
        final Context context = getActivity();
        // about.Model sends the stored code as entry_code.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LoginActivity.KEY_EVENT_CODE, mEventCodeET.getText().toString().trim()).commit();
        showProgress(true);

        Model.with(context).getConferenceDetails(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                Conference conference = (Conference) new ConferenceParser().parse(data);
                if (conference == null) {
                    onLoginFailed(R.string.c_lc_eventcode_error);
                    return;
                }
                // Fixed credentials of the build win over the form.
                String email = context.getString(R.string.c_email).isEmpty() ? mEmailET.getText().toString().trim() : context.getString(R.string.c_email);
                String code = context.getString(R.string.c_activation_code).isEmpty() ? mActivationCodeET.getText().toString().trim() : context.getString(R.string.c_activation_code);

                if (!conference.isOpen() && (email.isEmpty() || code.isEmpty())) {
                    // A closed conference asks for the attendee's credentials first.
                    mCredentialsLL.setVisibility(View.VISIBLE);
                    showProgress(false);
                    return;
                }

                // The token requests read the conference id from the prefs.
                saveConference(context, conference);
                com.telrivik.android.user.Model userModel = new com.telrivik.android.user.Model(context);
                if (conference.isOpen()) {
                    userModel.getNewToken(onTokenReceived(context, "", ""), onFailure());
                } else {
                    userModel.getToken(email, code, onTokenReceived(context, email, code), onFailure());
                }
            }
        }, onFailure());
    }

    /**
     * Stores the conference details that the other screens read from the prefs.
     */
    public static void saveConference(Context context, Conference conference) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("KEY_ID_CONFERENCE", conference.getId())
                .putBoolean("KEY_CONFERENCE_IS_OPEN", conference.isOpen())
                .putString("KEY_CONFERENCE_NAME", conference.getName())
                .putString("KEY_CONFERENCE_IMAGE_URL", conference.getImageUrl())
                .putString("KEY_CONFERENCE_DESCRIPTION", conference.getDescription())
                .putString("KEY_CONFERENCE_FACEBOOK", conference.getFacebook())
                .putString("KEY_CONFERENCE_TWITTER", conference.getTwitter())
                .putString("KEY_CONFERENCE_EMAIL", conference.getEmail())
                .putString("KEY_CONFERENCE_PHONE", conference.getPhone())
                .putString("KEY_CONFERENCE_WEBSITE", conference.getWebsite())
                .putString("KEY_CONFERENCE_FOURSQUARE", conference.getFoursquare())
                .putString("KEY_CONFERENCE_YOUTUBE", conference.getYouTube())
                .putString("KEY_CONFERENCE_START_DATE", conference.getStartDate())
                .putString("KEY_CONFERENCE_END_DATE", conference.getEndDate())
                .commit();
    }

    /**
     * getToken answers "false" for wrong credentials, which the Model passes on as data: only a
     * reply holding a token logs in.
     */
    private OnDataReceivedListener<String> onTokenReceived(final Context context, final String email, final String code) {
        return new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                String token;
                try {
                    token = new JSONObject(data).getString("token");
                } catch (JSONException e) {
                    onLoginFailed(R.string.c_lc_credentials_error);
                    return;
                }

                // user_email and user_ac let API fetch a new token for a closed conference.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("token", token)
                        .putBoolean("KEY_USER_LOGGED", true)
                        .putBoolean("KEY_CONTENT_LOADED", false)
                        .putInt("KEY_LAST_MODULE_LOADED", 0);
                if (!email.isEmpty()) {
                    editor.putString("user_email", email).putString("user_ac", code);
                }
                editor.commit();

                context.startActivity(new Intent(context, ContentLoaderActivity.class));
                ((Activity) context).finish();
            }
        };
    }

    private OnDataFailureListener onFailure() {
        return new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                onLoginFailed(R.string.c_lc_eventcode_error);
            }
        };
    }

    private void onLoginFailed(int message) {
        showProgress(false);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void showProgress(boolean show) {
        mProgressPB.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginBtn.setEnabled(!show);
    }
}
