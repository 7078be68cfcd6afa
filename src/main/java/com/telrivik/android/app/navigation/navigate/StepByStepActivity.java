/*
 * Hosts step-by-step navigation for a route on one or two floors. onCreate reads the paths, node
 * ids, floor ids and map file names from the intent and, on first creation only, puts a
 * single-floor fragment, or a multifloor fragment for the requested part, in the container. For
 * two-floor routes it is also the fragment's floor-switch listener, swapping in the part 1 or part
 * 2 fragment built from the same stored fields.
 */
package com.telrivik.android.app.navigation.navigate;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.telrivik.android.R;
import com.telrivik.android.utils.FloatPoint;

import java.util.ArrayList;

/**
 * Class to open step by step navigation.
 */
public class StepByStepActivity extends ActionBarActivity implements MultifloorStepByStepFragment.OnStepByStepFloorSwitchListener {

    // Bundle constants
    public static final String KEY_IS_MULTIFLOOR = "KEY_IS_MULTIFLOOR";
    public static final String KEY_USED_ELEVATOR = "KEY_USED_ELEVATOR";
    public static final String KEY_FIRST_PATH = "KEY_FIRST_PATH";
    public static final String KEY_SECOND_PATH = "KEY_SECOND_PATH";
    public static final String KEY_FIRST_PATH_IDS = "KEY_FIRST_PATH_IDS";
    public static final String KEY_SECOND_PATH_IDS = "KEY_SECOND_PATH_IDS";
    public static final String KEY_FIRST_FLOOR_ID = "KEY_FIRST_FLOOR_ID";
    public static final String KEY_SECOND_FLOOR_ID = "KEY_SECOND_FLOOR_ID";
    public static final String KEY_FILENAME = "KEY_FILENAME";
    public static final String KEY_WHICH_PART = "KEY_WHICH_PART";

    // -------------------------------------------------------------------------------------
    // Data
    private ArrayList<FloatPoint> mPointList, mSecondPointList = new ArrayList<>();
    /**
     * The second-floor lists start empty and are overwritten only for multifloor intents.
     */
    private ArrayList<String> mPathNodesIds, mSecondPathNodesIds = new ArrayList<>();
    private boolean mUsedElevator;
    /**
     * Each floor's fragment is also given the other floor's id as its last argument.
     */
    private String mFloorId = "", mSecondFloorId = "";

    // -------------------------------------------------------------------------------------
    // Control
    private String[] mFilenames = new String[2];
    /**
     * Any value other than 1 opens part 2 in the multifloor case.
     */
    private int mPartNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_by_step);

        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));

        // The fields are read on every creation, since the floor switches need them. On
        // recreation the FragmentManager restores the fragment in the container, so no
        // transaction is made then. Nothing is shown when the intent has no extras.
        if(getIntent().getExtras() != null) {
            boolean isMultifloor;
            isMultifloor = getIntent().getExtras().getBoolean(KEY_IS_MULTIFLOOR, false);
            // The fields are read on every creation, so floor switches still work after the
            // activity is recreated.
            mPartNo = getIntent().getIntExtra(KEY_WHICH_PART, 1);
            mFilenames = getIntent().getStringArrayExtra(KEY_FILENAME);

            mPointList = getIntent().getParcelableArrayListExtra(KEY_FIRST_PATH);
            mPathNodesIds = getIntent().getStringArrayListExtra(KEY_FIRST_PATH_IDS);
            mFloorId = getIntent().getStringExtra(KEY_FIRST_FLOOR_ID);
            if (isMultifloor)  {
                // Defaults to true when the extra is missing.
                mUsedElevator = getIntent().getBooleanExtra(KEY_USED_ELEVATOR, true);

                mSecondPointList = getIntent().getParcelableArrayListExtra(KEY_SECOND_PATH);
                mSecondPathNodesIds = getIntent().getStringArrayListExtra(KEY_SECOND_PATH_IDS);
                mSecondFloorId = getIntent().getStringExtra(KEY_SECOND_FLOOR_ID);

                // newInstance gets true as its second argument here, but false when switching back
                // to part 1.
                if (savedInstanceState == null && mPartNo == 1) {
                    getFragmentManager().beginTransaction().replace(R.id.container,
                            MultifloorStepByStepFragment.newInstance(mUsedElevator, true, 1, mPointList, mPathNodesIds, mFloorId, mFilenames[0], mSecondFloorId)).commit();
                } else if (savedInstanceState == null) {
                    getFragmentManager().beginTransaction().replace(R.id.container,
                            MultifloorStepByStepFragment.newInstance(mUsedElevator, true,2, mSecondPointList, mSecondPathNodesIds, mSecondFloorId, mFilenames[1], mFloorId)).commit();
                }
            } else if (savedInstanceState == null) {
                // Single-floor routes use only the first path and mFilenames[0].
                getFragmentManager().beginTransaction().replace(R.id.container,
                        StepByStepFragment.newInstance(mPointList, mPathNodesIds, mFloorId, mFilenames[0])).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The Up button closes this activity instead of opening a parent.
            case android.R.id.home:
                finish();
                result =  true;
            break;
            default:
                result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public void onStepByStepFloorSwitch(int whichSection) {
        // Rebuilds the fragment from the fields kept in onCreate; values other than 1 and 2 are
        // ignored. The replace is not added to the back stack, so Back does not return to the
        // previous part.
        switch (whichSection) {
            case 1:
                getFragmentManager().beginTransaction().replace(R.id.container,
                        MultifloorStepByStepFragment.newInstance(mUsedElevator, false, 1, mPointList, mPathNodesIds, mFloorId, mFilenames[0], mSecondFloorId)).commit();
            break;
            case 2:
                getFragmentManager().beginTransaction().replace(R.id.container,
                        MultifloorStepByStepFragment.newInstance(mUsedElevator, true,2, mSecondPointList, mSecondPathNodesIds, mSecondFloorId, mFilenames[1], mFloorId)).commit();
            break;
        }
    }
}
