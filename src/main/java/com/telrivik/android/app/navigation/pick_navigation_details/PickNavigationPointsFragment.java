/*
 * Collects a start point and an end point, each as a node id plus a floor id, either by
 * autocomplete or from a list screen. It then runs a path search in a service and opens the map
 * when the service answers. Picking a point removes it from the other field's suggestions and from
 * the list screen, and editing a field's text forgets that field's point. navigate picks the
 * single-floor or multi-floor service, disables the form and locks orientation; the broadcast
 * receiver or the host's Back undoes this through unlockUI. mIntentService is the busy flag shared
 * by these paths.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.navigation.algorithm.MultifloorPathFinderService;
import com.telrivik.android.app.navigation.algorithm.PathFinderService;
import com.telrivik.android.app.navigation.navigate.NavigateActivity;
import com.telrivik.android.app.navigation.navigate.StepByStepActivity;
import com.telrivik.android.app.navigation.provider.NavigationContract;
import com.telrivik.android.utils.Orientation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a start and a destination (typed or from the category list) and runs the path finder
 * service. Its PATH_FOUND broadcast opens the map.
 */
public class PickNavigationPointsFragment extends Fragment {

    /**
     * Action names of the service's result broadcasts; the receiver listens for both, and anything
     * other than PATH_FOUND counts as no path.
     */
    private static final String PATH_FOUND = "android.desmart.com.ossanavigation.PATH_FOUND";
    private static final String PATH_CANCELLED = "android.desmart.com.ossanavigation.PATH_CANCELLED";
    /**
     * The request codes tell onActivityResult which field the list screen filled.
     */
    private static final int REQUEST_START = 1;
    private static final int REQUEST_END = 2;

    private AutoCompleteTextView mStartATV;
    private AutoCompleteTextView mEndATV;
    private Button mStartFromListBtn;
    private Button mEndFromListBtn;
    private CheckBox mUseStairsCB;
    private ProgressBar mProgressPB;

    /**
     * An empty id means no point is chosen, and navigate refuses to run until both ids are set.
     */
    private String mStartId = "", mStartFloorId = "";
    private String mEndId = "", mEndFloorId = "";

    /**
     * The running path service's intent, null while none runs.
     */
    private Intent mIntentService;

    /**
     * Runs on the main thread and re-enables the form for both outcomes before it shows the map or
     * the message.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply to a search that was cancelled meanwhile is dropped.
            if (mIntentService == null) return;
            unlockUI();
            if (PATH_FOUND.equals(intent.getAction())) {
                showMap(intent);
            } else {
                Toast.makeText(getActivity(), R.string.navigation_no_path, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pick_navigation_points, container, false);
        mStartATV = (AutoCompleteTextView) root.findViewById(R.id.startATV);
        mEndATV = (AutoCompleteTextView) root.findViewById(R.id.endATV);
        mStartFromListBtn = (Button) root.findViewById(R.id.startFromListBtn);
        mEndFromListBtn = (Button) root.findViewById(R.id.endFromListBtn);
        mUseStairsCB = (CheckBox) root.findViewById(R.id.useStairsCB);
        mProgressPB = (ProgressBar) root.findViewById(R.id.progressPB);
        attachEvents();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Navigation");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Both fields begin with a fresh adapter; each later pick replaces the other field's
        // adapter through setStart or setEnd.
        mStartATV.setAdapter(new PointAutocompleteAdapter(getActivity(), null, mEndId));
        mEndATV.setAdapter(new PointAutocompleteAdapter(getActivity(), null, mStartId));
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(PATH_FOUND);
        filter.addAction(PATH_CANCELLED);
        // Registered on the activity only while the fragment is started, so results are received
        // only during that time.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so each registration in onStart pairs with exactly one
        // removal here.
        getActivity().unregisterReceiver(mReceiver);
        super.onStop();
    }

    private void attachEvents() {
        mStartATV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion is a cursor row of the nodes table, from which the node id and
                // the floor id are read.
                Cursor point = (Cursor) parent.getItemAtPosition(position);
                setStart(point.getString(point.getColumnIndex(NavigationContract.NodesEntry.ID_NODE)),
                        point.getString(point.getColumnIndex(NavigationContract.NodesEntry.FLOOR_ID)));
            }
        });
        mEndATV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor point = (Cursor) parent.getItemAtPosition(position);
                setEnd(point.getString(point.getColumnIndex(NavigationContract.NodesEntry.ID_NODE)),
                        point.getString(point.getColumnIndex(NavigationContract.NodesEntry.FLOOR_ID)));
            }
        });
        // Editing a field's text drops its picked point; picking a suggestion sets it again.
        mStartATV.addTextChangedListener(new PointEditedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The isEmpty check keeps ordinary typing from rebuilding the other field's
                // adapter on every keystroke.
                if (!mStartId.isEmpty()) setStart("", "");
            }
        });
        mEndATV.addTextChangedListener(new PointEditedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!mEndId.isEmpty()) setEnd("", "");
            }
        });
        mStartFromListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other field's point is passed so the list can leave it out; when no point is
                // picked, an empty id is passed.
                pickFromList(mEndId, REQUEST_START);
            }
        });
        mEndFromListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromList(mStartId, REQUEST_END);
            }
        });
    }

    /**
     * Each field's suggestions leave out the point chosen in the other one.
     */
    private void setStart(String id, String floorId) {
        mStartId = id;
        mStartFloorId = floorId;
        // A new adapter is built rather than updated, so from the next query on the other field's
        // suggestions use the new exclusion.
        mEndATV.setAdapter(new PointAutocompleteAdapter(getActivity(), null, mStartId));
    }

    private void setEnd(String id, String floorId) {
        mEndId = id;
        mEndFloorId = floorId;
        mStartATV.setAdapter(new PointAutocompleteAdapter(getActivity(), null, mEndId));
    }

    private abstract static class PointEditedWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private void pickFromList(String otherPointId, int requestCode) {
        Intent intent = new Intent(getActivity(), PickFromListActivity.class);
        intent.putExtra(PickFromListActivity.KEY_POINT_ID, otherPointId);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_START) {
            // setText must come before setStart: the text change fires the watcher, which clears
            // the point, so the point is set after it. The false argument keeps the dropdown from
            // filtering and opening.
            mStartATV.setText(data.getStringExtra("name"), false);
            setStart(data.getStringExtra("id"), data.getStringExtra("floor_id"));
        } else if (requestCode == REQUEST_END) {
            mEndATV.setText(data.getStringExtra("name"), false);
            setEnd(data.getStringExtra("id"), data.getStringExtra("floor_id"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.navigation, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_navigate) {
            navigate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void navigate() {
        // A second tap while a search is running is ignored.
        if (mIntentService != null) return;
        if (mStartId.isEmpty() || mEndId.isEmpty()) {
            Toast.makeText(getActivity(), R.string.navigation_pick_points, Toast.LENGTH_SHORT).show();
            return;
        }
        // Floor ids are compared as strings. Equal ids pick PathFinderService, and any other pair
        // picks MultifloorPathFinderService together with the stairs choice.
        if (mStartFloorId.equals(mEndFloorId)) {
            mIntentService = new Intent(getActivity(), PathFinderService.class);
            mIntentService.putExtra(PathFinderService.FLOOR_ID, mStartFloorId);
            mIntentService.putExtra(PathFinderService.START_ID, mStartId);
            mIntentService.putExtra(PathFinderService.END_ID, mEndId);
        } else {
            mIntentService = new Intent(getActivity(), MultifloorPathFinderService.class);
            mIntentService.putExtra(MultifloorPathFinderService.USE_STAIRS, mUseStairsCB.isChecked());
            mIntentService.putExtra(MultifloorPathFinderService.START_FLOOR_ID, mStartFloorId);
            mIntentService.putExtra(MultifloorPathFinderService.END_FLOOR_ID, mEndFloorId);
            mIntentService.putExtra(MultifloorPathFinderService.START_ID, mStartId);
            mIntentService.putExtra(MultifloorPathFinderService.END_ID, mEndId);
        }
        // The form is disabled before the service starts, so no field changes while the search
        // uses the chosen ids.
        setFormEnabled(false);
        // Locking orientation keeps the activity from being recreated mid-search. Recreation would
        // make a new fragment with a null mIntentService, and its receiver would drop the answer.
        Orientation.lockOrientation(getActivity(), true);
        getActivity().startService(mIntentService);
    }

    /**
     * The host activity checks this to decide whether Back cancels a search.
     */
    public Intent getIntentService() {
        return mIntentService;
    }

    public void cancelService() {
        // Does nothing when no search is running. It leaves mIntentService set, and the host
        // follows it with unlockUI.
        if (mIntentService != null) {
            getActivity().stopService(mIntentService);
        }
    }

    public void unlockUI() {
        // Clearing the intent first makes any later broadcast from the stopped search be ignored.
        mIntentService = null;
        setFormEnabled(true);
        Orientation.lockOrientation(getActivity(), false);
    }

    private void setFormEnabled(boolean enabled) {
        // The progress bar is the inverse of the form state: it is visible exactly while the
        // fields are disabled.
        mProgressPB.setVisibility(enabled ? View.GONE : View.VISIBLE);
        mStartATV.setEnabled(enabled);
        mEndATV.setEnabled(enabled);
        mStartFromListBtn.setEnabled(enabled);
        mEndFromListBtn.setEnabled(enabled);
        mUseStairsCB.setEnabled(enabled);
    }

    /**
     * Copies the route's floor maps to the files dir (the map screens read them by path) and opens
     * the map with the broadcast's route.
     */
    private void showMap(Intent route) {
        // The broadcast's flag decides between one and two map files, and the file array keeps the
        // floors in first-then-second order.
        boolean isMultifloor = route.getBooleanExtra(StepByStepActivity.KEY_IS_MULTIFLOOR, false);
        String[] filenames = isMultifloor
                ? new String[]{copySvg(route.getStringExtra(StepByStepActivity.KEY_FIRST_FLOOR_ID)),
                copySvg(route.getStringExtra(StepByStepActivity.KEY_SECOND_FLOOR_ID))}
                : new String[]{copySvg(route.getStringExtra("KEY_FLOOR_ID"))};

        Intent intent = new Intent(getActivity(), NavigateActivity.class);
        // The whole broadcast is forwarded, so NavigateActivity reads the paths under the same
        // keys the service used.
        intent.putExtras(route);
        intent.putExtra(StepByStepActivity.KEY_FILENAME, filenames);
        startActivity(intent);
    }

    private String copySvg(String floorId) {
        String filename = "";
        // The floor row is looked up by id, and only its first match is used.
        Cursor floor = getActivity().getContentResolver().query(NavigationContract.FloorsEntry.CONTENT_URI,
                null, NavigationContract.FloorsEntry.ID_FLOOR + " LIKE ? ", new String[]{floorId}, null);
        if (floor != null) {
            if (floor.moveToFirst()) {
                filename = floor.getString(floor.getColumnIndex(NavigationContract.FloorsEntry.FILENAME));
            }
            floor.close();
        }
        // The copy overwrites any earlier file of the same name in the files dir, so each route
        // uses a fresh copy.
        File file = new File(getActivity().getFilesDir(), filename);
        try {
            InputStream in = getActivity().getAssets().open(filename);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the asset, which ends the loop; each pass writes only
            // the bytes actually read, for example 4096 and then a shorter last chunk.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when the copy failed, since the IOException is only printed.
        return file.getAbsolutePath();
    }
}
