/*
 * Keeps a reference to the hosted picker fragment, so Up closes the screen and Back can reach the
 * fragment's running search.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

/**
 * Hosts PickNavigationPointsFragment outside the drawer (from the conference picker).
 */
public class PickNavigationPointsActivity extends ActionBarActivity {

    private PickNavigationPointsFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_navigation_points);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));

        // On a first create the fragment is added. After recreation the fragment manager has
        // already restored it, so it is looked up by its container instead.
        if (savedInstanceState == null) {
            mFragment = new PickNavigationPointsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();
        } else {
            mFragment = (PickNavigationPointsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a route is computed, Back cancels it instead of leaving.
        if (mFragment != null && mFragment.getIntentService() != null) {
            // Stopping the service alone is not enough. unlockUI clears the fragment's service
            // intent, so its receiver then drops a late reply; it also re-enables the form and
            // frees the orientation.
            mFragment.cancelService();
            mFragment.unlockUI();
        } else {
            super.onBackPressed();
        }
    }
}
