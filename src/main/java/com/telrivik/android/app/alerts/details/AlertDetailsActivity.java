/*
 * Hosts AlertDetailsFragment for the alert id carried in the launching intent under KEY_ID_ALERT.
 * Gives the action bar a solid color background whose alpha setActionBarBgAlpha can change. The
 * fragment is added only on first creation, and the home button navigates up to the parent
 * activity.
 */
package com.telrivik.android.app.alerts.details;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

public class AlertDetailsActivity extends ActionBarActivity {

    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_details);

        // With saved state, the fragment manager restores the existing fragment, so adding one
        // here would stack a second copy.
        if (savedInstanceState == null) {
            AlertDetailsFragment fragment = AlertDetailsFragment.create(getIntent().getStringExtra(AlertDetailsFragment.KEY_ID_ALERT));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.alertDetailsFragmentContainer, fragment)
                    .commit();
        }

        // The drawable is kept in a field so that setActionBarBgAlpha changes the same instance
        // the action bar shows.
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_first_color));
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle(getResources().getString(R.string.c_alerts));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Below Jelly Bean MR1, the callback reapplies the background on each invalidation, such
        // as one caused by setAlpha, so alpha changes show on the action bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home case reports the item as handled; any other item takes the
        // superclass result.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * alpha follows Drawable.setAlpha, from 0 transparent to 255 opaque; calling this before
     * onCreate finds mActionBarBg still null.
     */
    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
    }
}
