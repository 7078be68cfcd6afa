/*
 * Reuses UserProfileDetailsFragment unchanged; the e-mail login screen opens it.
 */
package com.telrivik.android.app.myprofile;

import com.telrivik.android.user.UserProfileDetailsFragment;

public class MyProfileDetailsFragment
        extends UserProfileDetailsFragment {
}
