/*
 * Lists the users marked as favorites by the content provider, reusing the speaker-list layout,
 * and shows an empty-state stub when there are no rows. onCreateView finds the list and stub, and
 * onActivityCreated reads the argument, sets the navigation mode and attaches the click handler.
 * setAdapter then queries the provider directly so the list fills at once, and starts a
 * CursorLoader with the same query. onLoadFinished swaps the loader's cursor into the adapter and
 * refreshes the stub, and tapping a row opens CommunityDetailsActivity for that user.
 */
package com.telrivik.android.app.favorites;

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
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.community.CommunityDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;

public class FavoritesPeopleListFragment extends Fragment  implements LoaderManager.LoaderCallbacks<Cursor>{
    public static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";

    private Cursor mPeople;
    private FavoritesPeopleListCursorAdapter mAdapter;
    private ListView mList;
    private ViewStub mEmptyVS;
    private boolean mShowFavorites = false;

    /**
     * Wraps the flag in arguments so that it is still present when the framework recreates the
     * fragment. FavoritesFragment passes true.
     */
    public static FavoritesPeopleListFragment newInstance(boolean showFavorites) {
        FavoritesPeopleListFragment fragment = new FavoritesPeopleListFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speakerlist, container, false);
        createViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the flag stays false and standard navigation mode is set, which
        // removes the parent's dropdown. True keeps list mode.
        if (this.getArguments() != null)
            mShowFavorites = this.getArguments().getBoolean(KEY_SHOW_FAVORITES, false);

        ((MainActivity)getActivity()).setNavigationMode((mShowFavorites) ? ActionBar.NAVIGATION_MODE_LIST : ActionBar.NAVIGATION_MODE_STANDARD);

        // Must run after createViews has set mList.
        attachEvents();

        // setAdapter returns false only when the provider query returned null.
        if (!setAdapter())
            getPeopleData();
    }

    private void getPeopleData() {
    }

    private boolean setAdapter() {
        boolean r = false;

        // A synchronous query that matches rows whose is_favorite is like "1", so the list has
        // data before the loader's first result.
        mPeople = getActivity().getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI,null,"is_favorite LIKE ? ",new String[]{String.valueOf(1)},null);

        // Runs before the null check so that a null cursor still shows the empty stub.
        refreshEmpty();

        if (mPeople != null) {
            mAdapter = new FavoritesPeopleListCursorAdapter(getActivity(), mPeople, false);
            mList.setAdapter(mAdapter);
            // Loader ID 0. initLoader reuses an existing loader with this ID across recreation,
            // and results arrive in onLoadFinished.
            getLoaderManager().initLoader(0, null, this);
            r = true;
        }

        return r;
    }

    /**
     * The stub is shown for a null cursor or zero rows. Making a ViewStub visible inflates its
     * layout the first time.
     */
    private void refreshEmpty() {
        if (mPeople == null || mPeople.getCount() == 0)
            mEmptyVS.setVisibility(View.VISIBLE);
        else
            mEmptyVS.setVisibility(View.GONE);
    }

    private void createViews(View view) {
        mList = (ListView) view.findViewById(R.id.speakersList);
        mEmptyVS = (ViewStub)view.findViewById(R.id.empty);
    }

    private void attachEvents() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cursor comes back positioned at the tapped row, and its id_user value is
                // passed as a string under "KEY_USER_ID".
                Cursor user = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), CommunityDetailsActivity.class);
                intent.putExtra("KEY_USER_ID", user.getString(user.getColumnIndex("id_user")));
                startActivity(intent);
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(getActivity(), TelrivikContract.UsersEntry.CONTENT_URI,null,"is_favorite LIKE ? ",new String[]{String.valueOf(1)},null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mPeople = data;
        // changeCursor closes the previous cursor, including the one from the first direct query.
        mAdapter.changeCursor(data);

        this.refreshEmpty();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
