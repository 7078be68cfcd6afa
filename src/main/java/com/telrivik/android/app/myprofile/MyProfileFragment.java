/*
 * Reuses UserLogin unchanged as this package's profile fragment.
 */
package com.telrivik.android.app.myprofile;

import com.telrivik.android.user.UserLogin;

public class MyProfileFragment
        extends UserLogin {
}
