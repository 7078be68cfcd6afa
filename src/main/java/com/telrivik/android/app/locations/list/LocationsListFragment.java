/*
 * Lists all locations from the content provider in a grid and opens the detail screen for the
 * tapped location. onCreateView inflates the layout, finds the views and attaches the click
 * handler. onActivityCreated reports the screen view to analytics and fills the grid through
 * setAdapter, which queries the provider on the calling thread and installs an adapter only when
 * rows exist. The adapter keeps that cursor until onDestroyView closes it.
 */
package com.telrivik.android.app.locations.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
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
import com.telrivik.android.app.locations.details.LocationDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LocationsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		OnDataFailureListener, OnDataReceivedListener<String> {

	private GridView mList;
	private ViewStub mEmptyVS;
	private ViewStub mProgressVS;
	private LocationCursorAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.fragment_locationlist, container, false);

		// The views must be found before attachEvents, which sets its listener on mList.
		createViews(root);

		attachEvents();

		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sends one screen-view hit under a fixed screen name each time the hosting activity is
		// created.
		final Tracker tracker = App.getGaTracker();
		tracker.setScreenName("Android: Locations List");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// The boolean result is ignored; when no rows exist, the grid gets no adapter.
		setAdapter();
	}

	private void createViews(View root) {
		mList = (GridView) root.findViewById(R.id.list);
		mEmptyVS = (ViewStub) root.findViewById(R.id.empty);
		mProgressVS = (ViewStub) root.findViewById(R.id.progressContainer);
	}

	private void attachEvents() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getActivity(), LocationDetailsActivity.class);
				// Clicks only arrive once an adapter is set, so mAdapter is non-null here, and
				// getItem returns the cursor moved to the tapped row.
				Cursor location = mAdapter.getItem(position);
				intent.putExtra("com.telrivik.android.oriflamelondon2015.Location.id_location", location.getInt(location
						.getColumnIndex("id_location")));
				
				startActivity(intent);
			}
		});
	}

	private boolean setAdapter() {
		// Runs on the calling thread with no projection, selection or sort, so every location row
		// and column is returned.
		Cursor locations = getActivity().getContentResolver().query(TelrivikContract.LocationsEntry.CONTENT_URI, null,
				null, null, null);
		// A null or empty result leaves the grid without an adapter; with three rows, the adapter
		// takes the cursor and shows three items.
		if (locations != null && locations.getCount() > 0) {
			mAdapter = new LocationCursorAdapter(getActivity(), locations);
			mList.setAdapter(mAdapter);

			// Prepare the loader. Either re-connect with an existing one, or start a new one.
			getLoaderManager().initLoader(0, null, this);
			return true;
		}

		// The cursor is closed only on this path; on success the adapter keeps it open.
		if (locations != null)
			locations.close();
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// changeCursor closes the adapter's cursor; onActivityCreated queries a new one.
		if (mAdapter != null)
			mAdapter.changeCursor(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No loader is created here, so the grid's data comes only from the query in setAdapter.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * The failure and data callbacks have no bodies, so any error or data passed to them is
	 * dropped.
	 */
	@Override
	public void onFailure(com.telrivik.android.utils.api.Error error) {
	}

	@Override
	public void onDataReceived(@Nullable String data) {

	}
}
