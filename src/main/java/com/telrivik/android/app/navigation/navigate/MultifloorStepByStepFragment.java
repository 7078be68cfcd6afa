/*
 * Shows one floor's part of a route on an SVG map in a WebView and walks the user through it step
 * by step, between the key points where the path turns. newInstance packs the path and flags into
 * arguments. onActivityCreated reads them, derives key points and rotation angles with base-class
 * helpers, then loads the map. The first step is drawn only after the page reports full progress.
 * The next and previous buttons move an index through the key points, rotating, highlighting and
 * scrolling the map; past either end of the part a further tap asks the host activity, through
 * OnStepByStepFloorSwitchListener, to switch floors.
 */
package com.telrivik.android.app.navigation.navigate;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.FloatPoint;

import java.util.ArrayList;

public class MultifloorStepByStepFragment extends StepByStepBaseFragment {

    private static final String KEY_USED_ELEVATOR = "KEY_USED_ELEVATOR";
    private static final String KEY_SHOW_PATH_START = "KEY_SHOW_PATH_START";
    private static final String KEY_PART_NO = "KEY_PART_NO";

    private static final String KEY_PATH = "KEY_PATH";
    private static final String KEY_PATH_NODES_IDS = "KEY_PATH_NODES_IDS";
    private static final String KEY_FLOOR_ID = "KEY_FLOOR_ID";
    private static final String KEY_FILENAME = "KEY_FILENAME";
    private static final String KEY_OTHER_FLOOR_ID = "KEY_OTHER_FLOOR_ID";

    private ArrayList<FloatPoint> mPathPoints;
    private ArrayList<Double> mRotationAngles;
    private ArrayList<String> mPathNodesIds;
    /**
     * Indices into mPathPoints of the key points, as found by findKeyPoints. At least two are
     * needed, since the steps read positions 0, 1 and the last.
     */
    private ArrayList<Integer> mKeyPointsNos;
    private String mFloorId = "";
    private String mOtherFloorName = "";
    private String mFilename;
    /**
     * After the map has loaded, mHeadingPointNo equals the entry of mKeyPointsNos at
     * mKeyPointsCounter. Each step spans the key points at counter - 1 and counter.
     */
    private int mHeadingPointNo = 0;
    private int mKeyPointsCounter = 0;
    private boolean mUsedElevator;
    /**
     * When set, the next tap leaves this part for the other floor instead of advancing;
     * mEnableSwitchBack does the same for the previous tap. A step in either direction clears the
     * other direction's flag.
     */
    private boolean mEnableSwitchFarther = false;
    private boolean mEnableSwitchBack = false;

    private int mPartNo; // which part of path is represented by this fragment
    private boolean mShowStart;

    private ImageButton mPreviousStepBtn;
    private ImageButton mNextStepBtn;
    private TextView mPreviousStepTV;
    private TextView mNextStepTV;
    private WebView mMapWV;
    private ProgressBar mLoaderPB;

    private OnStepByStepFloorSwitchListener mOnStepByStepFloorSwitchListener;

    /**
     * Arguments must be set through this method, as onActivityCreated takes the path and flags
     * from them. partNo is compared only with 1 and 2 by the visibility rules.
     */
    public static MultifloorStepByStepFragment newInstance(boolean usedElevator, boolean showPathStart,
                                                           int partNo, ArrayList<FloatPoint> pointList,
                                                           ArrayList<String> pathNodesIds, String floorId,
                                                           String filename, String otherFloorId) {
        MultifloorStepByStepFragment multifloorStepByStepFragment = new MultifloorStepByStepFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_USED_ELEVATOR, usedElevator);
        args.putBoolean(KEY_SHOW_PATH_START, showPathStart);
        args.putInt(KEY_PART_NO, partNo);
        args.putParcelableArrayList(KEY_PATH, pointList);
        args.putStringArrayList(KEY_PATH_NODES_IDS, pathNodesIds);
        args.putString(KEY_FLOOR_ID, floorId);
        args.putString(KEY_FILENAME, filename);
        args.putString(KEY_OTHER_FLOOR_ID, otherFloorId);

        multifloorStepByStepFragment.setArguments(args);
        return multifloorStepByStepFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        createViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPathPoints = new ArrayList<>();
        mKeyPointsNos = new ArrayList<>();
        mRotationAngles = new ArrayList<>();
        if (getArguments() != null) {
            // The defaults show the start of part 1 without an elevator.
            mShowStart = getArguments().getBoolean(KEY_SHOW_PATH_START, true);
            mUsedElevator = getArguments().getBoolean(KEY_USED_ELEVATOR, false);
            mPartNo = getArguments().getInt(KEY_PART_NO, 1);
            mPathPoints = getArguments().getParcelableArrayList(KEY_PATH);
            mPathNodesIds = getArguments().getStringArrayList(KEY_PATH_NODES_IDS);
            mFloorId = getArguments().getString(KEY_FLOOR_ID);
            mFilename = getArguments().getString(KEY_FILENAME);
            // The other floor's name, not its id, is kept, since it only fills the go-to-elevator
            // and go-to-stairs hints.
            mOtherFloorName = getFloorName(getArguments().getString(KEY_OTHER_FLOOR_ID));
        }
        mKeyPointsNos = findKeyPoints(mPathPoints);
        mRotationAngles = findRotationAngles(mKeyPointsNos, mPathPoints);
        // Starting at the beginning heads toward the first key point. Otherwise the fragment opens
        // on the final step of the part: with five key points the counter starts at 3, and the
        // setup after loading raises it to 4, the last. The farther switch is already armed, so
        // the next tap changes floors.
        if (mShowStart) {
            mHeadingPointNo = mKeyPointsNos.get(0);
        } else {
            mHeadingPointNo = 0;
            mKeyPointsCounter = mKeyPointsNos.size() - 2;
            mEnableSwitchFarther = true;
        }

        attachEvents();
        setMap();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener; any other activity makes this cast throw
        // ClassCastException.
        mOnStepByStepFloorSwitchListener = (OnStepByStepFloorSwitchListener) activity;
    }

    @Override
    protected void createViews(View root) {
        super.createViews(root);

        mLoaderPB = root.findViewById(R.id.loaderPB);
        mPreviousStepBtn = root.findViewById(R.id.previousStepBtn);
        mNextStepBtn = root.findViewById(R.id.nextStepBtn);
        mPreviousStepTV = root.findViewById(R.id.previousStepTV);
        mNextStepTV = root.findViewById(R.id.nextStepTV);
        mMapWV = root.findViewById(R.id.mapWV);
    }

    @Override
    protected void attachEvents() {
        super.attachEvents();

        mPreviousStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapWV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                }, 100);
            }
        });

        // Next taps run at once; goFarther checks the button's visibility itself.
        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goFarther();
            }
        });
    }

    private void goBack() {
        // Back taps run 100 ms after the click, so visibility is checked when the step runs. A
        // button hidden or a screen left in the meantime has no effect.
        if (!isAdded() || mPreviousStepBtn.getVisibility() != View.VISIBLE)
            return;

        mEnableSwitchFarther = false;
        if (mEnableSwitchBack) {
            mOnStepByStepFloorSwitchListener.onStepByStepFloorSwitch(1);
        } else {
            // Steps back one key point: from counter 3 the counter becomes 2, the highlight runs
            // from key point 1 to key point 2 and the map rotates by angle 1. In part 2, reaching
            // key point 1 arms the back switch, so the following previous tap returns to the other
            // floor.
            mHeadingPointNo = mKeyPointsNos.get(--mKeyPointsCounter);

            if (toEnableSwitchFloorsBack())
                mEnableSwitchBack = true;

            mNextStepBtn.setVisibility(View.VISIBLE);
            mNextStepTV.setVisibility(View.VISIBLE);
            // In part 1 the previous button disappears at key point 1, the first step on this
            // floor.
            mPreviousStepBtn.setVisibility(shouldHidePrevBtn() ? View.INVISIBLE : View.VISIBLE);
            mPreviousStepTV.setVisibility(shouldHidePrevBtn() ? View.INVISIBLE : View.VISIBLE);

            if (mEnableSwitchBack) {
                setRotationHint(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                        mHeadingPointNo, true, mUsedElevator);
            } else {
                setRotationHint(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                        mHeadingPointNo, false, mUsedElevator);
            }
            highlightPoints(mPathPoints, mKeyPointsNos.get(mKeyPointsCounter - 1), mHeadingPointNo);
            rotate(mRotationAngles.get(mKeyPointsCounter - 1));
            setRotationHint(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                    mKeyPointsCounter - 1, mPartNo == 2, mUsedElevator);
            scrollTo(mPathPoints, mKeyPointsNos, mRotationAngles, mKeyPointsCounter);
        }
    }

    private void goFarther() {
        if (mNextStepBtn.getVisibility() != View.VISIBLE)
            return;

        mEnableSwitchBack = false;
        if (mEnableSwitchFarther) {
            // Direction 2 asks for the next part, 1 for the previous one.
            mOnStepByStepFloorSwitchListener.onStepByStepFloorSwitch(2);
        } else {
            // Advances one key point: counter 1 becomes 2, highlighting from key point 1 to key
            // point 2 and rotating by angle 1. In part 1, arriving at the last key point arms the
            // farther switch, and the hint names the elevator or stairs to the other floor.
            mHeadingPointNo = mKeyPointsNos.get(++mKeyPointsCounter);

            if (toEnableSwitchFloorsNext())
                mEnableSwitchFarther = true;

            mNextStepBtn.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
            mNextStepTV.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
            mPreviousStepBtn.setVisibility(View.VISIBLE);
            mPreviousStepTV.setVisibility(View.VISIBLE);

            if (mEnableSwitchFarther) {
                setHintText(mUsedElevator ? getString(R.string.go_to_elevator, mOtherFloorName)
                        : getString(R.string.go_to_stairs, mOtherFloorName));
            } else if (mHeadingPointNo == 0) {
                setRotationHint(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                        mRotationAngles.size() - 1, false, mUsedElevator);
            } else {
                setRotationHint(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                        mKeyPointsCounter - 1, false, mUsedElevator);
            }
            highlightPoints(mPathPoints, mKeyPointsNos.get(mKeyPointsCounter - 1), mHeadingPointNo);
            rotateMap(mKeyPointsCounter - 1);
            scrollTo(mPathPoints, mKeyPointsNos, mRotationAngles, mKeyPointsCounter);
        }
    }

    /**
     * keyPointNo indexes mRotationAngles, which holds one angle per step.
     */
    private void rotateMap(int keyPointNo) {
        double angle = mRotationAngles.get(keyPointNo);
        rotate(angle);
    }

    private void setMap() {
        // findScale's factor becomes a WebView percentage: a factor of 1.5 gives an initial scale
        // of 150.
        Float scale = findScale(mKeyPointsNos, mPathPoints);
        mMapWV.setInitialScale((int) (scale * 100f));

        String head = "<head><body>";
        String body = getSvg(mFilename);
        String foot = getScript() + "</body></head>";
        String svgStr = head + body + foot;

        // The asset base URL makes relative references inside the generated page resolve to files
        // in the app's assets.
        mMapWV.loadDataWithBaseURL("file:///android_asset/", svgStr, "text/html", "utf-8", null);
        // Steps can only be drawn once the page and its script exist, so the first-step setup
        // waits for progress 100 plus 300 ms. The buttons and loader are switched here for the
        // first time in this class.
        mMapWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mMapWV.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Progress 100 may be reported more than once, so the first step is
                            // set up once, and not after the user has left the screen.
                            if (!isAdded() || mLoaderPB.getVisibility() == View.GONE)
                                return;
                            mLoaderPB.setVisibility(View.GONE);
                            // Only part 1 opened at its start has no previous step. In part 2 the
                            // back switch is armed below, so its first back tap switches floors
                            // directly.
                            mPreviousStepBtn.setVisibility((mPartNo == 1 && mShowStart) ? View.INVISIBLE : View.VISIBLE);
                            mPreviousStepTV.setVisibility((mPartNo == 1 && mShowStart) ? View.INVISIBLE : View.VISIBLE);
                            mNextStepBtn.setVisibility(View.VISIBLE);
                            mNextStepTV.setVisibility(View.VISIBLE);
                            mEnableSwitchBack = (mPartNo == 2);
                            // The last path point gets the start marker and the first path point
                            // the end marker.
                            setStartMarker(mPathPoints.get(mPathPoints.size() - 1));
                            setEndMarker(mPathPoints.get(0));
                            rotateMap(mKeyPointsCounter);

                            // A fragment opened on its final step with the switch armed only shows
                            // the elevator or stairs hint. Otherwise the first segment, from the
                            // heading point to the next key point, is highlighted and described.
                            if (mShowStart || !mEnableSwitchFarther) {
                                highlightPoints(mPathPoints, mHeadingPointNo, mKeyPointsNos.get(mKeyPointsCounter +
                                        1));
                                setRotationHint(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                                        mKeyPointsCounter, mPartNo == 2 || !mShowStart,  mUsedElevator);
                            } else {
                                setHintText(mUsedElevator ? getString(R.string.go_to_elevator, mOtherFloorName)
                                        : getString(R.string.go_to_stairs, mOtherFloorName));
                            }
                            // Moves the index past the segment just shown, so that heading equals
                            // the key point at the counter, as every later step expects.
                            mHeadingPointNo = mKeyPointsNos.get(++mKeyPointsCounter);
                            // A straight part has no step after the first: part 1 goes on to the
                            // other floor, part 2 has no next step.
                            if (toEnableSwitchFloorsNext())
                                mEnableSwitchFarther = true;
                            mNextStepBtn.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
                            mNextStepTV.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
                            scrollTo(mPathPoints, mKeyPointsNos, mRotationAngles, mKeyPointsCounter);
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * These four tests mark the ends of each part. Part 1 hides the previous button at key point 1
     * and switches floors after its last key point. Part 2 switches back before key point 1 and
     * hides the next button at its last key point.
     */
    private boolean shouldHideNextBtn() {
        return mPartNo == 2 && mHeadingPointNo == mKeyPointsNos.get(mKeyPointsNos.size() - 1);
    }

    private boolean shouldHidePrevBtn() {
        return mPartNo == 1 && mHeadingPointNo == mKeyPointsNos.get(1);
    }

    private boolean toEnableSwitchFloorsNext() {
        return mPartNo == 1 && mHeadingPointNo == mKeyPointsNos.get(mKeyPointsNos.size() - 1);
    }

    private boolean toEnableSwitchFloorsBack() {
        return mPartNo == 2 && mHeadingPointNo == mKeyPointsNos.get(1);
    }

    /**
     * Implemented by the host activity to move to the other floor's part; dir is 2 to go forward
     * and 1 to go back.
     */
    public interface OnStepByStepFloorSwitchListener {
        void onStepByStepFloorSwitch(int dir);
    }
}
