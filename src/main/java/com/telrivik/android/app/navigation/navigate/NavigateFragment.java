/*
 * Shows one floor's map with a route in a WebView. The map file's text is read from storage,
 * wrapped together with a marker template and the Canvas.js asset script into one HTML page, and
 * loaded. Once loading reaches 100, start and end markers are drawn through JavaScript calls and
 * the view scrolls near the start. The point list and file name come from the argument Bundle
 * built by newInstance and are read in onActivityCreated, which calls attachEvents and
 * prepareWebView before setMap. In landscape, root taps and a shared Handler and Runnable hide and
 * show the action bar and fade the host NavigateActivity's button bar, with two flags tracking
 * visibility and a running animation.
 */
package com.telrivik.android.app.navigation.navigate;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telrivik.android.R;
import com.telrivik.android.utils.FloatPoint;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.views.TapAwareRelativeLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 *
 * Class that displays the map and path.
 *
 */
public class NavigateFragment extends Fragment {

    // Bundle constants
    public static final String KEY_PATH = "KEY_PATH";
    public static final String KEY_FLOOR_ID = "KEY_FLOOR_ID";
    public static final String KEY_PATH_NODES_IDS = "KEY_PATH_NODES_IDS";
    public static final String KEY_FILENAME = "KEY_FILENAME";

    // -------------------------------------------------------------------------------------
    // UI
    private TapAwareRelativeLayout mRootRL;
    private ProgressBar mLoaderPB;
    private WebView mMapWV;

    // -------------------------------------------------------------------------------------
    // Data
    private ArrayList<FloatPoint> mPointList;
    private String mFilename;
    /**
     * Start as the screen size for the initial scale; after the page loads they are replaced by
     * the WebView's measured size, which is used to position the first scroll.
     */
    private int mDisplayWidth, mDisplayHeight;

    // -------------------------------------------------------------------------------------
    // Display variables
    private boolean mABVisible, mABAnimationGoing;

    // -------------------------------------------------------------------------------------
    // Handlers
    private Handler mHandler;
    /**
     * Kept as one shared instance so removeCallbacks can cancel a pending hide before another is
     * posted or when returning to portrait.
     */
    private Runnable mRunnable;

    /**
     * Packs the path, floor id and map file path into the arguments, which the framework keeps
     * when the fragment is recreated; onActivityCreated reads back only the path and the file
     * name.
     */
    public static NavigateFragment newInstance(ArrayList<FloatPoint> pointList, String floorId, String filename) {
        NavigateFragment fragment = new NavigateFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PATH, pointList);
        args.putString(KEY_FLOOR_ID, floorId);
        args.putString(KEY_FILENAME, filename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance when the activity is recreated, so the fields below persist while
        // onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigate, container, false);
        // Views are looked up here so they exist before onActivityCreated attaches the listener
        // and loads the map.
        createViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDisplayWidth = Utils.getDisplayWidth(getActivity());
        mDisplayHeight = Utils.getDisplayHeight(getActivity());

        // get bundle args
        if(getArguments() != null) {
            mPointList = getArguments().getParcelableArrayList(KEY_PATH);
            mFilename = getArguments().getString(KEY_FILENAME);
        }

        // Created in a lifecycle callback on the main thread, so the posted runnables run on the
        // UI thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                moveActionBarView(false, 250);
            }
        };

        // update views depending on orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the bars hide 250 ms after start, and the portrait legend is swapped
            // for the landscape one.
            mHandler.postDelayed(mRunnable, 250);
            ((NavigateActivity) getActivity()).getLegendLayout().setVisibility(View.GONE);
            showLandLegend();
        } else {
            ((NavigateActivity) getActivity()).getLegendLayout().setVisibility(View.VISIBLE);
            ((NavigateActivity) getActivity()).getLegendLandLayout().setVisibility(View.GONE);
        }

        // The tap listener and WebView settings come before setMap, whose initial scale replaces
        // the placeholder set in prepareWebView.
        attachEvents();
        prepareWebView();
        setMap();
    }

    /**
     * Displays the map.
     */
    private void setMap() {
        mMapWV.loadUrl(null); // Unloads previous picture.
        // Example: a 1080 px screen and a path spanning x 100 to 400 give 1080 / 300 = 3.6, so an
        // initial scale of 360; any ratio of 4 or more gives 400.
        float scale = findScale(mDisplayWidth);

        // Set the initial scale of the map
        mMapWV.setInitialScale((int) (scale * 100));

        StringBuilder html = new StringBuilder();
        // The SVG text and both scripts are placed inline in one HTML string; the asset base URL
        // lets relative references in the page resolve under the app's assets.
        html.append("<head><body>" + getSvg(mFilename) + getScript() + "</body></head>");
        mMapWV.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);

        mMapWV.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged (WebView view, int newProgress) {
                // All graphical assets are loaded by this time.
                if(newProgress == 100){
                    // Runs 300 ms after loading completes, so the measured WebView size is used
                    // instead of the screen size.
                    mMapWV.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDisplayHeight = mMapWV.getMeasuredHeight(); // Use this height later to calculate center position.
                            mDisplayWidth = mMapWV.getMeasuredWidth();

                            mLoaderPB.setVisibility(View.GONE);

                            // Update the start and end of the path.
                            setStartMarker(mPointList.get(mPointList.size() - 1));
                            // The list is read in reverse: its last point gets the start marker
                            // and its first point gets the end marker.
                            setEndMarker(mPointList.get(0));
                            // Converts the start point to page pixels with the same scale and
                            // places it a third from the left and a quarter from the top; e.g. x
                            // 200 at scale 2 in a 900 px wide view scrolls to 400 - 300 = 100.
                            mMapWV.scrollTo(Math.round(mPointList.get(mPointList.size() - 1).x * scale) - mDisplayWidth / 3, Math.round(mPointList.get(mPointList.size() - 1).y * scale) - mDisplayHeight / 4);
                        }
                    }, 300);
                }
            }
        });

    }

    /**
     * Gets the svg image.
     * @param filename SVG image filename.
     * @return Content of the file.
     */
    private String getSvg(String filename){

        StringBuilder out;
        try {
            // The name is a file system path opened directly, not an asset. Lines are joined
            // without separators, so the file's line breaks are dropped; any read failure returns
            // an empty string and the page loads with no map.
            InputStream is = new FileInputStream(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            reader.close();
            out.append("\n");
            return out.toString();

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Loads the scripts to use on js functions to draw lines and start and end.
     * @return content of the scripts.
     */
    private String getScript(){
        StringBuilder out;
        try {
            // The script comes from the app's assets, unlike the map file.
            InputStream is = getActivity().getAssets().open("js/Canvas.js");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            out = new StringBuilder();
            // A script of this non-JavaScript type is not run by the browser, so the marker markup
            // stays in the page as text under the id markerPoint, with its {x} and {y} tokens left
            // unfilled here.
            out.append("<script type=\"text/x-svg-template\" id=\"markerPoint\">\n" +
                    "      <g transform=\"\">\n" +
                    "        <g transform=\"matrix(0.024, 0, 0, 0.024,{x},{y})\" class=\"marker-coords\">\n" +
                    "          <g>\n" +
                    "            <rect width=\"180.821\" height=\"193.95\" rx=\"29.867\" ry=\"0\" x=\"53.538\"\n" +
                    "            y=\"48.809\" transform=\"translate(1.555 580.28)\" style=\"fill:#ffffff;fill-opacity:1;stroke:none\" />\n" +
                    "            <path d=\"m141.74 1032.7c-10.03-13.1-20.91-29.1-37.75-55.4-39.71-62.1-58.974-101.21-77.684-157.72-8.365-25.26-13.16-45.61-15.797-67.07-1.19-9.67-1.647-28.48-0.893-36.76 3.117-34.22 16.148-62.62 39.764-86.66 27.185-27.68 58.648-41.123 96.29-41.142 32.1-0.016 58.25 8.926 83.953 28.71 6.722 5.174 19.55 18.06 25.168 25.284 16.265 20.907 25.514 43.73 28.55 70.44 0.803 7.08 0.787 25.42-0.03 34.562-3.44 38.386-15.206 78.27-37.576 127.37-19.18 42.096-39.49 79.37-58.417 107.21-4.82 7.088-39.05 54.096-40.767 55.983-0.49 0.54-1.568-0.527-4.813-4.77zm20.544-238.29c2.928-0.784 7.354-2.322 9.835-3.42 9.592-4.238 20.567-13.265 27.366-22.51 3.773-5.128 8.054-13.924 9.734-19.997 2.668-9.638 2.895-23.81 0.535-33.324-6.133-24.73-27.886-45.654-51.97-49.994-4.843-0.873-16.224-1.148-20.787-0.502-12.546 1.775-24.5 7.867-34.37 17.52-6.43 6.286-10.79 12.314-14.51 20.065-4.136 8.61-5.727 15.247-6.134 25.58-0.746 18.95 4.73 34.23 16.992 47.42 10.972 11.8 21.76 17.687 37.89 20.673 0.757 0.14 5.588 0.177 10.735 0.082 7.9-0.145 10.19-0.394 14.684-1.597z\"\n" +
                    "            style=\"fill:#ff0000;stroke:#ab0505;stroke-width:15.316;stroke-linecap:round;stroke-linejoin:round;stroke-miterlimit:4;stroke-opacity:1;stroke-dasharray:none\"\n" +
                    "            />\n" +
                    "          </g>\n" +
                    "        </g>\n" +
                    "      </g>\n" +
                    "    </script>\n" );

            out.append("<script type=\"text/javascript\">");


            String line;
            // Unlike getSvg, each line keeps its newline, so a line comment in the script does not
            // swallow the code after it.
            while ((line = reader.readLine()) != null) {
                out.append(line + "\n");
            }
            reader.close();
            out.append("</script>");
            return out.toString();

        } catch (IOException e) {
            // On failure the whole block, marker template included, is left out of the page.
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the theme's action bar height to push the portrait legend below the bar; the
        // height falls back to 0 when the attribute is absent.
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        // A TypedArray must be recycled once its values are read.
        styledAttributes.recycle();

        LinearLayout legendLL = ((NavigateActivity) getActivity()).getLegendLayout();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) legendLL.getLayoutParams();
        params.setMargins(0, actionBarHeight, 0, 0);
        ((NavigateActivity) getActivity()).getLegendLayout().setLayoutParams(params);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the bar is shown first, then the shared hide runs two seconds later.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((NavigateActivity) getActivity()).getLegendLayout().setVisibility(View.GONE);
                    showLandLegend();
                    moveActionBarView(true, 250); // show action bar
                }
            });
            mHandler.postDelayed(mRunnable, 2000);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            ((NavigateActivity) getActivity()).getLegendLayout().setVisibility(View.VISIBLE);
            ((NavigateActivity) getActivity()).getLegendLandLayout().setVisibility(View.GONE);
            moveActionBarView(true, 250);
            // Cancels any pending hide so the bar stays visible in portrait.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Shows the legend used in landscape orientation.
     */
    private void showLandLegend() {
        LinearLayout legendLandLayout = ((NavigateActivity) getActivity()).getLegendLandLayout();
        // New params take content width and the parent's full height, replacing any margins set
        // earlier.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        legendLandLayout.setLayoutParams(params);
        legendLandLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide or shows animated both the action bar and button bar.
     * @param moveIn Indicates if the action bar should be moved in on not.
     * @param duration Duration of the animation.
     */
    private void moveActionBarView(final boolean moveIn, int duration) {
        // Does nothing when the fragment is detached or there is no support action bar, which also
        // covers a delayed hide that fires after detach.
        if(getActivity() != null && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
            if (moveIn) {
                ((ActionBarActivity) getActivity()).getSupportActionBar().show();
            } else {
                ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
            }

            // The button bar fades only when it is visible; otherwise neither flag changes, since
            // both are set only by this animation's listener.
            if (((NavigateActivity) getActivity()).getButtonBar().getVisibility() == View.VISIBLE) {
                // Goes from transparent to opaque when moving in, and from opaque to transparent
                // when moving out.
                AlphaAnimation alpha = new AlphaAnimation(moveIn? 0.0F : 1.0F, moveIn? 1.0F : 0.0F);
                alpha.setDuration(duration);
                alpha.setFillAfter(true); // Tell it to persist after the animation ends

                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Taps in attachEvents are ignored while this is true.
                        mABAnimationGoing = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mABAnimationGoing = false;
                        // Visibility is recorded only when the fade ends.
                        mABVisible = moveIn;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                ((NavigateActivity) getActivity()).getButtonBar().startAnimation(alpha);

            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------------
    // UI methods

    /**
     * Creates the views need for this fragment.
     * @param view Root view.
     */
    private void createViews(View view) {
        mRootRL = (TapAwareRelativeLayout) view.findViewById(R.id.rootRL);
        mLoaderPB = (ProgressBar) view.findViewById(R.id.loaderPB);
        mMapWV = (WebView) view.findViewById(R.id.mapWV);
    }

    /**
     * Attaches all events.
     */
    private void attachEvents() {
        mRootRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps act only in landscape and not during an animation. Any pending hide is
                // cancelled first; a tap while shown hides at once, and a tap while hidden shows
                // the bars and schedules a hide two seconds later.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !mABAnimationGoing){
                    mHandler.removeCallbacks(mRunnable);
                    if (mABVisible){
                        moveActionBarView(false, 250);
                    } else {
                        moveActionBarView(true, 250);
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 2000);
                    }
                }
            }
        });
    }

    /**
     * Prepares the WebView to display the map with the path.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void prepareWebView(){
        final WebSettings webSettings = mMapWV.getSettings();
        // Pinch zoom is enabled with the on-screen zoom buttons hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // JavaScript is needed for the marker calls in setStartMarker and setEndMarker.
        webSettings.setJavaScriptEnabled(true);

        mMapWV.clearCache(true);
        mMapWV.setVerticalScrollbarOverlay(false);
        mMapWV.setHorizontalScrollbarOverlay(false);

        // Placeholder only; setMap sets the real scale from findScale.
        mMapWV.setInitialScale(1);
    }

    /**
     * Finds the scale that fits the horizontal extent of the path into the given width, capped at 4.
     * @param width Width of the view that displays the map.
     * @return The scale to draw the path points.
     */
    private float findScale(int width){
        // Boxed Floats compared with compareTo; the loop keeps the smallest and the largest x.
        Float x_le = Float.POSITIVE_INFINITY, x_gr = Float.NEGATIVE_INFINITY;

        for (FloatPoint point : mPointList) {
            if (x_gr.compareTo(point.x) < 0) {
                x_gr = point.x;
            }
            if (x_le.compareTo(point.x) > 0) {
                x_le = point.x;
            }
        }

        float x_diff = x_gr - x_le;


        // If every x is equal, x_diff is 0, width / 0 is positive infinity and the cap returns 4.
        float scale = width / x_diff;
        return (scale < 4)? scale : 4;
    }

    /**
     * Displays the start of the path.
     * @param startPoint Starting point coordinates.
     */
    private void setStartMarker(FloatPoint startPoint) {
        String x = String.valueOf(startPoint.x);
        String y = String.valueOf(startPoint.y);

        // Loading a javascript: URL runs the call inside the page currently loaded; the
        // coordinates are passed unscaled.
        mMapWV.loadUrl("javascript:canvas.startPoint(" + x + ", " + y + ");");
    }

    /**
     * Displays the end of the path.
     * @param endPoint End point coordinates.
     */
    private void setEndMarker(FloatPoint endPoint) {
        String y = String.valueOf(endPoint.y);
        String x = String.valueOf(endPoint.x);

        // Same call form as setStartMarker, but for canvas.endPoint.
        mMapWV.loadUrl("javascript:canvas.endPoint(" + x + ", " + y + ");");
    }
}
