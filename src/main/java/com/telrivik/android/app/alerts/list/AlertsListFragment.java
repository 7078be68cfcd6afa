/*
 * Shows stored alerts in a list and keeps the alerts table of the content provider in step with a
 * remote feed. getData asks Model for the feed; the success listener writes each received alert
 * into the provider and deletes stored alerts missing from the feed. It then builds the adapter
 * from a direct query and starts a CursorLoader whose results replace that cursor and toggle the
 * empty screen. The first load starts in onActivityCreated, and each pull-to-refresh starts
 * another. A click opens the details screen for the tapped row's id_alert.
 */
package com.telrivik.android.app.alerts.list;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.alerts.Model;
import com.telrivik.android.app.alerts.details.AlertDetailsActivity;
import com.telrivik.android.privider.TelrivikContract.AlertsEntry;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AlertsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Milliseconds the refresh indicator stays up, spent in Thread.sleep on the pull-to-refresh
     * task's background thread.
     */
    public static final int SIMULATED_REFRESH_LENGTH = 1000;
    private RelativeLayout mLoader;
    private FrameLayout mEmptyScreen;
    private ListView mListView;
    private ArrayList<String> mMessages;
    private AlertsListCursorAdapter mAdapter;

    private OnDataReceivedListener<String> mOnReceive;
    private OnDataFailureListener mOnFail;
    private PullToRefreshLayout mPullToRefreshLayout;

    public AlertsListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_alerts, container, false);

        createViews(view);

        return view;
    }

    private void createViews(ViewGroup view) {
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);

        mLoader = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        mEmptyScreen = (FrameLayout) view.findViewById(R.id.emptyScreen);
        mListView = (ListView) view.findViewById(R.id.messageList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent i = new Intent(getActivity(), AlertDetailsActivity.class);

                // getItem returns the adapter cursor already moved to the tapped row, so id_alert
                // is read from that row and passed to the details screen as a string extra.
                Cursor alert = mAdapter.getItem(position);
                i.putExtra("KEY_ID_ALERT",
                        alert.getString(alert.getColumnIndex("id_alert")));

                startActivity(i);
            }
        });

        ActionBarPullToRefresh.from(getActivity())
                // Mark All Children as pullable
                .allChildrenArePullable()
                        // Set the OnRefreshListener
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        /**
                         * Simulate Refresh with 1 second sleep
                         */
                        new AsyncTask<Void, Void, Void>() {

                            // onPreExecute runs on the main thread, so getData may touch views
                            // here. The request it starts does not wait for the sleep below, so
                            // the indicator closes after about one second whether or not the reply
                            // has arrived.
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                getData();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    Thread.sleep(SIMULATED_REFRESH_LENGTH);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            // Runs on the main thread once the sleep ends, which is why the layout
                            // can be changed here.
                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);

                                // Notify PullToRefreshLayout that the refresh has
                                // finished
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                        }.execute();

                    }
                })
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // GA
        Tracker t = App.getGaTracker();
        // The screen name is set before the hit is sent so that this hit carries it.
        t.setScreenName("Android: Alerts List");
        t.send(new HitBuilders.AppViewBuilder().build());

        mMessages = new ArrayList<>();

        // The first load waits until the activity exists, because getData needs getActivity for
        // both Model and the content resolver.
        getData();

    }

    private boolean setAdapter() {

        // Uses the same URI and sort order as onCreateLoader, so the list keeps its order when the
        // loader's cursor replaces this one.
        Cursor c = getActivity().getContentResolver().query(
                AlertsEntry.CONTENT_URI,
                null,
                null,
                null,
                "date_instert DESC");

        // A null cursor leaves the list without a new adapter and returns false.
        if (c != null) {
            mAdapter = new AlertsListCursorAdapter(getActivity(), c);
            mListView.setAdapter(mAdapter);
            return true;
        } else {
            return false;
        }

    }

    private void manageAlerts(JSONObject c, boolean alert_empty) throws JSONException {

        ContentValues first_val = new ContentValues();
        // id_alert takes id_news as a number and id_news keeps it as text. For "id_news": "42"
        // this stores 42 and "42", and the update below matches on the argument "42".
        first_val.put("id_alert", c.getLong("id_news"));
        first_val.put("id_news", c.getString("id_news"));
        first_val.put("title", c.getString("title"));
        first_val.put("content", c.getString("content"));
        // The feed key date_insert goes into the column date_instert, which both queries sort on.
        first_val.put("date_instert", c.getString("date_insert"));
        first_val.put("readable_date_insert", c.getString("readable_date_insert"));
        first_val.put("more_info_text", c.getString("more_info_text"));
        first_val.put("more_info_url", c.getString("more_info_url"));
       
        // if there is no data in DB then insert all,
        // otherwise update existing items without touching their read state
        // and insert new ones
        updateOrInsert(alert_empty, AlertsEntry.CONTENT_URI, first_val, 
                "id_alert LIKE ? ",new String[]{String.valueOf(c.getLong("id_news"))}, c.getString("is_read")) ;
        
    }

    private void updateOrInsert(boolean alert_empty, Uri table ,ContentValues values, String query, String[] where ,String IS_READ) {
        
        // When the table was empty, every item is inserted with the read flag from the feed.
        if (alert_empty) {
            values.put("is_read", IS_READ);
            getActivity().getContentResolver().insert(table, values);
        } else {
            // The update values carry no is_read yet, so an alert the user has already read keeps
            // its stored read state.
            int updated_rows_count = getActivity().getContentResolver().update(
                    table,
                    values,
                    query,
                    where );
            // Zero matched rows means a new alert. Only now is is_read added, which changes the
            // caller's values object, and the row is inserted.
            if( updated_rows_count == 0 ){
                values.put("is_read", IS_READ);
                getActivity().getContentResolver().insert(table, values);
            }
        } 
    };
    
    
    private void showEmptyScreen(boolean show) {
        mEmptyScreen.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void getData() {

        mLoader.setVisibility(View.VISIBLE);
        
        Model model = new Model(getActivity());

        mOnReceive = new OnDataReceivedListener<String>() {

            @Override
            public void onDataReceived(String data) {
                // The reply can arrive after the user has left this screen.
                if (getActivity() == null) {
                    return;
                }

                mLoader.setVisibility(View.GONE);
                try {
                    boolean alert_empty = false;

                    // Rows are counted once before any write. Insert-all or update-then-insert is
                    // therefore chosen for the whole batch, and the inserts below cannot change
                    // that choice.
                    Cursor alerts = getActivity().getContentResolver().query(
                            AlertsEntry.CONTENT_URI,
                            null,
                            null,
                            null,
                            null);

                    if (alerts.getCount() == 0) {// table is empty
                        alert_empty = true;
                    }
                    // Only the count is needed, so the cursor is closed at once.
                    alerts.close();

                    JSONObject dat = new JSONObject(data);
                    // getString returns the text of the "news" array, which is parsed again as a
                    // JSONArray.
                    JSONArray json = new JSONArray(dat.getString("news"));

                    int i = 0;
                    // Collects each received id_news so the delete below can keep exactly those
                    // rows.
                    String[] idList= new String[json.length()];
                    while (i < json.length()) {
                        manageAlerts(json.getJSONObject(i), alert_empty);
                        idList[i] = json.getJSONObject(i).getString("id_news");
                        i++;
                    }
                    
                    // Deletes stored alerts whose id_news matches none of the received ids. With
                    // ids "7" and "9" the selection is "id_news NOT LIKE ? AND id_news NOT LIKE ?"
                    // with arguments 7 and 9. An empty array gives an empty selection and no
                    // arguments.
                    getActivity().getContentResolver().delete(
                            AlertsEntry.CONTENT_URI, 
                            TextUtils.join(" AND ", Collections.nCopies(json.length(), "id_news NOT LIKE ?")),
                            idList );
                    
                    // set Adapter
                    setAdapter();
                    // initLoader creates loader 0 on the first call and reuses it on later
                    // refreshes. Its results arrive in onLoadFinished, which runs after setAdapter
                    // has made mAdapter.
                    getLoaderManager().initLoader(0, null, AlertsListFragment.this);
                } catch (JSONException e) {
                    // Rows written before a bad item stay in the provider, and the list keeps what
                    // it showed.
                    e.printStackTrace();
                }
            }
        };

        mOnFail = new OnDataFailureListener() {

            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // A failure only hides the spinner and logs a debug line, leaving the stored
                // alerts on screen.
                mLoader.setVisibility(View.GONE);
                Log.d("Alerts", "nie mam danych");
            }
        };

        // Results come back only through the two listeners set up above.
        model.getAlerts(mOnReceive, mOnFail);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                getActivity(),
                AlertsEntry.CONTENT_URI,
                null,
                null,
                null,
                "date_instert DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the cursor it replaces, including the one opened in setAdapter.
        mAdapter.changeCursor(data);
        // The empty screen shows only when the loaded cursor has no rows, and GONE hides it
        // without it taking space.
        showEmptyScreen(data.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
