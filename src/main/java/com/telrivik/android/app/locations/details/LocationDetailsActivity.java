/*
 * Hosts the location details fragment under an action bar whose background is a single
 * ColorDrawable. The fragment reports back through the ActionBarUpdater methods, which change the
 * title or the drawable's alpha, so the bar's background follows what the fragment asks for. Below
 * API 17 a drawable callback sets the background again whenever the drawable is invalidated.
 */
package com.telrivik.android.app.locations.details;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;

/**
 * Activity containing the places/facilities/floorplans details.
 */
public class LocationDetailsActivity extends ActionBarActivity implements LocationDetailsFragment
        .ActionBarUpdater {

    /* Variables */
    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);

        // The drawable is kept in a field so that later alpha changes act on the same object the
        // action bar is showing.
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation. After a restore the fragment manager
        // brings back the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null){
            // The location id comes from the intent extra and is 0 when the extra is absent.
            LocationDetailsFragment fragment = LocationDetailsFragment.create(getIntent()
                    .getIntExtra("com.telrivik.android.oriflamelondon2015.Location.id_location", 0));

            getSupportFragmentManager().beginTransaction().add(R.id
                    .locationFragmentContainer, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Below API 17 this callback makes each invalidation, such as the invalidateSelf in
        // setActionBarBgAlpha, put the drawable on the action bar again.
        if (Build.VERSION.SDK_INT < 17){
            mActionBarBg.setCallback(new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                    getSupportActionBar().setBackgroundDrawable(who);
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {

                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {

                }
            });
        }
    }

    @Override
    public void onShouldUpdateBg(int bgColor, int bgalpha) {
        mActionBarBg.setAlpha(bgalpha);
    }

    @Override
    public void onShoudlSetTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Unlike onShouldUpdateBg, this also invalidates the drawable, which on older API levels fires
     * the callback set in onPostCreate.
     */
    public void setActionBarBgAlpha(int alpha){
        mActionBarBg.setAlpha(alpha);
        mActionBarBg.invalidateSelf();
    }
}
