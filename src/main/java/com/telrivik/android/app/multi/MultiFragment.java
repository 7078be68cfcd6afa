/*
 * Shows the account's conferences in a grid, latest start first, with pull-to-refresh and an
 * optional button to the navigation screen. getData shows the loading panel and asks Model for the
 * list. On success it parses the JSON into EventEntry objects, stores them in mEvents and calls
 * makeList, which sorts them and sets a fresh MultiAdapter. Row clicks pass the chosen entry's
 * code to the host activity. The views are looked up in onCreateView and then used from
 * onActivityCreated and the callbacks, so that order must hold.
 */
package com.telrivik.android.app.multi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrivik.android.R;
import com.telrivik.android.app.navigation.pick_navigation_details.PickNavigationPointsActivity;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MultiFragment extends Fragment {

    /**
     * This is the host activity, which must implement OnEventSelected; otherwise the cast in
     * onAttach throws ClassCastException.
     */
    private OnEventSelected mOnEventSelected;

    private GridView mListView;
    private RelativeLayout mLoading;
    private LinearLayout mNavigateLL;
    private Button mNavigateBtn;

    private PullToRefreshLayout mPullToRefreshLayout;

    private Drawable mActionBarBg;
    /**
     * Milliseconds the refresh indicator stays up. It is cleared after this wait whether or not
     * the data has arrived yet.
     */
    public static final int SIMULATED_REFRESH_LENGTH = 1000;

    private ArrayList<EventEntry> mEvents;

    private OnDataReceivedListener<String> mOnReceive;
    private OnDataFailureListener mOnFail;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnEventSelected = (OnEventSelected) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_multi, container, false);
        // Views are cached here, before the pull-to-refresh setup and before onActivityCreated
        // reads mNavigateLL and getData reads mLoading.
        createViews(view);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {

                        // The task starts the real request in onPreExecute and then only sleeps in
                        // the background. The reply and the end of the refresh animation are
                        // therefore not tied together.
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                getData();
                            }

                            @Override
                            protected Void doInBackground(Void... mVoids) {
                                try {
                                    Thread.sleep(SIMULATED_REFRESH_LENGTH);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Runs after the sleep and ends the pull-to-refresh indicator.
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                        };
                        task.execute();
                    }
                })
                .setup(mPullToRefreshLayout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The navigation row is shown only when the c_show_navigation resource is true; otherwise
        // it keeps whatever visibility the layout gives it.
        if (getResources().getBoolean(R.bool.c_show_navigation)) {
            mNavigateLL.setVisibility(View.VISIBLE);
        }

        getData();
        attachEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before any view exists, so setActionBarBgAlpha can be called from
        // then on; the drawable starts fully transparent.
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));
        setActionBarBgAlpha(0);
    }

    /**
     * Each call builds a new Model and new listeners, replacing mOnReceive and mOnFail from any
     * earlier call. An earlier request still reports to the listeners it was given.
     */
    private void getData() {
        mLoading.setVisibility(View.VISIBLE);
        Model model = new Model(getActivity());

        mOnReceive = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // A reply that comes after the fragment left its activity (e.g. a conference
                // tapped during a refresh) is dropped.
                if (getActivity() == null) {
                    return;
                }
                mLoading.setVisibility(View.GONE);

                ArrayList<EventEntry> events = new ArrayList<EventEntry>();

                try {
                    // Every element needs all six keys. A missing key throws JSONException, which
                    // ends parsing and skips makeList for this response, keeping the shown list.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String conference_name_en = jsonArray.getJSONObject(i).getString("conference_name_en");
                        String conference_entry_code = jsonArray.getJSONObject(i).getString("entry_code");
                        String conference_start_datetime = jsonArray.getJSONObject(i).getString("start_datetime");
                        String conference_end_datetime = jsonArray.getJSONObject(i).getString("end_datetime");
                        String conference_image_url = jsonArray.getJSONObject(i).getString("image_url");
                        String conference_image_original_size = jsonArray.getJSONObject(i).getString("image_original_size");

                        events.add(new EventEntry(
                                conference_name_en,
                                conference_entry_code,
                                conference_start_datetime,
                                conference_end_datetime,
                                conference_image_url,
                                conference_image_original_size
                        ));
                    }

                    // makeList and the click handler both read mEvents, so it must hold the new
                    // list before makeList runs.
                    mEvents = events;
                    makeList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        mOnFail = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                // A failure only hides the loading panel and logs; the list already shown stays as
                // it was.
                mLoading.setVisibility(View.GONE);
                Log.d("Multi", "nie mam danych");
            }
        };

        model.getConferences(mOnReceive, mOnFail);
    }

    private void makeList() {
        // Sorts mEvents in place, and the adapter gets that same list, so a click at position i
        // indexes the entry shown at row i.
        Collections.sort(mEvents, new SortDate());
        mListView.setAdapter(new MultiAdapter(getActivity(), mEvents));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventEntry selected = mEvents.get(i);
                // Passes the entry's id field, which getData fills from the entry_code key.
                mOnEventSelected.onEventSelected(selected.getId());
            }
        });
    }

    /**
     * Orders entries by start datetime, read as yyyy-MM-dd HH:mm:ss, latest first.
     * d2.compareTo(d1) is negative when item1 starts later, so item1 sorts before item2.
     */
    public class SortDate implements Comparator<EventEntry> {
        @Override
        public int compare(EventEntry item1, EventEntry item2) {

            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // If the first parse fails, the second is not tried and both dates keep the current
            // time, so the pair compares as nearly equal. If only the second parse fails, item2 is
            // treated as starting now.
            Date d1 = new Date();
            Date d2 = new Date();

            try {
                d1 = simple.parse(item1.getStartDatetime());
                d2 = simple.parse(item2.getStartDatetime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Equal dates return 0.
            return d2.compareTo(d1);

        }
    }

    private void attachEvents() {
        mNavigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PickNavigationPointsActivity with no extras.
                final Intent intent = new Intent(getActivity(), PickNavigationPointsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void createViews(ViewGroup container) {
        mListView = (GridView) container.findViewById(R.id.eventsList);
        mLoading = (RelativeLayout) container.findViewById(R.id.loadingPanel);
        mNavigateLL = (LinearLayout) container.findViewById(R.id.goToNavigationLL);
        mNavigateBtn = (Button) container.findViewById(R.id.goToNavigationBtn);
    }

    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
    }

    /**
     * Implemented by the host activity to receive the code of the tapped conference.
     */
    public interface OnEventSelected {
        public void onEventSelected(String eventCode);
    }
}
