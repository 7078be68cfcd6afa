/*
 * Swaps the activity's content container over to a new conversation list when the inherited login
 * flow reports a completed authorization.
 */
package com.telrivik.android.app.messages;

import com.telrivik.android.R;
import com.telrivik.android.app.messages.conversations.MessagesThreadListFragment;
import com.telrivik.android.user.UserLogin;

/**
 * The Messages entry screen: the login form until a user is logged in, then the conversations.
 */
public class MessageLoginFragment extends UserLogin {

    /**
     * The list gets the content tag, because MainActivity.onNewIntent finds it only by that tag.
     */
    @Override
    public void authorizationCompleted() {
        // The transaction has no addToBackStack call, so Back does not undo the swap to the list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, new MessagesThreadListFragment(), "FM_TAG_CONTENT")
                .commit();
    }
}
