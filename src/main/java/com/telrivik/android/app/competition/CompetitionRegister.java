/*
 * Once mail registration completes, sends the user on to complete their contest profile.
 */
package com.telrivik.android.app.competition;

import com.telrivik.android.user.UserRegistrationMail;

public class CompetitionRegister extends UserRegistrationMail {
    @Override
    public void registrationComplete() {
        mFMListener.replaceWithFragment(new CompetitionCompleProfileFragment());
    }
}
