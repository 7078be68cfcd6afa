/*
 * Hosts DummyDetailsFragment under a transparent action bar that overlays the content. The theme's
 * action bar height is passed to the fragment as the "ab_height" argument.
 */
package com.telrivik.android.app.test;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.telrivik.android.R;

public class TestDetailsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_dummydetails);
        // A transparent bar and icon let the content behind the overlaid bar show through.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(R.color.transparent)));

        Bundle b = new Bundle();
        // The action bar is not laid out yet, so its height is read from the theme.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        b.putFloat("ab_height", styledAttributes.getDimension(0, 0));
        styledAttributes.recycle();

        DummyDetailsFragment fragment = new DummyDetailsFragment();
        fragment.setArguments(b);

        // After recreation the fragment manager restores the earlier fragment, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.detailsFragmentContainer, fragment).commit();
        }

    }
}
