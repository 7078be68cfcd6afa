/*
 * Adapts the shared login screen for the contest. Once authorization completes, it asks the server
 * whether the user has already answered, caches the result and opens the question screen.
 * Registration is pushed on the back stack so the user can return to the login.
 */
package com.telrivik.android.app.competition;

import android.preference.PreferenceManager;
import android.view.View;

import com.telrivik.android.R;
import com.telrivik.android.user.UserLogin;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionLogin extends UserLogin {


    @Override
    public void createView(View v) {
        super.createView(v);
        mLoginLinkedBtn.setText(getResources().getString(R.string.c_competition_linked));
        // Clears the greeting inherited from the base login view.
        mHelloTV.setText("");
    }

    @Override
    public void authorizationCompleted() {
        isAvalible();
    }

    private void isAvalible() {
        Model model = new Model(getActivity());
        model.hasUserAnswered(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    // getString turns a boolean true into "true", so this works whether the server
                    // sends a boolean or a string.
                    if(jsonObject.getString("has_user_answered").equals("true")){
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(CompetitionFragment.CONTEST_HAS_USER_ANSWERED, "true").apply();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(CompetitionFragment.CONTEST_HAS_USER_ANSWERED, "false").apply();
                    }

                } catch (JSONException e) {

                }
                // Runs even if the reply could not be parsed, in which case the cached flag keeps
                // its previous value; a request failure ends in the empty onFailure and leaves the
                // user on the login screen.
                mFMListener.replaceWithFragment(new CompetitionQuestionFragment());
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        });
    }

    @Override
    public void register() {
        mFMListener.replaceWithFragmentAndAddToBS(new CompetitionRegister());
    }
}
