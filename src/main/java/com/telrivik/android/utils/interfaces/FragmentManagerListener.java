/*
 * Host callbacks for swapping fragments, with or without the back stack, and for login and logout.
 */
package com.telrivik.android.utils.interfaces;

import android.support.v4.app.Fragment;

public interface FragmentManagerListener {
    public void replaceWithFragment(Fragment frag);
    public void replaceWithFragmentAndAddToBS(Fragment frag);
    public void onLogIn();
    public void onLogOut();
}
