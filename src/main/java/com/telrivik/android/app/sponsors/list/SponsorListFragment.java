/*
 * Shows the stored sponsors in a grid and fills the store from the network when it is empty.
 * onActivityCreated reports the screen to the analytics tracker, then queries the content
 * provider. If rows exist, the adapter is bound and a loader keeps it current. Otherwise Model
 * fetches a JSON array, each element is inserted through the provider, and the query is retried.
 * The empty view is shown if the fetch fails or still yields no rows. Tapping a cell opens the
 * details screen with that row's id_sponsor.
 */
package com.telrivik.android.app.sponsors.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.sponsors.Model;
import com.telrivik.android.app.sponsors.details.SponsorDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private GridView mListView;
    private ViewStub mProgressBar;
    private ViewStub mEmptyView;
    private SponsorListCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sponsors_list, container, false);
        mListView = (GridView) root.findViewById(R.id.sponsorsList);
        mEmptyView = (ViewStub) root.findViewById(R.id.empty);
        mProgressBar = (ViewStub) root.findViewById(R.id.emptyProgress);

        // Show progress
        mProgressBar.setVisibility(View.VISIBLE);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mintent = new Intent(getActivity(), SponsorDetailsActivity.class);
                // Items only exist once setAdapter has created mAdapter, so it is set by the time
                // a click arrives. The returned cursor is already positioned at the tapped row.
                Cursor c = mAdapter.getItem(position);
                mintent.putExtra("KEY_ID_SPONSOR", c.getString(c.getColumnIndex("id_sponsor")));
                startActivity(mintent);
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Sponsors List");
        t.send(new HitBuilders.AppViewBuilder().build());

        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // When the store already holds sponsors, no network request is made on this path, so
        // stored rows are not refreshed here.
        if (!setAdapter()) {
            // Get data
            getSponsorsData();
        }
    }

    /**
     * Configure list items using cursor
     */
    private boolean setAdapter() {

        boolean haveData = false;

        // All columns and all rows, in the provider's default order. The cursor must hold every
        // column the adapter reads.
        Cursor data = getActivity().getContentResolver().query(TelrivikContract.SponsorsEntry.CONTENT_URI,
                null, null, null, null);

        if (data != null && data.getCount() > 0) {
            mAdapter = new SponsorListCursorAdapter(getActivity(), data);
            mListView.setAdapter(mAdapter);
            mProgressBar.setVisibility(View.GONE);
            // The loader watches the same URI and replaces this first cursor in onLoadFinished, so
            // later inserts appear without another manual query.
            getLoaderManager().initLoader(0, null, this);
            haveData = true;
        } else if (data != null) {
            // An empty cursor is not handed to an adapter, so it is closed here.
            data.close();
        }

        return haveData;
    }

    /**
     * Get list of sponsors
     */
    private void getSponsorsData() {

        Model model = new Model(getActivity());
        OnDataReceivedListener<String> onSponsorsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // The user may have left the screen while the request was pending.
                if (!isAdded()) {
                    return;
                }
                // Progress is hidden before parsing. A JSONException still shows the sponsors
                // stored before it, or the empty view.
                mProgressBar.setVisibility(View.GONE);

                try {
                    JSONArray responseArray = new JSONArray(data);
                    // Elements are inserted one at a time in array order. An exception on one
                    // element stops the loop, but earlier inserts remain.
                    for (int i = 0; i < (responseArray != null ? responseArray.length() : 0); i++) {
                        JSONObject jsonSponsor = responseArray.getJSONObject(i);

                        addSponsor(jsonSponsor);
                    }

                    // Re-queries after the inserts. An empty array leaves the store empty, which
                    // shows the empty view.
                    if (!setAdapter()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!setAdapter()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        OnDataFailureListener onSponsorsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // Either the progress stub or the empty stub is visible after the request ends,
                // never both.
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        };

        model.getSponsors(onSponsorsReceived, onSponsorsFailed);

    }

    /**
     * Add sponsor to database from JSON
     */
    private void addSponsor(JSONObject jsonSponsor) throws JSONException {
        ContentValues sponsorValues = new ContentValues();

        // id_sponsor is required: getLong throws if it is missing or not numeric, and that aborts
        // the whole parse.
        sponsorValues.put("id_sponsor", jsonSponsor.getLong("id_sponsor"));
        // JSON nulls become "" rather than null, which the adapter relies on when it calls isEmpty
        // on image_url.
        sponsorValues.put("name", jsonSponsor.isNull("name") ? "" : jsonSponsor.getString("name"));
        sponsorValues.put("title", jsonSponsor.isNull("title") ? "" : jsonSponsor.getString("title"));
        sponsorValues.put("description", jsonSponsor.isNull("description") ? "" : jsonSponsor.getString("description"));
        sponsorValues.put("address", jsonSponsor.isNull("address") ? "" : jsonSponsor.getString("address"));
        sponsorValues.put("city", jsonSponsor.isNull("city") ? "" : jsonSponsor.getString("city"));
        sponsorValues.put("zip_code", jsonSponsor.isNull("zip_code") ? "" : jsonSponsor.getString("zip_code"));
        sponsorValues.put("phone", jsonSponsor.isNull("phone") ? "" : jsonSponsor.getString("phone"));
        sponsorValues.put("fax", jsonSponsor.isNull("fax") ? "" : jsonSponsor.getString("fax"));
        sponsorValues.put("email", jsonSponsor.isNull("email") ? "" : jsonSponsor.getString("email"));
        sponsorValues.put("website", jsonSponsor.isNull("website") ? "" : jsonSponsor.getString("website"));
        sponsorValues.put("facebook", jsonSponsor.isNull("facebook") ? "" : jsonSponsor.getString("facebook"));
        sponsorValues.put("twitter", jsonSponsor.isNull("twitter") ? "" : jsonSponsor.getString("twitter"));
        sponsorValues.put("linked_in", jsonSponsor.isNull("linked_in") ? "" : jsonSponsor.getString("linked_in"));
        sponsorValues.put("youtube", jsonSponsor.isNull("youtube") ? "" : jsonSponsor.getString("youtube"));
        sponsorValues.put("image_url", jsonSponsor.isNull("image_url") ? "" : jsonSponsor.getString("image_url"));

        // getJSONObject throws when the key is absent, so every sponsor must carry its original
        // image size. The adapter divides height by width to size the logo.
        JSONObject imageSize = jsonSponsor.getJSONObject("image_original_size");
        if (imageSize != null) {
            sponsorValues.put("image_width", imageSize.getInt("width"));
            sponsorValues.put("image_height", imageSize.getInt("height"));
        }

        getActivity().getContentResolver().insert(TelrivikContract.SponsorsEntry.CONTENT_URI, sponsorValues);
    }

    /**
     * Loader callbacks
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Same URI and the same unfiltered query as setAdapter, so the loader's cursor has the
        // columns the adapter expects.
        return new CursorLoader(
                getActivity(),
                TelrivikContract.SponsorsEntry.CONTENT_URI,
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Show list
        mEmptyView.setVisibility(View.GONE);
        // changeCursor closes the previous cursor, including the one created in setAdapter.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

}
