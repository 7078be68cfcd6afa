/*
 * Shows one day's events in a list in one of three modes: a single track, all tracks, or favorites
 * only. create stores the arguments, and onActivityCreated reads them and calls setAdapter.
 * setAdapter queries the content provider directly to build the adapter, records a loader id for
 * the mode and starts a loader. onCreateLoader repeats the same query for that id. Each finished
 * load swaps the adapter's cursor, toggles the empty stub and, when the page's day is today,
 * scrolls to the event running now. Adapter callbacks ask the parent pager to rebuild or open a
 * vote dialog.
 */
package com.telrivik.android.app.events.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.vote.VoteDialogFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.TimeZone;

public class EventListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, EventsListCursorAdapter.OnLastEventRemovedListener, EventsListCursorAdapter.OnShowVoteDialogEventListener {

    private ListView mListView;
    private static final String KEY_STARTDATE = "KEY_STARTDATE";
    private static final String KEY_ID_TRACK = "KEY_ID_TRACK";
    private static final String KEY_SHOW_FAVORITES= "KEY_SHOW_FAVORITES";
    private ViewStub mEmptyView;
    /**
     * Matched with LIKE against start_date, so it must have the same format as the stored value;
     * with no % or _ it acts as equality.
     */
    private String mDay;
    /**
     * Zero selects the all-tracks or favorites branch in setAdapter and onCreateLoader.
     */
    private long mTrackId;
    private EventsListCursorAdapter mAdapter;
    private View mHeader;
    private boolean mShowFavorites;
    /**
     * 0 is one track, 1 is all tracks and 2 is favorites. setAdapter sets it before initLoader,
     * and onCreateLoader reads it instead of its id parameter.
     */
    private int mLoaderId;

    /**
     * The day string is kept under KEY_STARTDATE. A track of 0 means no single track,
     * and favorites then decide between all events and favorites only.
     */
    public static EventListFragment create(String day, long track, boolean showFavorites) {
        Bundle args = new Bundle();
        args.putString(KEY_STARTDATE, day);
        args.putLong(KEY_ID_TRACK, track);
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        // Passing values through the arguments Bundle lets the framework restore them when it
        // recreates the fragment.
        EventListFragment eventFragment = new EventListFragment();
        eventFragment.setArguments(args);
        return eventFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_event_list, container, false);
            mListView = (ListView) view.findViewById(R.id.eventsList);
            // The header is added as not selectable and shifts every adapter position by one,
            // which is why the click handler subtracts 1 and updateListRow adds 1.
            mHeader = inflater.inflate(R.layout.listview_small_header_placeholder, mListView, false);
            mListView.addHeaderView(mHeader, null, false);
            mEmptyView = (ViewStub) view.findViewById(R.id.empty);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), EventDetailsActivity.class);
                // The row's column at index 1 is read as a string and sent as KEY_ID_EVENT, so the
                // provider's column order must keep that value at index 1.
                i.putExtra("KEY_ID_EVENT", mAdapter.getItem(position - 1).getString(1));
                startActivity(i);

            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDay = getArguments().getString(KEY_STARTDATE);
        // An absent track reads as 0 (all tracks) and an absent flag as false; only the day is
        // mandatory.
        mTrackId = getArguments().getLong(KEY_ID_TRACK);
        mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES);
        if (mDay == null) {
            throw new IllegalStateException("Nie poda\u0142e\u015b dnia z kt\u00f3rego mam pokaza\u0107 ulubione wydarzenia");
        }
        // mListView is already set because onCreateView runs before onActivityCreated.
        setAdapter();
    }

    /**
     * Example: track 5 gives loader 0 and the track's name as title; track 0 without favorites
     * gives loader 1; track 0 with favorites gives loader 2 and also sends a favorites screen hit.
     */
    private void setAdapter() {
        Cursor mCursor;
        boolean IsAllTracks;
        //wyswitlanie eventów danego toru
        if (mTrackId != 0) {
            mCursor = getActivity().getContentResolver().query(
                    TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "events.start_date LIKE ? AND events.id_track LIKE ? ",
                    new String[]{mDay, String.valueOf(mTrackId)},
                    "events.start_datetime"
            );
            // The title comes from the first row's track_name; on a day with no events for the
            // track the title is left unchanged.
            if (mCursor != null && mCursor.moveToFirst()) {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mCursor.getString(mCursor.getColumnIndex("track_name")));
            }
            IsAllTracks = false;
            mLoaderId = 0;
        }

        //wyswietlanie tych które sa ze wszystkich torów
        else if (!mShowFavorites) {
            mCursor = getActivity().getContentResolver().query(
                    TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "start_date LIKE ? ",
                    new String[]{mDay},
                    "start_datetime"
            );

            IsAllTracks = true;
            mLoaderId = 1;
        }
        //jesli plan ulubionych
        else {
            Tracker mTracker = App.getGaTracker();
            mTracker.setScreenName("Android: Schedule Favorites");
            mTracker.send(new HitBuilders.AppViewBuilder().build());

            mCursor = getActivity().getContentResolver().query(
                    TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "start_date LIKE ? AND is_favorite LIKE ? ",
                    new String[]{mDay, "1"},
                    "start_datetime"
            );

            IsAllTracks = true;
            mLoaderId = 2;
        }
        // If the query returns null, neither the adapter nor the loader is created, so the list
        // and its empty view stay blank.
        if (mCursor != null) {
            // This fragment serves as both the last-event-removed and the vote-dialog listener.
            mAdapter = new EventsListCursorAdapter(getActivity(),
                    mCursor,
                    IsAllTracks,
                    this,
                    this);
            mListView.setAdapter(mAdapter);

            // initLoader reuses an existing loader with this id, for example after recreation, and
            // its result replaces the cursor queried above.
            getLoaderManager().initLoader(mLoaderId, null, this);
        }

    }

    /**
     * The three selections must stay identical to those in setAdapter, or the first load would
     * show different rows from the initial cursor.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        //wydzarzenia danego toru
        if(mLoaderId == 0) {
            loader = new CursorLoader(getActivity(),
                    TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "events.start_date LIKE ? AND events.id_track LIKE ? ",
                    new String[]{mDay, String.valueOf(mTrackId)},
                    "events.start_datetime"
            );
        }else if ( mLoaderId == 1) {
            //wyswietlanie eventów ze wszystkich torów
            loader = new CursorLoader(getActivity(),
                    TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "start_date LIKE ? ",
                    new String[]{mDay},
                    "start_datetime"
            );
        }
        else {
            //wyswietlanie eventów ulubionych ze wszystkich torów
            loader = new CursorLoader(getActivity(),
                    TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                    null,
                    "start_date LIKE ? AND is_favorite LIKE ? ",
                    new String[]{mDay, "1"},
                    "start_datetime"
            );
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // changeCursor closes the previous cursor, including the one queried directly in
        // setAdapter.
        mAdapter.changeCursor(data);


        // Runs after the swap so the scan sees the freshly loaded rows.
        updateListRow();
    }

    /**
     * aktualizacja zaznaczającego obecny slot
     */
    private void updateListRow() {
        Time now = new Time();
        now.setToNow();


        TimeZone tz = TimeZone.getDefault();
        Date now2 = new Date();
        int offsetFromUtc = tz.getOffset(now2.getTime());
        // The local offset is added before dividing by the milliseconds in a day. Example: at
        // UTC+2, 23:30 UTC becomes 01:30 of the next local day number.
        long CurrentDay = (now.toMillis(false) + offsetFromUtc) / (1000 * 60 * 60 * 24);

        // The page's midnight gets the same offset, so the two day numbers compare on equal terms.
        long StartDateUnix = Utils.getTimeStamp(mDay + " 00:00:00")+offsetFromUtc;

        long EndDateUnix =  StartDateUnix + 1000 * 60 * 60 * 24;

        long timestamp_current =now.toMillis(false);
        int newPosition = -1;

        // Only today's page is scanned; pages for other days keep their scroll position.
        if (Math.floor(CurrentDay) == Math.floor(StartDateUnix / (1000 * 60 * 60 * 24))) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Cursor newRow = mAdapter.getItem(i);
                long timestamp_start = Utils.getTimeStamp(newRow.getString(newRow.getColumnIndex("start_datetime")));
                long timestamp_stop = Utils.getTimeStamp(newRow.getString(newRow.getColumnIndex("end_datetime")));
                // Bounds are strict, so an event starting exactly now is not matched. When several
                // events overlap, each match calls setSelection, and the last one in list order
                // wins.
                if (timestamp_current > timestamp_start && timestamp_current < timestamp_stop) {
                    newPosition = i + 1;
                    mListView.setSelection(newPosition);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLastEventRemoved() {
        ((EventPagerFragment) getParentFragment()).refreshPager();
    }

    /**
     * Wyswietla widok oddawania body
     */
    @Override
    public void OnShowVoteDialogEvent(String id) {
        // The dialog goes into the same fragment manager that holds this fragment, with an empty
        // tag.
        final FragmentManager fm = getFragmentManager();
        final VoteDialogFragment dlg = VoteDialogFragment.newInstance(id);
        dlg.show(fm, "");
    }
}
