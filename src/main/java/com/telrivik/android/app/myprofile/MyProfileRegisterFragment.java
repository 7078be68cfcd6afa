/*
 * Reuses UserRegistrationMail unchanged as this package's registration fragment.
 */
package com.telrivik.android.app.myprofile;

import com.telrivik.android.user.UserRegistrationMail;

public class MyProfileRegisterFragment extends UserRegistrationMail {

}
