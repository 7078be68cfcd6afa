/*
 * Pages one day of events per ViewPager page, filtered by a track id or the favorites flag from
 * its arguments. onActivityCreated sends a screen hit and reads the track list JSON from default
 * shared preferences. When hosted in MainActivity with tracks present and favorites off, it puts a
 * track spinner into the action bar, and choosing any entry but the first opens TrackActivity for
 * that track. setAdapter queries the event days for the mode, builds an EventsPagerAdapter from
 * the day strings and moves to today's page while the conference is under way. Child list
 * fragments call refreshPager to rebuild the pages.
 */
package com.telrivik.android.app.events.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPagerFragment extends Fragment {

    private ViewPager mPager;

    /**
     * The same string is also the extra key for the TrackActivity intent at
     * onNavigationItemSelected.
     */
    public static final String KEY_ID_TRACK = "KEY_ID_TRACK";
    public static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";
    /**
     * Zero means no single track, matching EventListFragment's convention.
     */
    private long mTrackId = 0;

    private EventsPagerAdapter mAdapter;
    private ViewStub mProgressBarVS;

    /**
     * Holds JSON strings for the spinner, starting with the synthetic all-tracks entry.
     */
    private ArrayList<String> mTracks;
    private TrackSpinnerCursorAdapter mSpinnerAdapter;
    private LocalOnNavigationItemSelected mLocalOnNavigationListener;
    /**
     * Stays an empty array when the preference can't be parsed, and that keeps the spinner from
     * being set up.
     */
    private JSONArray mTracksArray;
    /**
     * The first navigation callback in this fragment's life is ignored. The listener object is
     * reused across configureMenu calls, so later callbacks are always handled.
     */
    private boolean first_selection = true;
    boolean mShowFavorites;

    public static EventPagerFragment newInstance(long id, boolean IsFavorites) {
        Bundle args = new Bundle();
        args.putLong(KEY_ID_TRACK, id);
        args.putBoolean(KEY_SHOW_FAVORITES, IsFavorites);
        EventPagerFragment eventPagerFragment = new EventPagerFragment();
        eventPagerFragment.setArguments(args);
        return eventPagerFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v_events = inflater.inflate(R.layout.fragment_events_pager, container, false);
        mPager = (ViewPager) v_events.findViewById(R.id.eventListPager);
        mProgressBarVS = (ViewStub) v_events.findViewById(R.id.emptyProgress);
        // The progress stub stays visible until setAdapter succeeds; a null query leaves it shown.
        mProgressBarVS.setVisibility(View.VISIBLE);

        return v_events;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tracker mTracker = App.getGaTracker();
        mTracker.setScreenName("Android: Schedule List");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        mTracksArray = new JSONArray();
        try {
            // A missing preference yields "", and new JSONArray("") throws JSONException, so the
            // empty array from the line above is kept.
            mTracksArray = new JSONArray(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tracks", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (getArguments() != null) {
            mTrackId = getArguments().getLong(KEY_ID_TRACK, 0);
            mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES, false);
        }
        // The spinner is set up only in MainActivity, with at least one stored track, and outside
        // favorites mode.
        if (getActivity() != null && getActivity() instanceof MainActivity && mTracksArray.length() > 0 && !mShowFavorites) {
            configureMenu();
        }
        setAdapter();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Page n is taken as the nth day after the conference start. Example: 30 hours after the
     * start, 108,000,000 ms divided by 86,400,000 gives 1, the second page.
     */
    private void updateListColumn(){
        Time now = new Time();
        now.setToNow();
        long conference_start = Utils.getTimeStamp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(("KEY_CONFERENCE_START_DATE"), ""));
        long conference_end = Utils.getTimeStamp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(("KEY_CONFERENCE_END_DATE"), ""));
        long current_time = now.toMillis(false);

        // Outside the strict start-to-end window the pager position is not changed.
        if(current_time > conference_start && current_time < conference_end){
            int current_day_number = (int)(current_time - conference_start) /1000 /60/60/24;
            mPager.setCurrentItem(current_day_number,true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // After the user returns, for example from a TrackActivity opened through the spinner, the
        // selection resets to the all-tracks entry. This happens only if the spinner exists and
        // list navigation is still active.
        if (getActivity() != null && getActivity() instanceof MainActivity && mTracksArray.length() > 0 && !mShowFavorites && mSpinnerAdapter != null && ((MainActivity) getActivity()).getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            ((MainActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(0);
            mSpinnerAdapter.setSelectedItemPosition(0);
            mSpinnerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the title and switches to list navigation. It adds a synthetic entry with id 0, the
     * all-tracks label and the first colour, then each stored track except id 0, so id 0 appears
     * once. A JSONException stops the loop and keeps the entries added so far.
     */
    private void configureMenu() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("");
        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        mTracks = new ArrayList<String>();

        JSONObject all_tracks = new JSONObject();
        try {
            all_tracks.put("id_track", 0);
            all_tracks.put("track_name", getResources().getString(R.string.all_tracks));
            all_tracks.put("track_color", getResources().getColor(R.color.c_first_color));

            mTracks.add(all_tracks.toString());
            for (int i = 0; i < mTracksArray.length(); i++) {

                JSONObject tracks_description = mTracksArray.getJSONObject(i);
                if (tracks_description.getInt("id_track") != 0) {
                    mTracks.add(tracks_description.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSpinnerAdapter = new TrackSpinnerCursorAdapter(getActivity(), mTracks);
        if (mLocalOnNavigationListener == null) {
            mLocalOnNavigationListener = new LocalOnNavigationItemSelected();
        }

        ((ActionBarActivity) getActivity()).getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, mLocalOnNavigationListener);
        mSpinnerAdapter.setSelectedItemPosition(0);
        mSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * ustawiania adaptera dla viewpagera uwzglednia && ulubione ETC
     */
    private boolean setAdapter() {
        boolean hasData;
        Cursor mCursor;


        //wyswietla tylko dany tor
        if (mTrackId != 0) {
            mCursor = getActivity().getContentResolver().query(
                    TelrivikContract.EventsDaysEntry.CONTENT_URI,
                    null,
                    "events.id_track LIKE ? ",
                    new String[]{String.valueOf(mTrackId)},
                    null
            );
            Cursor track_cursor = getActivity().getContentResolver().query(
                    TelrivikContract.TracksEntry.CONTENT_URI,
                    null,
                    "id_track LIKE ?",
                    new String[]{String.valueOf(mTrackId)},
                    null
            );
            // A track that is gone (say, after a sync) keeps the default colour.
            if (track_cursor.moveToFirst()) {
                ((TrackActivity) getActivity()).setBackgroundColor(Integer.parseInt(track_cursor.getString(track_cursor.getColumnIndex("track_color"))));
            }
            track_cursor.close();
        }
        // wyswietla caly program
        else if (!mShowFavorites) {
            mCursor = getActivity().getContentResolver().query(
                    TelrivikContract.EventsDaysEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
        }
        //wszystkie twoje ulubione
        else {
            // Favorites mode asks only for start_date, the one column read below.
            mCursor = getActivity().getContentResolver().query(
                    TelrivikContract.EventsDaysEntry.CONTENT_URI,
                    new String[]{"start_date"},
                    "is_favorite LIKE ? ",
                    new String[]{String.valueOf(1)},
                    null
            );
        }
        if (mCursor != null) {
            String[] days = null;
            // The cursor starts before the first row, so moveToNext fills days in query order, one
            // entry per row.
            if (mCursor.getCount() > 0) {
                int i = 0;
                days = new String[mCursor.getCount()];
                while (mCursor.moveToNext()) {
                    days[i++] = mCursor.getString(mCursor.getColumnIndex("start_date"));
                }
            } else {
                // With no rows, the adapter still receives one entry, the string tutorial, rather
                // than an empty array.
                days = new String[]{"tutorial"};
            }

            // A new adapter is built on every call, so refreshPager rebuilds the pages from
            // current data.
            mAdapter = new EventsPagerAdapter(getChildFragmentManager(), days, mTrackId, mShowFavorites);
            mPager.setAdapter(mAdapter);
            mProgressBarVS.setVisibility(View.GONE);
            // The dates have been copied into days, so the cursor is no longer needed.
            mCursor.close();
            // Runs after the adapter is set so the chosen page exists.
            updateListColumn();
            hasData = true;
        } else {
            // A null query leaves the pager without a new adapter and returns false.
            hasData = false;
        }

        return hasData;
    }

    /**
     * Called by a child EventListFragment when its last event is removed.
     */
    public void refreshPager() {
        setAdapter();
    }

    class LocalOnNavigationItemSelected implements ActionBar.OnNavigationListener {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {// jesli to pierwsza selekcja tekst "wszystkie tory"
            if (first_selection) {
                first_selection = false;
            } else {
                // Position 0, the all-tracks entry, opens nothing; returning true marks the event
                // as handled in every case.
                if (itemPosition != 0) {
                    Tracker mTracker = App.getGaTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Android")
                            .setAction("Change Track Action")
                            .setLabel("Schedule")
                            .build());

                    mSpinnerAdapter.setSelectedItemPosition(itemPosition);
                    mSpinnerAdapter.notifyDataSetChanged();

                    Intent track_activity = new Intent(getActivity(), TrackActivity.class);
                    // The spinner adapter's item id for the chosen position is sent as the track
                    // id extra.
                    track_activity.putExtra(KEY_ID_TRACK, mSpinnerAdapter.getItemId(itemPosition));
                    startActivity(track_activity);
                }
            }
            return true;
        }
    }
}
