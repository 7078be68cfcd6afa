/*
 * About screen host. It gives the support action bar a colour drawable whose alpha callers change
 * through setActionBarBgAlpha, starting fully transparent with an empty title. On first creation
 * it adds AboutConferenceFragment to the container. The home button navigates up to the parent
 * activity.
 */
package com.telrivik.android.app.about;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

public class AboutActivity extends ActionBarActivity {
    /**
     * Shared with setActionBarBgAlpha; the action bar shows this same instance, so alpha changes
     * alter the bar directly.
     */
    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_details);

        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));

        // Alpha runs from 0 (transparent) to 255 (opaque); the bar starts fully transparent.
        setActionBarBgAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");

        // Below API 17 the callback re-applies the drawable as the bar background on each
        // invalidation, which setAlpha triggers, so alpha changes reach the bar.
        if (Build.VERSION.SDK_INT < 17) {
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

        // Added only on a fresh start, because on restore the fragment manager already brings the
        // fragment back.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.aboutDetailsFragmentContainer, new AboutConferenceFragment())
                    .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean dealtWithItem;

        // Home navigates up within the same task; other items go to the default handling, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                dealtWithItem = true;
                break;
            default:
                dealtWithItem = super.onOptionsItemSelected(item);
                break;
        }

        return dealtWithItem;
    }

    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
    }
}
