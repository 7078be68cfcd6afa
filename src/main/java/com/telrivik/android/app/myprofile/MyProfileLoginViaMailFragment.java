/*
 * Builds the e-mail login screen. onCreateView inflates the layout and finds its views; onAttach
 * keeps the activity as a FragmentManagerListener; onActivityCreated sets standard action bar
 * navigation and attaches the click handlers. The login button replaces this screen with
 * MyProfileDetailsFragment and adds it to the back stack through that listener. The remind link
 * opens RemindPasswordDialogFragment with this fragment as its target, so the dialog can reach it
 * as its RemindPasswordDialogListener. The handlers depend on the view fields that onCreateView
 * has already set.
 */
package com.telrivik.android.app.myprofile;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

/**
 * Fragment displayed when user enter email address to login.
 */
public class MyProfileLoginViaMailFragment extends Fragment implements
        RemindPasswordDialogFragment.RemindPasswordDialogListener {

    /**
     * Request code passed with setTargetFragment, so the remind dialog's target link identifies
     * this request.
     */
    private static final int REQUEST_SHOW_REMIND = 1;

    private Button mLoginBtn;
    private TextView mHelloTV;
    private TextView mRemindPassword;

    /**
     * Set in onAttach and used by login() to swap fragments; the host activity must implement the
     * interface.
     */
    private FragmentManagerListener mFMListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        ViewGroup view =
                (ViewGroup) inflater.inflate(R.layout.fragment_sign_mail_myprofile, container, false);
        createViews(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast at attach time if the host does not implement the interface, rethrowing
            // with a message that names the activity.
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Runs after onCreateView, so the button and text fields found in createViews are already
        // set.
        attachEvents();
    }

    private void attachEvents() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mRemindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                RemindPasswordDialogFragment remindDialog = new RemindPasswordDialogFragment();
                // The dialog later casts getTargetFragment() to RemindPasswordDialogListener,
                // which this fragment implements.
                remindDialog.setTargetFragment(MyProfileLoginViaMailFragment.this, REQUEST_SHOW_REMIND);
                remindDialog.show(fm, "");
            }
        });
    }

    private void login() {
        // The new fragment goes on the back stack, so Back returns to this login screen.
        mFMListener.replaceWithFragmentAndAddToBS(new MyProfileDetailsFragment());
    }

    private void createViews(ViewGroup view) {
        mLoginBtn = (Button) view.findViewById(R.id.loginBtn);
        mHelloTV = (TextView) view.findViewById(R.id.helloText);
        mRemindPassword = (TextView) view.findViewById(R.id.remind);

        // Enlarge the first word of the greeting
        String hello_span = getResources().getString(R.string.profile_email_hello).split(" ")[0];
        SpannableString ss = new SpannableString(getResources().getString(R.string.profile_email_hello));
        // The span runs from index 0 to the length of the first space-separated word, and true
        // makes 32 a dip size. For example, a greeting "Hello there" splits to "Hello", so
        // characters 0 to 4 are drawn at 32dp.
        ss.setSpan(new AbsoluteSizeSpan(32, true), 0, hello_span.length(), 0);
        mHelloTV.setText(ss);
    }

    @Override
    public void onRemindPassword(String login) {

    }
}
