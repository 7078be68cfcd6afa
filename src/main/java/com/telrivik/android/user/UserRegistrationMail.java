/*
 * Registers a new account from an email address and a password typed twice. The register button
 * stays disabled and dimmed until the policy checkbox is ticked; a tap checks the email length and
 * that both passwords match, then asks Model to register. A reply with a user id is saved to
 * default shared preferences, and when no token is stored yet a second request fetches one before
 * MyProfileDetailsFragment is shown; a reply with an empty id shows the server's text instead. The
 * host must implement FragmentManagerListener and be a MainActivity.
 */
package com.telrivik.android.user;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.myprofile.MyProfileDetailsFragment;
import com.telrivik.android.app.policy.PrivacyPolicyActivity;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.telrivik.android.utils.views.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationMail extends Fragment implements OnDataFailureListener, OnDataReceivedListener<String> {

    public FragmentManagerListener mFMListener;
    /**
     * Public so it can be changed before onCreateView; a replacement layout must still contain
     * every id looked up in createViews.
     */
    public int mLayoutResource = R.layout.fragment_myprofile_register;

    private ClearableEditText mEmailAdress;
    private ClearableEditText mPassword;
    private ClearableEditText mRepassword;
    private Button mRegisterBtn;
    private CheckBox mPolicyCheckbox;
    private TextView mHelloTV;
    private TextView mPrivacyLinkTV;
    private String mPrivacy;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(mLayoutResource, container, false);
        createViews(view);

        return view;
    }

    private void createViews(ViewGroup view) {

        mEmailAdress = (ClearableEditText) view.findViewById(R.id.emailAddress);
        mPassword = (ClearableEditText) view.findViewById(R.id.password);
        // Both password fields mask their input.
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        mRepassword = (ClearableEditText) view.findViewById(R.id.passwordRecap);
        mRepassword.setTransformationMethod(new PasswordTransformationMethod());
        mPolicyCheckbox = (CheckBox) view.findViewById(R.id.policy);
        mPrivacyLinkTV = (TextView) view.findViewById(R.id.privacyPolicy);
        mRegisterBtn = (Button) view.findViewById(R.id.register);
        mHelloTV = (TextView) view.findViewById(R.id.helloText);

        // Starts disabled and at 40% opacity; only the checkbox listener enables it.
        mRegisterBtn.setEnabled(false);
        mRegisterBtn.setAlpha(.4f);

        // Takes the first space-separated word of the greeting, so the larger size covers only
        // that word; for "Welcome back" the span runs from 0 to 7.
        String hello_span = getResources().getString(R.string.profile_register_with_email).split(" ")[0];

        SpannableString ss = new SpannableString(getResources().getString(R.string.profile_register_with_email));
        // The true flag makes 32 a size in density-independent pixels.
        ss.setSpan(new AbsoluteSizeSpan(32, true), 0, hello_span.length(), 0); // set size

        mHelloTV.setText(ss);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        attachEvents();
    }

    private void attachEvents() {

        mPrivacyLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPrivacyPolicy();
            }
        });

        mPolicyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unticking disables the button again, so the policy must be ticked when register
                // is tapped.
                mRegisterBtn.setEnabled(isChecked);

                if (isChecked) {
                    mRegisterBtn.setAlpha(1f);
                } else {
                    mRegisterBtn.setAlpha(.4f);
                }
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The only email check is a length above 3, so "a@b" is rejected and "a@bc"
                // passes; the passwords only have to match, whatever their length.
                if (mEmailAdress.getText().toString().length() > 3) {
                    if (mPassword.getText().toString().equals(mRepassword.getText().toString())) {

                        registerUser();
                    } else {

                        Toast.makeText(getActivity(), getString(R.string.error_toast_password_incorrect), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(getActivity(), getString(R.string.error_toast_email_missing), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showPrivacyPolicy() {

        Intent privacyActivity = new Intent(getActivity(), PrivacyPolicyActivity.class);
        privacyActivity.putExtra(PrivacyPolicyActivity.BUNDLE_TEXT_TITLE, getResources().getString(R.string.c_privacy_policy_toolbar));
        privacyActivity.putExtra(PrivacyPolicyActivity.BUNDLE_TEXT_FILENAME, getResources().getString(R.string.c_privacy_policy_file));
        startActivity(privacyActivity);
    }

    private void registerUser() {

        final Model mProfile = new Model(getActivity());
        // This fragment receives both the success and the failure reply.
        mProfile.registerNewUser(mEmailAdress.getText().toString(),mPassword.getText().toString(),this, this);
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {

        Toast.makeText(getActivity(), getString(R.string.error_toast_registration_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataReceived(String response) {

        // A reply without an id_user or text key throws JSONException, which lands in the catch
        // below and shows the registration failure toast.
        JSONObject json;
        try {
            json = new JSONObject(response);
            if(json.getString("id_user").isEmpty())
            {
                Toast.makeText(getActivity(), json.getString("text"), Toast.LENGTH_SHORT).show();
            } else {

                SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The id and credentials are saved before any token request, so they remain stored
                // even if getToken later fails.
                mPreferences.edit()
                        .putString("com.telrivik.android.oriflamelondon2015.PROFILE_ID", json.getString("id_user"))
                        .putString("com.telrivik.android.oriflamelondon2015.PROFILE_EMAIL", mEmailAdress.getText().toString())
                        .putString("com.telrivik.android.oriflamelondon2015.PROFILE_ACTIVATIONCODE", mPassword.getText().toString())
                        .apply();

                // An existing token skips the token request and goes straight to the profile
                // screen.
                if(!mPreferences.getString("com.telrivik.android.oriflamelondon2015.PROFILE_TOKEN","").isEmpty()) {
                    Log.d("UserReg","Token is not empty");
                    registrationComplete();
                } else {
                    getToken(mEmailAdress.getText().toString(),mPassword.getText().toString());
                }
            }



        }
        catch (JSONException e) {
           e.printStackTrace();
           Toast.makeText(getActivity(), getString(R.string.error_toast_registration_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second request after registration, made with the same email and password; its failure reuses
     * this fragment's registration failure toast.
     */
    private void getToken(String login, String acode) {
        Model model = new Model(getActivity());
        model.getToken(login, acode, new OnDataReceivedListener<String>() {

            @Override
            public void onDataReceived(String response) {

                JSONObject json;
                try {
                    json = new JSONObject(response);
                    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // The same token goes under two keys, the profile token key and a plain
                    // "token" key.
                    mPreferences.edit().putString("com.telrivik.android.oriflamelondon2015.PROFILE_TOKEN", json.getString("token")).putString("token", json.getString("token")).apply();

                    registrationComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error_toast_registration_failed), Toast.LENGTH_SHORT).show();
                }

            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

                UserRegistrationMail.this.onFailure(error);
            }
        });
    }

    public void registrationComplete(){
        // Added to the back stack, so Back from the profile screen returns here.
        mFMListener.replaceWithFragmentAndAddToBS(new MyProfileDetailsFragment());
    }

}
