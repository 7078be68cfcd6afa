package com.telrivik.android.app.community;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;
import com.telrivik.android.user.UserLogin;
import com.telrivik.android.users.Users;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The Community entry screen: the login form until a user is logged in, then the list of the
 * other users, refreshed from the server.
 */
public class CommunityLoginFragment extends UserLogin implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mList;
    private CommunityCursorAdapter mAdapter;
    private String mID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form is always built, since UserLogin wires its views in onActivityCreated.
        View form = super.onCreateView(inflater, container, savedInstanceState);
        if (!User.isLogged(getActivity())) {
            return form;
        }
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        mList = (ListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mList == null) {
            return;
        }
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Community");
        t.send(new HitBuilders.AppViewBuilder().build());

        mID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(User.PROFILE_ID, "");
        mAdapter = new CommunityCursorAdapter(getActivity(), null);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor user = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), CommunityDetailsActivity.class);
                intent.putExtra("KEY_USER_ID", user.getString(user.getColumnIndex("id_user")));
                startActivity(intent);
            }
        });
        getLoaderManager().initLoader(0, null, this);
        // The upsert notifies the users table, so the loader shows the new rows.
        Users.getUsersData(getActivity());
    }

    /**
     * Logged in through the form: a fresh instance shows the list.
     */
    @Override
    public void authorizationCompleted() {
        if (mList == null) {
            mFMListener.replaceWithFragment(new CommunityLoginFragment());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), TelrivikContract.UsersEntry.CONTENT_URI, null,
                "id_user NOT LIKE ?", new String[]{mID}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
