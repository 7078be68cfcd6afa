/*
 * Reuses the user profile editor as a contest step. It relabels the save button, shows no options
 * menu, and after a save moves on to the contest questions.
 */
package com.telrivik.android.app.competition;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import com.telrivik.android.R;
import com.telrivik.android.user.UserProfileDetailsFragment;

public class CompetitionCompleProfileFragment extends UserProfileDetailsFragment{



    @Override
    public void createViews(ViewGroup v) {
        super.createViews(v);
        mSaveBtn.setText(getResources().getString(R.string.profile_update_contest));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        return;
    }

    @Override
    public void actionAfterSave(){
        // Menu creation is already a no-op here, so this also stops the host from asking for a
        // menu again before the question screen replaces this one.
        setHasOptionsMenu(false);
        mFMListener.replaceWithFragment(new CompetitionQuestionFragment());
    }

}
