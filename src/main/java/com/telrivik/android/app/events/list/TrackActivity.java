/*
 * Hosts the event pager for a single track, passing it the track id from the KEY_ID_TRACK extra
 * with favourites off. It records an analytics screen view on each creation.
 */
package com.telrivik.android.app.events.list;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackActivity extends ActionBarActivity {

    /**
     * Extra key for the long track id; EventsListCursorAdapter sets it when a track chip is
     * tapped.
     */
    public static final String KEY_ID_TRACK = "KEY_ID_TRACK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));

        if (getIntent().getExtras() != null) {
            // The fragment is added only on first creation, because after recreation the
            // FragmentManager restores the existing one. A missing key gives track id 0, and an
            // intent with no extras adds no fragment at all.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.trackContentContainer, EventPagerFragment
                                .newInstance(getIntent().getExtras().getLong(KEY_ID_TRACK, 0), false)).commit();
            }
        }

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Schedule TrackView");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Applies one colour to both the content container and the action bar.
     */
    public void setBackgroundColor(int color) {
        findViewById(R.id.trackContentContainer).setBackgroundColor(color);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }
}
