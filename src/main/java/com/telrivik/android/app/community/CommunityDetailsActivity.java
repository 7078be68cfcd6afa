/*
 * Hosts the community details fragment under an action bar that starts fully transparent and has
 * no title. setActionBarBgAlpha is the public hook that changes the bar's opacity. onCreate adds
 * the fragment only on first creation and passes it the intent extras. On older API levels
 * onPostCreate attaches a callback so alpha changes reach the bar.
 */
package com.telrivik.android.app.community;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

public class CommunityDetailsActivity extends ActionBarActivity {

	private Drawable mActionBarBg;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_details);
		
		// One drawable is kept in a field so later alpha changes act on the same background the
		// bar shows.
		mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));

        // Alpha 0 makes the bar start transparent and is set before the drawable is handed to the
        // bar.
        setActionBarBgAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			// Both arguments read the "KEY_USER_ID" extra: first as a string, then as a boolean
			// with default false.
			CommunityDetailsFragment fragment = CommunityDetailsFragment.newInstance(getIntent().getStringExtra("KEY_USER_ID"), getIntent().getBooleanExtra("KEY_USER_ID",false));
			getSupportFragmentManager().beginTransaction().add(R.id.communityDetailsFragmentContainer, fragment).commit();
		}

	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Below API 17 the callback hands the drawable back to the action bar each time it
        // invalidates itself, which setAlpha triggers, so alpha changes show on screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActionBarBg.setCallback(new Drawable.Callback() {
                
                @Override
                public void invalidateDrawable(Drawable who) {
                    getSupportActionBar().setBackgroundDrawable(who);
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {}

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {}
            });
        }
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                NavUtils.navigateUpFromSameTask(this);
                // Returning true marks the Up press as handled, so the superclass never sees it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	public void setActionBarBgAlpha(int alpha){
		// Drawable alpha runs from 0 to 255: 0 is fully transparent and 255 leaves the colour's
		// own alpha.
		mActionBarBg.setAlpha(alpha);
	}
}
