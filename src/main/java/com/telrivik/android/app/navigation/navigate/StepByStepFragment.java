/*
 * Walks a user along a path on a floor map one key point at a time. A factory packs the path
 * points, node ids, floor id and map file name into arguments; onActivityCreated reads them,
 * derives key-point indices and rotation angles with base-class helpers, wires the buttons and
 * loads the SVG map into the WebView. Once the page reports full progress the first step is drawn,
 * after which goFarther and goBack move a shared counter over the key-point list, each redrawing
 * the highlighted segment, rotation and scroll position. The heading point is kept equal to the
 * key point at the counter.
 */
package com.telrivik.android.app.navigation.navigate;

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

public class StepByStepFragment extends StepByStepBaseFragment {

    private static final String KEY_PATH = "KEY_PATH";
    private static final String KEY_PATH_NODES_IDS = "KEY_PATH_NODES_IDS";
    private static final String KEY_FLOOR_ID = "KEY_FLOOR_ID";
    private static final String KEY_FILENAME = "KEY_FILENAME";
    private ArrayList<FloatPoint> mPathPoints;
    private ArrayList<String> mPathNodesIds;
    /**
     * Indices into mPathPoints where a step starts or ends, as found by findKeyPoints; the code
     * reads entry 0, entry 1 and the last entry, so it needs at least two.
     */
    private ArrayList<Integer> mKeyPointsNos;
    /**
     * The angle at index i is used for the step from key point i to key point i + 1.
     */
    private ArrayList<Double> mRotationAngles;

    /**
     * Index into mPathPoints of the key point the shown step leads to; the button visibility
     * checks compare it with entry 1 and the last entry of mKeyPointsNos.
     */
    private int mHeadingPointNo = 0;
    /**
     * Position of mHeadingPointNo within mKeyPointsNos; it is 0 until the map loads and 1 once the
     * first step is drawn.
     */
    private int mKeyPointsCounter = 0;

    private ProgressBar mLoaderPB;
    private ImageButton mPreviousStepBtn;
    private ImageButton mNextStepBtn;
    private TextView mPreviousStepTV;
    private TextView mNextStepTV;
    private WebView mMapWV;
    private String mFloorId;
    private String mFilename;

    /**
     * Fragment arguments are kept by the framework when the fragment is recreated;
     * onActivityCreated reads them back under the same keys.
     */
    public static StepByStepFragment newInstance(ArrayList<FloatPoint> pointList, ArrayList<String> pathNodesIds,
                                                 String floorId, String filename){
        StepByStepFragment fragment = new StepByStepFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_PATH, pointList);
        bundle.putStringArrayList(KEY_PATH_NODES_IDS,pathNodesIds);
        bundle.putString(KEY_FLOOR_ID, floorId);
        bundle.putString(KEY_FILENAME, filename);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        createViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPathPoints = new ArrayList<>();
        mKeyPointsNos = new ArrayList<>();
        mRotationAngles = new ArrayList<>();

        if(getArguments() != null){
            mPathPoints = getArguments().getParcelableArrayList(KEY_PATH);
            mPathNodesIds = getArguments().getStringArrayList(KEY_PATH_NODES_IDS);
            mFloorId = getArguments().getString(KEY_FLOOR_ID);
            mFilename = getArguments().getString(KEY_FILENAME);
        }
        // Key points and angles are derived before attachEvents and setMap because both the button
        // handlers and the page-load callback index into these lists.
        mKeyPointsNos = findKeyPoints(mPathPoints);

        mHeadingPointNo = mKeyPointsNos.get(0);
        mRotationAngles = findRotationAngles(mKeyPointsNos, mPathPoints);

        attachEvents();
        setMap();
    }

    @Override
    protected void createViews(View view) {
        super.createViews(view);

        mLoaderPB = (ProgressBar) view.findViewById(R.id.loaderPB);
        mPreviousStepBtn = (ImageButton) view.findViewById(R.id.previousStepBtn);
        mNextStepBtn = (ImageButton) view.findViewById(R.id.nextStepBtn);
        mPreviousStepTV = (TextView) view.findViewById(R.id.previousStepTV);
        mNextStepTV = (TextView) view.findViewById(R.id.nextStepTV);
        mMapWV = (WebView) view.findViewById(R.id.mapWV);
    }

    @Override
    protected void attachEvents() {
        super.attachEvents();

        // The click runs 100 ms later, so goBack checks visibility itself in case the button was
        // hidden or the screen left meanwhile.
        mPreviousStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapWV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                }, 100);
            }
        });

        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goFarther();
            }
        });
    }

    private void goBack(){
        if(isAdded() && mPreviousStepBtn.getVisibility() == View.VISIBLE) {
            // Example with key points [0, 5, 9] and counter 2: the counter becomes 1 and the
            // heading 5, Previous hides because 5 equals entry 1, and the segment 0 to 5 is
            // highlighted. Hiding Previous at counter 1 keeps counter - 1 from dropping below 0.
            mHeadingPointNo = mKeyPointsNos.get(--mKeyPointsCounter);
            mNextStepBtn.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
            mNextStepTV.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
            mPreviousStepBtn.setVisibility(shouldHidePrevBtn() ? View.INVISIBLE : View.VISIBLE);
            mPreviousStepTV.setVisibility(shouldHidePrevBtn() ? View.INVISIBLE : View.VISIBLE);

            highlightPoints(mPathPoints, mKeyPointsNos.get(mKeyPointsCounter - 1), mHeadingPointNo);
            rotate(mRotationAngles.get(mKeyPointsCounter - 1));
            setRotationHint(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                    (mKeyPointsCounter - 1), false, false);

            scrollTo(mPathPoints, mKeyPointsNos, mRotationAngles, mKeyPointsCounter);
        }
    }

    private boolean shouldHideNextBtn(){
        // True when the final step of the route is shown.
        return (mHeadingPointNo == mKeyPointsNos.get(mKeyPointsNos.size()-1));
    }

    private boolean shouldHidePrevBtn(){
        // True when the first step is shown, so there is no earlier step to return to.
        return (mHeadingPointNo == mKeyPointsNos.get(1));
    }

    private void goFarther(){
        // Relies on Next being hidden once the heading equals the last key point, which keeps the
        // incremented counter inside mKeyPointsNos. Example with [0, 5, 9] after load: the counter
        // goes from 1 to 2, the heading becomes 9, the segment 5 to 9 is highlighted and Next
        // hides.
        mHeadingPointNo = mKeyPointsNos.get(++mKeyPointsCounter);
        mNextStepBtn.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
        mNextStepTV.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
        mPreviousStepBtn.setVisibility(shouldHidePrevBtn() ? View.INVISIBLE : View.VISIBLE);
        mPreviousStepTV.setVisibility(shouldHidePrevBtn() ? View.INVISIBLE : View.VISIBLE);

        highlightPoints(mPathPoints, mKeyPointsNos.get(mKeyPointsCounter - 1), mHeadingPointNo);
        // The angle and hint are picked by counter - 1, the index of the step's starting key
        // point.
        rotateMap(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                (mKeyPointsCounter - 1), false, false);
        scrollTo(mPathPoints, mKeyPointsNos, mRotationAngles, mKeyPointsCounter);
    }

    private void setMap(){
        // setInitialScale takes a percentage, so a scale of 1.5 gives 150.
        Float mapScale = findScale(mKeyPointsNos, mPathPoints);

        mMapWV.setInitialScale((int) (100*mapScale));
        // The SVG markup and the script are inlined into one HTML string; the asset base URL makes
        // relative references inside it resolve against the app's assets.
        String data = "<head><body>" + getSvg(mFilename) + getScript() + "</body></head>";

        mMapWV.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
        mMapWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(progress==100) {
                    // Show svg map
                    mMapWV.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Progress 100 may be reported more than once, so the first step is
                            // set up once, and not after the user has left the screen.
                            if (!isAdded() || mLoaderPB.getVisibility() == View.GONE)
                                return;
                            mLoaderPB.setVisibility(View.GONE);
                            mPreviousStepBtn.setVisibility(View.INVISIBLE);
                            mPreviousStepTV.setVisibility(View.INVISIBLE);

                            // Set markers to start/end points
                            setStartMarker(mPathPoints.get(mPathPoints.size() - 1));
                            setEndMarker(mPathPoints.get(0));

                            // Draws step 0, from key point 0 to key point 1, while the counter is
                            // still 0; the counter is advanced only afterwards so the counter and
                            // the heading both land on entry 1.
                            highlightPoints(mPathPoints, mHeadingPointNo,
                                    mKeyPointsNos.get(mKeyPointsCounter + 1));
                            rotateMap(mRotationAngles, mPathPoints, mKeyPointsNos, mPathNodesIds,
                                    (mKeyPointsCounter), false, false);
                            mHeadingPointNo = mKeyPointsNos.get(++mKeyPointsCounter);
                            // A straight route has no step after the first.
                            mNextStepBtn.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);
                            mNextStepTV.setVisibility(shouldHideNextBtn() ? View.INVISIBLE : View.VISIBLE);

                            scrollTo(mPathPoints, mKeyPointsNos, mRotationAngles, mKeyPointsCounter);
                        }
                    }, 300);
                }
            }
        });
    }
}
