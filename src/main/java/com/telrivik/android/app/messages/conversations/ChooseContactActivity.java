/*
 * Hosts the contact picker for starting a new conversation. It sets the layout, colors and titles
 * the support action bar if there is one, and on first creation adds ChooseContactFragment to the
 * fragment container.
 */
package com.telrivik.android.app.messages.conversations;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;

public class ChooseContactActivity extends ActionBarActivity {
    private final String TAG_FRAGMENT = "TAG_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contact);

        // The action bar can be absent, so styling is skipped when there is none.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));
            getSupportActionBar().setTitle(getString(R.string.messages_chooseperson));
        }

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, new ChooseContactFragment(), TAG_FRAGMENT)
                    .commit();
        }
    }

}
