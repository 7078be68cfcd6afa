/*
 * Authenticates a user by e-mail and activation code and stores the result in the default shared
 * preferences. onAttach requires the host to be a FragmentManagerListener, which is then used to
 * swap screens and to report the login. onActivityCreated wires the buttons and, if a user is
 * already logged in, goes straight to authorizationCompleted. A login is a chain of three calls on
 * one Model: registerNewUser, then getToken, then getUserProfile, each started from the previous
 * call's success callback. A failure before the profile step ends with the failed-login toast from
 * onFailure.
 */
package com.telrivik.android.user;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.messages.AlarmReceiver;
import com.telrivik.android.app.myprofile.MyProfileDetailsFragment;
import com.telrivik.android.app.myprofile.MyProfileRegisterFragment;
import com.telrivik.android.app.myprofile.RemindPasswordDialogFragment;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.telrivik.android.utils.views.ClearableEditText;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form with e-mail and activation code. Subclasses choose what follows a login
 * (authorizationCompleted) and which registration screen opens (register).
 */
public class UserLogin extends Fragment implements OnDataFailureListener,
        RemindPasswordDialogFragment.RemindPasswordDialogListener {

    /**
     * Request code passed with setTargetFragment, so the remind dialog can address this fragment.
     */
    private static final int REQUEST_SHOW_REMIND = 1;

    /**
     * This is the host activity as cast in onAttach. Every screen change and the onLogIn
     * notification go through it.
     */
    public FragmentManagerListener mFMListener;
    public Button mLoginLinkedBtn;
    public TextView mHelloTV;

    private ClearableEditText mEmailAddress;
    private ClearableEditText mPassword;
    private TextView mRegister;
    private TextView mRemind;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Failing here turns a wrong host into an immediate crash with a message, instead of a
            // failure at the first screen change.
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_login, container, false);
        createView(view);

        return view;
    }

    /**
     * Looks up every view by id in v, so any layout passed in must contain all of these ids.
     */
    public void createView(View v) {
        mHelloTV = (TextView) v.findViewById(R.id.helloText);
        mEmailAddress = (ClearableEditText) v.findViewById(R.id.emailAddress);
        mPassword = (ClearableEditText) v.findViewById(R.id.password);
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        mLoginLinkedBtn = (Button) v.findViewById(R.id.loginLinkedBtn);
        mRegister = (TextView) v.findViewById(R.id.register);
        mRemind = (TextView) v.findViewById(R.id.remind);

        // Enlarge the first word of the greeting
        String hello_span = getResources().getString(R.string.profile_email_hello).split(" ")[0];
        SpannableString ss = new SpannableString(getResources().getString(R.string.profile_email_hello));
        ss.setSpan(new AbsoluteSizeSpan(32, true), 0, hello_span.length(), 0);
        mHelloTV.setText(ss);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        attachEvents();

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Login");
        t.send(new HitBuilders.AppViewBuilder().build());

        // A stored login skips the form, and the fragment is replaced by the profile details right
        // away.
        if (User.isLogged(getActivity())) {
            authorizationCompleted();
        }
    }

    private void attachEvents() {
        mLoginLinkedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password field carries the activation code. Both values are read when the
                // button is tapped, untrimmed.
                login(mEmailAddress.getText().toString(), mPassword.getText().toString());
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        mRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemindPasswordDialogFragment remindDialog = new RemindPasswordDialogFragment();
                remindDialog.setTargetFragment(UserLogin.this, REQUEST_SHOW_REMIND);
                // The empty tag means the dialog cannot be found again by tag.
                remindDialog.show(getFragmentManager(), "");
            }
        });
    }

    /**
     * updateAndLogin checks the e-mail and code, then a user token replaces the conference token
     * under both keys, so user calls (avatar, answers, messages) are sent as this user.
     */
    private void login(final String email, final String code) {
        // One Model serves all three calls of the chain, and this fragment is the failure listener
        // of the first two.
        final Model model = new Model(getActivity());
        model.registerNewUser(email, code, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // An empty id_user marks a rejected login, and the reply's text is shown. A
                    // reply with no id_user at all throws JSONException and ends in onFailure.
                    if (json.getString("id_user").isEmpty()) {
                        Toast.makeText(getActivity(), json.getString("text"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final String idUser = json.getString("id_user");
                    // The id, e-mail and code are stored before the token is requested, so they
                    // remain stored even if the token call fails. apply writes asynchronously.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putString(User.PROFILE_ID, idUser)
                            .putString(User.PROFILE_EMAIL, email)
                            .putString(User.PROFILE_ACTIVATIONCODE, code)
                            .apply();

                    model.getToken(email, code, new OnDataReceivedListener<String>() {
                        @Override
                        public void onDataReceived(String response) {
                            try {
                                String token = new JSONObject(response).getString("token");
                                // Unlike the apply above, commit writes synchronously and returns
                                // only after the token is stored.
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                        .putString(User.PROFILE_TOKEN, token)
                                        .putString("token", token)
                                        .commit();
                                // The id and token are passed on explicitly rather than read back
                                // from preferences.
                                getProfile(model, idUser, token);
                            } catch (JSONException e) {
                                onFailure(null);
                            }
                        }
                    }, UserLogin.this);
                } catch (JSONException e) {
                    onFailure(null);
                }
            }
        }, this);
    }

    /**
     * The profile only fills the stored fields; the login completes whether it arrives or not.
     */
    private void getProfile(Model model, String idUser, String token) {
        // Both the success path and the failure path end in loginCompleted. A failing profile call
        // still logs the user in, with only the id, e-mail, code and token stored.
        model.getUserProfile(idUser, token, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putString(User.PROFILE_FIRSTNAME, json.getString("firstname"))
                            .putString(User.PROFILE_LASTNAME, json.getString("lastname"))
                            .putString(User.PROFILE_HEADLINE, json.getString("headline"))
                            .putString(User.PROFILE_DESCRIPTION, json.getString("description"))
                            .putString(User.PROFILE_IMAGE_URL, json.getString("image_url"))
                            .apply();
                } catch (JSONException e) {
                    // If any field is missing, none of them is written, because getString throws
                    // before apply is reached.
                    e.printStackTrace();
                }
                loginCompleted();
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                loginCompleted();
            }
        });
    }

    /**
     * The host hears onLogIn first. Then the message poll is scheduled if the c_messages flag is
     * on, and last the form is replaced.
     */
    private void loginCompleted() {
        mFMListener.onLogIn();
        if (getResources().getBoolean(R.bool.c_messages)) {
            AlarmReceiver.schedule(getActivity());
        }
        authorizationCompleted();
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        // The model calls this for failed requests, and login calls it for unparseable replies.
        // The error argument is ignored, so every failure shows the same toast.
        Toast.makeText(getActivity(), getString(R.string.error_toast_login_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Subclasses override this to choose another screen. Unlike register, it uses
     * replaceWithFragment rather than the back-stack variant.
     */
    public void authorizationCompleted() {
        mFMListener.replaceWithFragment(new MyProfileDetailsFragment());
    }

    /**
     * Registration is added to the back stack, so Back returns to this form.
     */
    public void register() {
        mFMListener.replaceWithFragmentAndAddToBS(new MyProfileRegisterFragment());
    }

    /**
     * Required by RemindPasswordDialogListener. The dialog reports its result itself.
     */
    @Override
    public void onRemindPassword(String login) {

    }
}
