/*
 * Entry screen that goes straight to ContentLoaderActivity when a saved login flag is set, and
 * otherwise hosts the login flow in a single fragment container. A resource flag decides whether
 * the flow starts at MultiFragment, where an event is picked, or goes directly to
 * LoginConferenceFragment. Picking an event swaps in a LoginConferenceFragment for that event
 * code. mCurrentFragment tracks the fragment on screen so that back can return from the login form
 * to the event list.
 */
package com.telrivik.android.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.multi.MultiFragment;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

public class LoginActivity extends FragmentActivity
		implements FragmentManagerListener, MultiFragment.OnEventSelected {
	public static final String KEY_EVENT_CODE = "KEY_EVENT_CODE";
	private Fragment mCurrentFragment;
	private boolean mIsMultiConference;

	@Override
	public void onBackPressed() {
		// In multi mode, back from the login form rebuilds the event list instead of popping the
		// stack, because replaceFragment does not add to the back stack.
		if (mIsMultiConference && mCurrentFragment instanceof LoginConferenceFragment) {
			mCurrentFragment = new MultiFragment();
			replaceFragment(mCurrentFragment);

		} else if (mIsMultiConference && mCurrentFragment instanceof MultiFragment) {
			finish();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Reads the flag from the default shared preferences; it is false when it was never
		// written.
		boolean isRegistered = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("KEY_USER_LOGGED", false);
		if (isRegistered) {
			// User already logged in
			final Intent i = new Intent(this, ContentLoaderActivity.class);
			startActivity(i);
			finish();

		} else {
			mIsMultiConference = getResources().getBoolean(R.bool.c_multi_conference);

			// On restore the fragment manager re-adds the shown fragment, so nothing is replaced
			// here; mCurrentFragment stays null, and back then falls through to the default
			// handler.
			if (savedInstanceState == null) {
				if (mIsMultiConference) {
					mCurrentFragment = new MultiFragment();
				} else {
					mCurrentFragment = new LoginConferenceFragment();
				}

				replaceFragment(mCurrentFragment);
			}
		}
	}

	@Override
	public void replaceWithFragment(Fragment fragment) {
		replaceFragment(fragment);
	}

	@Override
	public void replaceWithFragmentAndAddToBS(Fragment fragment) {
		replaceFragmentAndAddToBS(fragment);
	}

	@Override
	public void onLogOut() {
	}

	@Override
	public void onLogIn() {
		
	}

	public void replaceFragment(final Fragment fragment) {
		// Only this path updates mCurrentFragment, which onBackPressed checks.
		mCurrentFragment = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, fragment)				
				.commit();
	}

	public void replaceFragmentAndAddToBS(final Fragment fragment) {
		// Pushes the fragment under an empty back-stack name and leaves mCurrentFragment
		// unchanged.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, fragment)
				.addToBackStack("")
				.commit();
	}

	@Override
	public void onEventSelected(String eventCode) {
		replaceFragment(LoginConferenceFragment.newInstance(eventCode));
	}

}
