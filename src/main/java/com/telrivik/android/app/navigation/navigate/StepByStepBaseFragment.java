package com.telrivik.android.app.navigation.navigate;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.navigation.provider.NavigationContract;
import com.telrivik.android.utils.FloatPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Base fragment for step-by-step navigation screens.
 * It provides common methods and utilities.
 */
public class StepByStepBaseFragment extends Fragment {

    /**
     * Used as both coordinates of the pivot for canvas.rotate and as the rotation centre in
     * scrollTo, so the two stay in step only while both read this constant.
     */
    private static final int HALF_IMAGE_SIZE = 372;

    private WebView mMapWV;
    private RelativeLayout mRootRL;
    private TextView mHintTV;

    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Starts true and changes only in onAnimationEnd, so during an animation it still holds the
     * state from before it.
     */
    private boolean mABVisible = true;
    private boolean mABAnimationGoing;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_by_step, container, false);

        createViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler and the auto-hide runnable must exist before attachEvents runs, because the
        // click listener and onConfigurationChanged both use them.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                moveActionBarView(false, 500);
            }
        };

        // In landscape orientation the ActionBar is hidden automatically
        // shortly after the activity is created
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            mHandler.postDelayed(mRunnable, 250);
        }

        attachEvents();
        prepareWebView();
    }

    /**
     * Attaches click events to the fragment's views
     */
    protected void attachEvents(){

        mRootRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing in portrait or while a bar animation is running, so a toggle
                // always reads a settled mABVisible.
                if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && !mABAnimationGoing) {
                    // Before ActionBar view's visibility change -> cancel an delayed animation
                    // for it to disappear on landscape mode
                    mHandler.removeCallbacks(mRunnable);

                    // If ActionBar is visible -> hide it
                    // (using it's current visibility status)
                    if (mABVisible){
                        moveActionBarView(false, 250);
                    }
                    else{   // If hidden -> show it
                        moveActionBarView(true, 250);
                        // Hide ActionBar again
                        // with delay of 2000 ms
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 2000);

                    }
                }
            }
        });
    }

    /**
     * Creates and initializes the fragment's views
     * @param view Fragment's root view
     */
    protected void createViews(View view){
        mRootRL = (RelativeLayout) view.findViewById(R.id.rootRL);
        mHintTV = (TextView) view.findViewById(R.id.hintTV);
        mMapWV = (WebView) view.findViewById(R.id.mapWV);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Obtain ActionBar's height depending on the theme
        // Use actionBarSize
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        // Falls back to 0 when the theme has no actionBarSize, which leaves the hint at the very
        // top.
        int actionbar_size = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        // Hint TextView will move below the ActionBar
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHintTV.getLayoutParams();
        params.setMargins(0, actionbar_size, 0, 0);
        mHintTV.setLayoutParams(params);

        // This callback only runs when the activity handles orientation changes itself; otherwise
        // the fragment is recreated and onActivityCreated schedules the hide instead.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // On runtime device orientation change -> move ActionBar to bottom
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    moveActionBarView(true, 250);
                }
            });
            // With 2000 ms delay move ActionBar to the top
            mHandler.postDelayed(mRunnable, 2000);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            moveActionBarView(true, 250);
            // Cancels any pending auto-hide so the bar stays visible in portrait.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Finds rotation angles from key points on the path
     * @param keyPointsNos Ordered list of key points
     * @param pathPoints Ordered list of all path points that represent path
     * @return ArrayList of rotation angles
     */
    protected ArrayList<Double> findRotationAngles(ArrayList<Integer> keyPointsNos, ArrayList<FloatPoint> pathPoints){
        // One angle per pair of neighbouring key points, so the result is one shorter than
        // keyPointsNos and empty when there are fewer than two.
        ArrayList<Double> rotation_angles = new ArrayList<>();
        for (int i = 0; i < keyPointsNos.size() - 1; i++) {
            FloatPoint heading_to = pathPoints.get(keyPointsNos.get(i));
            FloatPoint heading_from = pathPoints.get(keyPointsNos.get(i + 1));
            // Equal x values count as the right direction.
            boolean is_right_direction = heading_from.x >= heading_to.x;
            double rotation_angle = Math.atan2(heading_from.y - heading_to.y, heading_from.x - heading_to.x);
            // Rotation angle with respect to y-axis
            rotation_angle = Math.toDegrees(rotation_angle + Math.PI/2);
            if (rotation_angle < 0)
                rotation_angle += 360;
            // After negation the angle lies in (-360, 0].
            rotation_angle = -rotation_angle;

            // E.g. -270 means that we rotate like 90 deg. right, but 270 deg left. Same is vice versa
            if (rotation_angle < -180){
                // E.g. -270 becomes -90.
                rotation_angle = -360 - rotation_angle;
            }
            else if (is_right_direction || (!is_right_direction && (rotation_angle >= 0)) ){
                if (rotation_angle > 180){
                    rotation_angle -= 180;
                }
            }
            else{
                // Only leftward segments reach this branch; e.g. -30 becomes -150.
                rotation_angle = -180 - rotation_angle;
            }
            if (is_right_direction){
                rotation_angles.add(rotation_angle);
            }
            else {
                // Leftward segments store the opposite sign. E.g. a segment pointing towards
                // smaller x gives 270, then -270, then -90, and +90 is stored.
                rotation_angles.add(-rotation_angle);
            }
        }
        return rotation_angles;
    }

    /**
     * Finds key points on the points array. A key point is a point where
     * map's rotation occurs.
     * @param pathPoints Ordered list of all path points that represent path
     * @return ArrayList of key point numbers
     */
    protected ArrayList<Integer> findKeyPoints(ArrayList<FloatPoint> pathPoints){
        // Indices are collected walking backwards, so the list is in descending order: the first
        // entry is the last path point and the final entry is 0.
        ArrayList<Integer> key_points = new ArrayList<>();

        // With fewer than three points the loop does not run and only this index is returned; for
        // an empty list that index is -1.
        key_points.add(pathPoints.size()-1);
        for (int i = pathPoints.size() -1; i > 1; i--){
            double pre_angle = findAngle(pathPoints.get(i), pathPoints.get(i-1));
            double next_angle = findAngle(pathPoints.get(i-1), pathPoints.get(i-2));

            // A turn is recorded when the heading of the next segment differs from the current one
            // by more than 20 degrees, either way round the circle. E.g. headings 90 and 115 give a
            // key point, 90 and 105 do not, nor do 2 and 358.
            if (Math.min(Math.abs(next_angle - pre_angle), 360 - Math.abs(next_angle - pre_angle)) > 20){
                key_points.add(i-1);
                // The last pass always appends 0, whether or not a turn was found there.
                if (i == 2){
                    key_points.add(0);
                }
            }
            else if(i == 2){
                key_points.add(0);
            }
        }
        return key_points;
    }

    /**
     * Finds angle of a vector represented by 2 points
     * @param pt1 First point
     * @param pt2 Second point
     * @return Angle of the vector. Between 360 and 0
     */
    private double findAngle(FloatPoint pt1, FloatPoint pt2){
        // Heading measured clockwise from the screen's upward direction. E.g. dx=1, dy=0 gives 90;
        // dx=0, dy=-1 gives 0.
        double res = Math.atan2(pt2.y - pt1.y, pt2.x - pt1.x);
        res = Math.toDegrees(res + Math.PI/2);
        if (res < 0)
            res += 360;
        return res;
    }

    /**
     * Moves ActionBar view to bottom or top using animation
     * @param moveIn If true -> move to bottom. If false -> move top
     * @param duration Animation's duration in ms
     */
    private void moveActionBarView(final boolean moveIn, int duration) {
        // Returning here leaves mABVisible and mABAnimationGoing unchanged.
        if (getActivity() == null || ((ActionBarActivity) getActivity()).getSupportActionBar() == null)
            return;

        int y_from = 0, y_to = 0;
        if (moveIn){
            // Moving in goes from -height to 0; moving out goes from 0 to -height.
            y_from = -((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
        }
        if (!moveIn){
            y_to = -((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
        }
        TranslateAnimation translate_animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, y_from,
                Animation.ABSOLUTE, y_to);
        translate_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mABAnimationGoing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mABAnimationGoing = false;
                // Reset mABVisible boolean indicating visibility status
                mABVisible = moveIn;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        translate_animation.setDuration(duration);
        // Keeps the hint at its final offset after the animation ends.
        translate_animation.setFillAfter(true);
        // Only the hint view is animated; the bar itself is shown or hidden below without
        // animation.
        mHintTV.startAnimation(translate_animation);

        if (moveIn){
            ((ActionBarActivity) getActivity()).getSupportActionBar().show();
        }
        else{
            ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    /**
     * Sets the turn-by-turn hint text
     * @param rotationAngles Rotation angles
     * @param pathPoints All path points
     * @param keyPointsNos Ordered list of key point numbers
     * @param pathNodesIds Ordered list of path's nodes' ids
     * @param keyPointIndex Key point index
     * @param showCommInfo Show communication info
     * @param usedElevator Show info for elevator. If true "elevator" word
     *                     will be used instead of stairs
     */
    protected void setRotationHint(ArrayList<Double> rotationAngles,
                                   ArrayList<FloatPoint> pathPoints,
                                   ArrayList<Integer> keyPointsNos,
                                   ArrayList<String> pathNodesIds,
                                   int keyPointIndex, boolean showCommInfo,
                                   boolean usedElevator) {
        String text = "";
        Drawable drawable = null;

        // If the next point is a key point
        if (keyPointIndex < rotationAngles.size() - 1) {
            double next_rotation_angle = rotationAngles.get(keyPointIndex + 1);
            double prev_rotation_angle = rotationAngles.get(keyPointIndex);
            if (next_rotation_angle < 0){
                next_rotation_angle += 360;
            }

            if (prev_rotation_angle <= 0){
                prev_rotation_angle += 360;
            }
            String direction;

            // Compares the x of the next key point with the x of the current one; equal x counts
            // as right.
            boolean is_right_direction = pathPoints.get(keyPointsNos.get(keyPointIndex + 1)).x >= pathPoints.get(keyPointsNos.get(keyPointIndex)).x;

            // Opposite heading, kept in [0, 360). E.g. prev 90 gives 270, prev 30 gives 210.
            double left_side_angle = prev_rotation_angle - 180;
            if (left_side_angle < 0)
                left_side_angle += 360;

            // Here to the person side is meant (person is supposed to be moving from bottom of the screen)
            if (is_right_direction){
                if (((next_rotation_angle > left_side_angle) && (next_rotation_angle < prev_rotation_angle))){
                    direction = getString(R.string.right);
                }
                else{
                    direction = getString(R.string.left);
                }
            }
            else{
                if (((next_rotation_angle > prev_rotation_angle) && (next_rotation_angle < left_side_angle))){
                    direction = getString(R.string.left);
                }
                else{
                    direction = getString(R.string.right);
                }
            }

            // Step by step first case
            if (keyPointIndex == 0) {
                drawable = getResources().getDrawable(R.drawable.ic_maps_place_red);
                if (showCommInfo) {
                    // Differ get-out hint for elevator and stairs
                    if (usedElevator){
                        text = getString(R.string.get_out_of_elevator, direction);
                    }
                    else {
                        text = getResources().getString(R.string.get_out_of_stairs, direction);
                    }
                } else {
                    // Uses the start node's name from the database, which may be empty.
                    text = getString(R.string.get_out_of, getNodeName(pathNodesIds, true), direction);
                }
            } else {
                text = getString(R.string.go_straight_and_turn, direction);
            }
        }
        // If this next point is flag
        else if (keyPointIndex == rotationAngles.size() - 1){
            // The last angle means the destination is next, so the end node is named.
            drawable = getResources().getDrawable(R.drawable.ic_maps_place);
            // Set Flag name to text
            text = getString(R.string.go_to, getNodeName(pathNodesIds, false));
        }

        // When keyPointIndex is past the last angle, this clears both the text and the icon.
        mHintTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mHintTV.setText(text);
    }

    /**
     * Gets node name for start (first) node or end (last) node
     * @param pathNodesIds Ordered list of all path's node ids
     * @param isStartNode true if start node info required. false if end (last)
     *                    node is required
     * @return Name of the (start or end) node if exists. Empty string otherwise
     */
    private String getNodeName(ArrayList<String> pathNodesIds, boolean isStartNode){
        String name = "";

        String id_node;
        // The start node is read from the last element and the end node from the first, so the ids
        // are expected in reverse travel order. An empty list throws here.
        id_node = isStartNode ? pathNodesIds.get(pathNodesIds.size() - 1) : pathNodesIds.get(0);

        // LIKE treats % and _ inside the id as wildcards.
        Cursor cursor = getActivity().getContentResolver().query(NavigationContract.NodesEntry.CONTENT_URI,
                null, "id_node LIKE ? ", new String[]{id_node}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row is used.
                name = cursor.getString(cursor.getColumnIndex("node_name"));
            }
            cursor.close();
        }

        return name;
    }

    /**
     * Rotates map. calls Web's js and creates motion
     * @param rotationAngle Rotation angle
     */
    protected void rotate(double rotationAngle){
        // Hide map's visibility and show it after rotation complete
        mMapWV.setVisibility(View.INVISIBLE);
        // The map stays invisible until the page calls Android.rotationComplete; if that call
        // never comes, it stays hidden.
        StringBuilder rotate_js_command = new StringBuilder();
        rotate_js_command.append("javascript:canvas.rotate(");
        rotate_js_command.append(rotationAngle);
        rotate_js_command.append(", ").append(HALF_IMAGE_SIZE).append(", ").append(HALF_IMAGE_SIZE).append(")");
        mMapWV.loadUrl(rotate_js_command.toString());
    }

    /**
     * Rotates map
     * @param rotationAngles Rotation angles
     * @param pathPoints Ordered list of all points of the path
     * @param keyPointsNos Key points (clicks) numbers
     * @param pathNodesIds Ordered list of node ids
     * @param keyPointIndex Key point (turn) index where rotation should occur
     * @param showCommInfo Show information for "communications"
     * @param usedElevator Show info for elevator. If true "elevator" word
     *                     will be used instead of stairs
     */
    protected void rotateMap(ArrayList<Double> rotationAngles,
                             ArrayList<FloatPoint> pathPoints,
                             ArrayList<Integer> keyPointsNos,
                             ArrayList<String> pathNodesIds,
                             int keyPointIndex, boolean showCommInfo,
                             boolean usedElevator) {
        double angle = rotationAngles.get(keyPointIndex);
        // The hint is updated before the rotation starts, so it shows while the map is hidden.
        setRotationHint(rotationAngles, pathPoints, keyPointsNos, pathNodesIds, keyPointIndex,
                showCommInfo, usedElevator);
        rotate(angle);
    }

    /**
     * Highlights the track on the map
     * @param pathPoints Ordered list of points on the path
     * @param startPointNo Index of start point of the highlighted path
     * @param endPointNo Index of end point of the highlighted path
     */
    protected void highlightPoints(ArrayList<FloatPoint> pathPoints, int startPointNo, int endPointNo) {
        StringBuilder path_hilight_js_command = new StringBuilder();

        path_hilight_js_command.append("javascript:canvas.pathHilight(");
        // Walks downwards, so startPointNo must be at least endPointNo. E.g. points (1,2) then
        // (3,4) give "canvas.pathHilight([1.0, 2.0],[3.0, 4.0])".
        for (int i = startPointNo; i >= endPointNo; i--) {
            FloatPoint point = pathPoints.get(i);
            path_hilight_js_command.append("[").append(point.x).append(", ").append(point.y).append("]");
            path_hilight_js_command.append(",");
        }
        // Drops the trailing comma left by the loop.
        String final_js_command = path_hilight_js_command.substring(0, path_hilight_js_command.toString().length() - 1);
        final_js_command += ")";

        mMapWV.loadUrl(final_js_command);
    }

    /**
     * Prepares WebView to load map's SVG into it
     */
    private void prepareWebView() {
        WebSettings web_settings = mMapWV.getSettings();

        // Configure zooming
        web_settings.setSupportZoom(true);
        web_settings.setBuiltInZoomControls(true);
        web_settings.setDisplayZoomControls(false);

        web_settings.setUseWideViewPort(true);

        mMapWV.clearCache(true);
        mMapWV.setVerticalScrollbarOverlay(false);
        mMapWV.setHorizontalScrollbarOverlay(false);

        mMapWV.setInitialScale(1);

        // Enable JS
        web_settings.setJavaScriptEnabled(true);
        // WebView calls interface methods on its own thread, so the view change is posted to the
        // UI thread.
        Object object = new Object() {
            // Without this annotation the method is not exposed to JavaScript on API 17 and later.
            @JavascriptInterface
            public void rotationComplete(){
                // The page may call back after the fragment is detached.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Show Web-view on rotation complete
                        mMapWV.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

        // The page reaches the callback under the name "Android".
        mMapWV.addJavascriptInterface(object, "Android");
    }

    /**
     * Sets starting marker
     * @param pathStartPt Starting point of the path
     */
    protected void setStartMarker(FloatPoint pathStartPt){
        String first_point_x = String.valueOf(pathStartPt.x);
        String first_point_y = String.valueOf(pathStartPt.y);

        // Floats are written in Java's String.valueOf form, e.g. 12.0.
        mMapWV.loadUrl("javascript:canvas.startPoint(" + first_point_x + ", " + first_point_y + ");");
    }

    /**
     * Sets ending marker
     * @param pathEndPt Ending point of the path
     */
    protected void setEndMarker(FloatPoint pathEndPt){
        String last_point_x = String.valueOf(pathEndPt.x);
        String last_point_y = String.valueOf(pathEndPt.y);

        mMapWV.loadUrl("javascript:canvas.endPoint(" + last_point_x + ", " + last_point_y + ");");
    }

    /**
     * Scrolls the map to a specific point
     * @param pathPoints Ordered list of points on the path
     * @param keyPointsNos Key points (clicks) numbers
     * @param rotationAngles Rotation angles
     * @param keyPointsCounter Current key point on the path
     */
    protected void scrollTo(ArrayList<FloatPoint> pathPoints, ArrayList<Integer> keyPointsNos,
                            ArrayList<Double> rotationAngles, int keyPointsCounter) {
        // Scroll
        // Find point to scroll to
        float mapScale = mMapWV.getScale();

        // Get screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Define the point where map has to be scrolled to
        FloatPoint pointToScrollTo = pathPoints.get(keyPointsNos.get(keyPointsCounter));
        double x = pointToScrollTo.x;
        double y = pointToScrollTo.y;
        // Uses the angle of the previous key point, so keyPointsCounter must be at least 1.
        double angle = Math.toRadians(rotationAngles.get(keyPointsCounter - 1));

        // Rotation formula
        // x' = x * cos (angle_rad) - y * sin (angle_rad)
        // y' = x * sin (angle_rad) + y * cos (angle_rad)

        // Translate to center -> rotate -> translate back from center
        // x' = c + (x - c) * cos (angle_rad) - (y - c) * sin (angle_rad)
        // y' = c + (x - c) * sin (angle_rad) + (y - c) * cos (angle_rad)

        // Translate to 0,0 frame and multiply with scale

        // Find coordinates of a point after rotation
        double rotated_x = (HALF_IMAGE_SIZE + (x -  HALF_IMAGE_SIZE) * Math.cos(angle) - (y -  HALF_IMAGE_SIZE) * Math.sin(angle));
        // Rotates the point around (372, 372). E.g. (472, 372) at 90 degrees becomes (372, 472).
        double rotated_y = (HALF_IMAGE_SIZE + (x -  HALF_IMAGE_SIZE) * Math.sin(angle) +  (y - HALF_IMAGE_SIZE) * Math.cos(angle));

        // width / 14 is integer division, e.g. 1080 / 14 = 77, which moves the target that far to
        // the right of the left edge before scaling.
        int pointToScrollToX = (int) (mapScale * (rotated_x - width / 14));
        // Subtracting the hint's bottom puts the point just below the hint rather than under it.
        int pointToScrollToY = (int) (mapScale * rotated_y) - mHintTV.getBottom();

        mMapWV.scrollTo(pointToScrollToX, pointToScrollToY);
    }

    /**
     * Returns SVG image.
     * @param filename Filename of the SVG image.
     * @return SVG image as String
     */
    protected String getSvg(String filename) {
        try {
            InputStream inputStream = new FileInputStream(filename);

            // creates a buffered reader to read each line
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String inputLine;

            // Reads the content line by line
            while ((inputLine = bReader.readLine()) != null) {
                // readLine strips line breaks, so the SVG is joined into a single line.
                builder.append(inputLine);
            }
            // closes the reader
            bReader.close();
            inputStream.close();

            // asigns the the content of the svg file to the string
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the file cannot be read.
        return "";
    }

    /**
     * Finds a scale of the image on the screen
     * @param keyPointsNos Ordered list of key point numbers
     * @param pathPoints Ordered list of all points of path
     */
    protected float findScale(ArrayList<Integer> keyPointsNos, ArrayList<FloatPoint> pathPoints){
        float scale;
        // Get screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        // Find the maximum X axis difference between consecutive key points.
        Float maxXDiff = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < keyPointsNos.size() - 1; i++) {
            int keypoint1 = keyPointsNos.get(i);
            int keypoint2 = keyPointsNos.get(i + 1);
            // Only the x distance between neighbouring key points counts; y is ignored.
            Float xDiff = Math.abs(pathPoints.get(keypoint2).x - pathPoints.get(keypoint1).x);
            if (maxXDiff.compareTo(xDiff) < 0) {
                maxXDiff = xDiff;
            }
        }
        // Find an optimal scale for the image
        scale = screenWidth / (maxXDiff);
        // If it's larger than 5 limit it to 5
        scale = scale < 5? scale: 5;

        // E.g. a 1080 px wide screen and a widest step of 300 give 3.6, while a step of 100 gives
        // 10.8, which is capped to 5. If all key points share one x, the division gives Infinity,
        // which is also capped to 5. With fewer than two key points the loop does not run and the
        // result is -0.0.
        return scale;
    }

    /**
     * Finds JS that contains visualize methods
     * @return JS as String to use in WebView
     */
    protected String getScript(){
        try {
            InputStream stream = getActivity().getAssets().open("js/Canvas.js");
            BufferedReader bReader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sBuilder = new StringBuilder();
            String line;

            // Template of an svg flag marker. x and y values are dynamically replaced later.
            sBuilder.append("<script type=\"text/x-svg-template\" id=\"markerPoint\">\n" +
                    "<g transform=\"\">\n        <g transform=\"matrix(0.024, 0, 0, 0.024,{x},{y})\" class=\"marker-coords\">\n          <g>\n            <rect width=\"180.821\" height=\"193.95\" rx=\"29.867\" ry=\"0\" x=\"53.538\"\n            y=\"48.809\" transform=\"translate(1.555 580.28)\" style=\"fill:#ffffff;fill-opacity:1;stroke:none\" />\n            <path d=\"m141.74 1032.7c-10.03-13.1-20.91-29.1-37.75-55.4-39.71-62.1-58.974-101.21-77.684-157.72-8.365-25.26-13.16-45.61-15.797-67.07-1.19-9.67-1.647-28.48-0.893-36.76 3.117-34.22 16.148-62.62 39.764-86.66 27.185-27.68 58.648-41.123 96.29-41.142 32.1-0.016 58.25 8.926 83.953 28.71 6.722 5.174 19.55 18.06 25.168 25.284 16.265 20.907 25.514 43.73 28.55 70.44 0.803 7.08 0.787 25.42-0.03 34.562-3.44 38.386-15.206 78.27-37.576 127.37-19.18 42.096-39.49 79.37-58.417 107.21-4.82 7.088-39.05 54.096-40.767 55.983-0.49 0.54-1.568-0.527-4.813-4.77zm20.544-238.29c2.928-0.784 7.354-2.322 9.835-3.42 9.592-4.238 20.567-13.265 27.366-22.51 3.773-5.128 8.054-13.924 9.734-19.997 2.668-9.638 2.895-23.81 0.535-33.324-6.133-24.73-27.886-45.654-51.97-49.994-4.843-0.873-16.224-1.148-20.787-0.502-12.546 1.775-24.5 7.867-34.37 17.52-6.43 6.286-10.79 12.314-14.51 20.065-4.136 8.61-5.727 15.247-6.134 25.58-0.746 18.95 4.73 34.23 16.992 47.42 10.972 11.8 21.76 17.687 37.89 20.673 0.757 0.14 5.588 0.177 10.735 0.082 7.9-0.145 10.19-0.394 14.684-1.597z\"\n            style=\"fill:#ff0000;stroke:#ab0505;stroke-width:15.316;stroke-linecap:round;stroke-linejoin:round;stroke-miterlimit:4;stroke-opacity:1;stroke-dasharray:none\"\n            />\n          </g>\n        </g>\n      </g>\n    </script>\n");

            // The marker template comes before the script, so it is already in the page when the
            // script runs.
            sBuilder.append("<script type=\"text/javascript\">");
            while ((line = bReader.readLine()) != null) {
                // Line breaks are kept here, unlike in getSvg, so that JavaScript line comments do
                // not swallow the code that follows.
                sBuilder.append(line).append("\n");
            }

            bReader.close();
            sBuilder.append("</script>");
            return sBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the asset cannot be read.
        return "";
    }

    /**
     * Set info/hint text with the place drawable
     * @param info Text info to show
     */
    protected void setHintText(String info){
        mHintTV.setText(info);

        // Always shows the place icon, whatever the text.
        mHintTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_maps_place), null, null, null);
    }

    /**
     * Finds floor name by its id
     * @param floorId Id of the floor
     * @return Floor name if floor with mentioned id exists. Empty string otherwise
     */
    protected String getFloorName(String floorId){
        String floorName = "";
        // Look up the floor by its id
        if (!floorId.isEmpty()) {
            // An empty id skips the query and returns an empty name. LIKE treats % and _ in the id
            // as wildcards.
            Cursor floorNumberCursor = getActivity().getContentResolver().query(NavigationContract.FloorsEntry.CONTENT_URI,
                    null, "id_floor LIKE ? ", new String[]{floorId}, null);
            if (floorNumberCursor != null) {
                if (floorNumberCursor.getCount() > 0) {
                    floorNumberCursor.moveToFirst();
                    floorName = floorNumberCursor.getString(floorNumberCursor.getColumnIndex("floor_name"));
                }
                floorNumberCursor.close();
            }
        }
        return floorName;
    }
}
