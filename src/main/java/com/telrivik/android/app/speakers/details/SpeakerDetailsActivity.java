/*
 * Hosts the speaker details fragment under an action bar whose colored background can be faded
 * through setActionBarBgAlpha. onCreate installs the drawable and adds the fragment only on first
 * creation, passing the speaker id extra, or 0 if it is absent. Below API 17, onPostCreate
 * attaches a callback that sets the background again whenever the drawable invalidates, so alpha
 * changes show on screen.
 */
package com.telrivik.android.app.speakers.details;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

public class SpeakerDetailsActivity extends ActionBarActivity {
	
	private Drawable mActionBarBg;
	private Drawable.Callback mActionBarBgCallback;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_details);
        
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");
        
        // After a recreation the fragment manager restores the fragment itself. Adding the
        // fragment again here would stack a second copy in the container.
        if (savedInstanceState == null) {
        	// create fragment
        	SpeakerDetailsFragment fragment = SpeakerDetailsFragment.newInstance(getIntent().getLongExtra("KEY_ID_SPEAKER", 0));
        	getSupportFragmentManager().beginTransaction().add(R.id.speakerDetailsFragmentContainer, fragment).commit();
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // below API 17, re-apply the background whenever the drawable is invalidated
        if (Build.VERSION.SDK_INT < 17) {
            // Only invalidateDrawable matters here, since setAlpha invalidates the drawable and
            // that triggers the re-set. The drawable holds its callback only weakly, so the
            // activity keeps it.
            mActionBarBg.setCallback(mActionBarBgCallback = new Drawable.Callback() {
                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                }
                
                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                }
                
                @SuppressWarnings("deprecation")
				@Override
                public void invalidateDrawable(Drawable who) {
                    getSupportActionBar().setBackgroundDrawable(who);
                }
            });
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Consumes the Up press by going to the parent activity within the same task. All
        	// other items fall through to the superclass.
        	NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * ColorDrawable alpha runs from 0 (fully transparent) to 255 (opaque), so 128 gives roughly
     * half opacity. Below API 17, the invalidation this causes reaches the callback installed in
     * onPostCreate.
     */
    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
    }
    
}
