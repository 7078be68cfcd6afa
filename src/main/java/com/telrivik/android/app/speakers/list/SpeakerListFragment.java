/*
 * Shows a list of speakers, either all of them or only favorites, depending on the argument set by
 * newInstance. On start it queries the content provider. If a cursor comes back, it binds the
 * adapter and starts a loader that keeps the list current. Otherwise it fetches speakers from the
 * server through Model, inserts each JSON object into the provider and queries again. The loader
 * id set in setAdapter (0 for favorites, 1 for all) also chooses the query in onCreateLoader, so
 * setAdapter must run before the loader is created. Tapping a row opens the details screen with
 * that speaker's id.
 */
package com.telrivik.android.app.speakers.list;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.speakers.Model;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, OnDataFailureListener, OnDataReceivedListener<String> {

    /**
     * Arguments key for the favorites flag, written by newInstance and read in onActivityCreated.
     */
    public static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";

    private ListView mList;
    private ViewStub mProgressVS;
    private ViewStub mEmptyVS;
    private View mHeader;

    private boolean mShowFavorites = false;

    private SpeakerListCursorAdapter mAdapter;

    /**
     * 0 means favorites and 1 means all speakers; written by setAdapter and read by
     * onCreateLoader.
     */
    private int mLoaderId;

    /**
     * The flag travels in the fragment arguments, so it is still there when the system re-creates
     * the fragment.
     */
    public static SpeakerListFragment newInstance(boolean showFavorites) {
        SpeakerListFragment fragment = new SpeakerListFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_speakerlist, container, false);
        // The list and both stubs are looked up here, and attachEvents, setAdapter and the data
        // callbacks all rely on them being set.
        createViews(v);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        Log.d("SpeakerListFragment", "UPP");
        inflater.inflate(R.menu.search, menu);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getArguments() != null) {
            mShowFavorites = this.getArguments().getBoolean(KEY_SHOW_FAVORITES, false);
        }
        ((MainActivity) getActivity()).setNavigationMode(mShowFavorites ? ActionBar.NAVIGATION_MODE_LIST
                                                                        : ActionBar.NAVIGATION_MODE_STANDARD);
        attachEvents();
        // The server is asked only when the provider query returns no cursor at all.
        if (!setAdapter()) {
            getSpeakersData();
        }
    }

    private void createViews(View v) {
        mList = (ListView) v.findViewById(R.id.speakersList);
        mEmptyVS = (ViewStub) v.findViewById(R.id.empty);
        mProgressVS = (ViewStub) v.findViewById(R.id.emptyProgress);

        mHeader = getActivity().getLayoutInflater().inflate(R.layout.listview_default_header_placeholder, mList, false);

    }

    private void attachEvents() {

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned cursor sits on the clicked row, so its columns belong to that
                // speaker.
                Cursor selectedItem = mAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), SpeakerDetailsActivity.class);
                intent.putExtra(
                        "KEY_ID_SPEAKER",
                        selectedItem.getLong(selectedItem.getColumnIndex("id_speaker"))
                );
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true when the provider returns a cursor. Each call also sends a screen-view hit for
     * the chosen mode, builds a new adapter and sets the loader id.
     */
    private boolean setAdapter() {
        boolean hasData = false;

        Cursor data;
        if (mShowFavorites) {
            Tracker t = App.getGaTracker();
            t.setScreenName("Android: Speakers Favorites");
            t.send(((new HitBuilders.AppViewBuilder()).build()));

            // "is_favorite LIKE ?" with "1" matches the rows that addSpeaker stored with
            // is_favorite 1.
            data = getActivity().getContentResolver().query(
                    TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    "is_favorite LIKE ? ",
                    new String[]{String.valueOf(1)},
                    null
            );

            mLoaderId = 0;
        } else {
            Tracker t = App.getGaTracker();
            t.setScreenName("Android: Speakers List");
            t.send(((new HitBuilders.AppViewBuilder()).build()));

            data = getActivity().getContentResolver().query(
                    TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
            mLoaderId = 1;
        }

        if (data != null) {
            mAdapter = new SpeakerListCursorAdapter(getActivity(), data, false);
            mList.setAdapter(mAdapter);
            // initLoader calls onCreateLoader only if no loader with this id exists yet; its
            // results reach the list through onLoadFinished.
            getLoaderManager().initLoader(mLoaderId, null, this);
            hasData = true;
        }
        return hasData;
    }

    private void getSpeakersData() {
        // The progress stub stays visible until onDataReceived or onFailure hides it.
        mProgressVS.setVisibility(View.VISIBLE);

        Model model = new Model(getActivity());
        // The fragment acts as both the success listener and the failure listener.
        model.getSpeakers(this, this);
    }

    @Override
    public void onDataReceived(String data) {
        // A reply that arrives after the user left the screen is dropped.
        if (getActivity() == null) return;
        mProgressVS.setVisibility(View.GONE);

        try {
            JSONArray jsonArray = new JSONArray(data);

            // A malformed element is skipped; the other elements are still stored and shown.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    addSpeaker(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // After the inserts, the provider is queried again. The empty stub is shown here only
            // when no cursor comes back; a cursor with zero rows is handled in onLoadFinished.
            if (!setAdapter()) {
                mEmptyVS.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A response that is not a JSON array inserts nothing and leaves the list as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        // A failure hides the progress stub and shows nothing in its place.
        mProgressVS.setVisibility(View.GONE);
    }

    /**
     * Builds and inserts one speaker row. getLong on id_speaker and getString on image_url throw
     * JSONException if the key is missing, and onDataReceived then skips that element.
     */
    private void addSpeaker(JSONObject jsonObject) throws JSONException {
        ContentValues data = new ContentValues();

        data.put("id_speaker", jsonObject.getLong("id_speaker"));
        // Null fields are stored as "", so the adapter's isEmpty checks get strings for rows
        // inserted here.
        data.put("id_user", jsonObject.isNull("id_user") ? ""
                                                                            : jsonObject.getString("id_user"));

        data.put("firstname", jsonObject.isNull("firstname") ? ""
                                                                            : jsonObject.getString("firstname"));

        data.put("lastname", jsonObject.isNull("lastname") ? ""
                                                                            : jsonObject.getString("lastname"));

        // Stored as 1 whenever the field is present and non-null, whatever its value, and as 0
        // otherwise.
        data.put("is_favorite", jsonObject.isNull("is_favorite") ? 0 : 1);

        data.put("description", jsonObject.isNull("description") ? ""
                                                                            : jsonObject.getString("description"));

        data.put("company_name", jsonObject.isNull("company_name") ? ""
                                                                            : jsonObject.getString("company_name"));

        data.put("company_position", jsonObject.isNull("company_position") ? ""
                                                                            : jsonObject.getString("company_position"));

        data.put("country_name", jsonObject.isNull("country_name") ? ""
                                                                            : jsonObject.getString("country_name"));

        // The literal string "false" stands for no image and is stored as "", so the adapter skips
        // the image load.
        data.put("image_url", jsonObject.getString("image_url").equals("false")
                                                                            ? ""
                                                                            : jsonObject.getString("image_url"));

        getActivity().getContentResolver().insert(TelrivikContract.SpeakersEntry.CONTENT_URI, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The query is chosen by mLoaderId, not by the id argument i, and it matches the query
        // that setAdapter ran for that mode.
        if (mLoaderId == 0) {
            return new CursorLoader(
                    getActivity(),
                    TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    "is_favorite LIKE ? ",
                    new String[]{String.valueOf(1)},
                    null
            );
        } else {
            return new CursorLoader(
                    getActivity(),
                    TelrivikContract.SpeakersEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The empty stub follows the row count of each delivered cursor, e.g. removing the last
        // favorite shows it again.
        mEmptyVS.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        // changeCursor closes the previous cursor, including the one setAdapter obtained by its
        // direct query.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

}
