/*
 * Hosts a PickPointsListFragment for choosing a point and passes it the point id from the
 * launching intent. The id is kept in instance state across recreation, and the action bar's Up
 * button closes the activity.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

public class PickFromListActivity extends ActionBarActivity {

    public static final String KEY_POINT_ID = "KEY_POINT_ID";
    private String mPointId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_navigation_points);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.c_first_color)));

        if (savedInstanceState != null) {
            mPointId = savedInstanceState.getString(KEY_POINT_ID);
        }

        // Extras are read after the saved state, so an id in the intent takes precedence over a
        // restored one.
        if (getIntent().getExtras() != null) {
            mPointId = getIntent().getStringExtra(KEY_POINT_ID);
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, PickPointsListFragment.newInstance(mPointId))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_POINT_ID, mPointId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;

        if (item.getItemId() == android.R.id.home) {
            finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }
}
