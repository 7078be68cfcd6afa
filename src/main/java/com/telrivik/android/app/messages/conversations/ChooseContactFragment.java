/*
 * Lists every user except the signed-in profile so that one can be picked as a new conversation
 * partner. onActivityCreated first asks the server for users through Model, then fills the list
 * from a direct query on the users table and starts a CursorLoader with the same selection. The
 * server reply is written row by row into that table with update-or-insert. Tapping a row starts
 * MessagesThreadActivity with the partner's id, name and image and closes the picker.
 */
package com.telrivik.android.app.messages.conversations;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import com.telrivik.android.app.community.CommunityCursorAdapter;
import com.telrivik.android.app.community.Model;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseContactFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnDataFailureListener,
        OnDataReceivedListener<String> {


    private ListView mLinkedinAttendeesList;
    private CommunityCursorAdapter mAdapter;
    /**
     * Profile id read in setData, defaulting to "" when it is absent; the direct query and the
     * loader both exclude it with NOT LIKE, and onCreateLoader depends on it being set before
     * initLoader runs.
     */
    private String mID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);

        createViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Community List");
        t.send(new HitBuilders.AppViewBuilder().build());
        // The order matters: setData sets mID and mAdapter before the loader starts, and
        // attachEvents comes after it because the click handler reads mAdapter.
        getUsersData();
        setData();
        attachEvents();
    }

    private void attachEvents() {
        mLinkedinAttendeesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor user = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), MessagesThreadActivity.class);
                // Uses the same extra keys as the thread list screen, so MessagesThreadActivity
                // opens the same way from both.
                intent.putExtra("KEY_ID_PARTNER", user.getLong(user.getColumnIndex("id_user")));
                intent.putExtra("KEY_CONTACT_URL", user.getString(user.getColumnIndex(
                        "image_url")));
                // A user stored with an empty first name gives a name that starts with the space,
                // for example " Smith".
                intent.putExtra("KEY_CONTACT_NAME", user.getString(user.getColumnIndex("firstname"))
                        + " " + user.getString(user.getColumnIndex("lastname")));
                startActivity(intent);
                // Finishing the picker means Back from the thread skips it.
                getActivity().finish();
            }
        });
    }

    private void createViews(View view) {
        mLinkedinAttendeesList = (ListView) view.findViewById(R.id.list);
    }

    private void setData() {
        mID = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("com.telrivik.android.oriflamelondon2015.PROFILE_ID", "");
        // Fills the list at once, before the loader delivers its first cursor, which then replaces
        // this one through changeCursor.
        final Cursor c = getActivity().getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null,
                "id_user NOT LIKE ?", new String[]{mID}, null);
        mAdapter = new CommunityCursorAdapter(getActivity(), c);
        mLinkedinAttendeesList.setAdapter(mAdapter);

        getLoaderManager().initLoader(0, null, this);
    }

    private void getUsersData() {
        Model model = new Model(getActivity());
        model.getUsers(this, this);
    }

    @Override
    public void onDataReceived(String data) {
        if (getActivity() != null) {
            try {
                JSONArray json = new JSONArray(data);
                boolean isEmpty = false;
                Cursor users = getActivity().getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI,
                        null, null, null, null);
                // isEmpty is true only when the table exists and has no rows; a null cursor leaves
                // it false, which selects the slower update-then-insert path.
                if (users != null && users.getCount() == 0) isEmpty = true;
                if (users != null) users.close();
                // A parse error stops the loop partway, but users stored before it stay, and
                // initLoader still runs because it sits outside the try.
                for (int i = 0; i < json.length(); i++) {
                    manageUsers(json.getJSONObject(i), isEmpty);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If loader 0 already exists, initLoader reuses it instead of querying again.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Failures are ignored, and the list keeps showing local data.
     */
    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {

    }

    private void manageUsers(JSONObject user, boolean isFirstTime) throws JSONException {
        // isNull is also true for a missing key, so users without an added_from value are skipped
        // entirely.
        if (!user.isNull("added_from")) {
            ContentValues values = new ContentValues();
            values.put("id_user", user.getInt("id_user"));
            values.put("firstname", user.isNull("firstname") ? "" : user.getString("firstname"));
            values.put("lastname", user.isNull("lastname") ? "" : user.getString("lastname"));
            values.put("is_favorite", user.isNull("is_favorite") ? 0 : 1);
            values.put("description", user.isNull("description") ? "" : user.getString("description"));
            values.put("headline", user.isNull("headline") ? "" : user.getString("headline"));
            values.put("country_name", user.isNull("country_name") ? "" : user.getString("country_name"));
            values.put("image_url", user.isNull("image_url") ? "" : user.getString("image_url"));
            values.put("email", user.isNull("email") ? "" : user.getString("email"));
            values.put("phone", user.isNull("phone") ? "" : user.getString("phone"));

            // The social fields are always written as empty strings, so an update replaces any
            // value stored for them.
            values.put("facebook", "");
            values.put("linked_in", "");
            values.put("twitter", "");
            values.put("added_from", user.isNull("added_from") ? "" : user.getString("added_from"));
            values.put("experience", user.isNull("experience") ? "" : user.getString("experience"));
            values.put("education", user.isNull("education") ? "" : user.getString("education"));

            // id_user is bound as a string to match the LIKE selection.
            updateOrInsert(isFirstTime, TelrivikContract.UsersEntry.CONTENT_URI, values, "id_user LIKE ? ",
                    new String[]{String.valueOf(user.getLong("id_user"))});
        }
    }

    /**
     * On a first fill every user is inserted directly; otherwise the matching row is updated and a
     * new row is inserted only when no row matched, for example an existing id 42 is updated while
     * a new id 57 updates nothing and is inserted.
     */
    private void updateOrInsert(boolean isFirstTime, Uri table, ContentValues values, String whereClause, String[] arguments) {
        if (isFirstTime) {
            getActivity().getContentResolver().insert(table, values);
        } else {
            int updated_rows_count = getActivity().getContentResolver()
                    .update(table, values, whereClause, arguments);

            if (updated_rows_count == 0) {
                getActivity().getContentResolver().insert(table, values);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uses the same selection as the direct query in setData, so the list shows the same users
        // and the loader keeps them current.
        return new CursorLoader(getActivity(), TelrivikContract.UsersEntry.CONTENT_URI, null,
                "id_user NOT LIKE ?", new String[]{mID}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored, and the previous one stays shown.
        if (cursor != null) {
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets so that it no longer refers to loader
        // data.
        mAdapter.changeCursor(null);
    }
}
