/*
 * Robolectric tests drive indoor navigation end to end: points are picked through the
 * auto-complete drop-downs or the grouped list picker, the navigate menu action starts a
 * path-finder service, and runService runs that service and captures the broadcast it sends. The
 * map intent from that broadcast opens NavigateActivity and then StepByStepActivity. loadPage and
 * rotationComplete simulate the WebView so that hints, button visibility and canvas URLs can be
 * checked step by step. Later tests start the services directly with node ids to check the chosen
 * routes, the elevator-or-stairs choice, the failure broadcast and the turn detection.
 * Robolectric's shadow queues hand out started activities and services in order, so each getNext
 * call takes the intent from the latest click.
 */
package com.telrivik.android.app.navigation.navigate;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.locations.details.LocationDetailsActivity;
import com.telrivik.android.app.locations.fullscreen.LocationFullScreenActivity;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.app.navigation.algorithm.MultifloorPathFinderService;
import com.telrivik.android.app.navigation.algorithm.PathFinderService;
import com.telrivik.android.app.navigation.pick_navigation_details.PickFromListActivity;
import com.telrivik.android.app.navigation.pick_navigation_details.PickNavigationPointsActivity;
import com.telrivik.android.app.navigation.pick_navigation_details.PickNavigationPointsFragment;
import com.telrivik.android.app.navigation.provider.NavigationContract;
import com.telrivik.android.utils.FloatPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Indoor navigation over the shipped navigation.db and the locations screens, then the rules
 * of the path finders and the step-by-step screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The application shared by every helper: receivers are registered on it, strings are resolved
     * from it, and its shadow records started and stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneFloorRouteFromTheDrawerOpensTheMapAndStepByStep() throws Exception {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.navigation);
        // The drop-down filters on the typed prefix, and its first row must be the expected point.
        pickTyped(main, R.id.startATV, "entr", "Main Entrance");

        main.findViewById(R.id.endFromListBtn).performClick();
        // The list picker is started for a result, so its request intent is replayed into a real
        // PickFromListActivity whose result can then be handed back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<PickFromListActivity> picker = Robolectric.buildActivity(PickFromListActivity.class, request.intent).setup();
        PickFromListActivity list = picker.get();
        final ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.pointsELV);
        // The adapter fills asynchronously, so the test waits for the three groups and then for
        // the four children of the first group.
        TestSupport.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 3);
        groups.expandGroup(0);
        TestSupport.waitFor(() -> groups.getExpandableListAdapter().getChildrenCount(0) == 4);
        // Flat position 0 is the header of expanded group 0, so position 1 is that group's first
        // child; tapping it finishes the picker with its result.
        groups.performItemClick(null, 1, 0);
        assertTrue(list.isFinishing());
        // Delivers the picker's result to the main screen with the original request, as the system
        // does when the picker returns.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Its loaders' cursors are closed now, not by a finalizer while the list still reads them.
        picker.pause().stop().destroy();
        assertEquals("Hall A", ((TextView) main.findViewById(R.id.endATV)).getText().toString());

        // A route on one floor must start PathFinderService, not the multi-floor one.
        Intent map = navigate(main, PathFinderService.class);
        NavigateActivity navigate = Robolectric.buildActivity(NavigateActivity.class, map).setup().get();
        // The first map only renders after the simulated page load.
        WebView mapWV = loadPage(navigate.getFragmentManager().findFragmentById(R.id.firstMapContainer).getView());
        String page = shadowOf(mapWV).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Hall A</text>") && page.contains("var canvas") && page.contains("id=\"markerPoint\""));
        // The endPoint call is the last URL loaded, so it runs after the page data is in place.
        assertEquals("javascript:canvas.endPoint(640.0, 60.0);", shadowOf(mapWV).getLastLoadedUrl());
        // A single-floor route has no second map.
        assertEquals(View.GONE, navigate.findViewById(R.id.secondMapContainer).getVisibility());

        navigate.findViewById(R.id.stepByStepBtn).performClick();
        ActivityController<StepByStepActivity> stepsController = Robolectric.buildActivity(StepByStepActivity.class,
                shadowOf(navigate).getNextStartedActivity()).setup();
        StepByStepActivity steps = stepsController.get();
        // The step page is loaded twice to check that a repeated progress of 100 leaves the first
        // step in place.
        WebView stepWV = loadPage(steps.findViewById(R.id.container));
        // The page may report progress 100 more than once; the first step is still shown.
        loadPage(steps.findViewById(R.id.container));
        assertEquals("Leave Main Entrance and turn right", text(steps, R.id.hintTV));
        assertEquals(View.INVISIBLE, steps.findViewById(R.id.previousStepBtn).getVisibility());
        // The step map stays hidden until the page reports through the bridge that its rotation
        // has ended.
        assertEquals(View.INVISIBLE, stepWV.getVisibility());
        rotationComplete(stepWV);
        assertEquals(View.VISIBLE, stepWV.getVisibility());

        steps.findViewById(R.id.nextStepBtn).performClick();
        assertEquals("Go straight and turn left", text(steps, R.id.hintTV));
        // The left turn is shown by rotating the canvas by -90 degrees.
        assertEquals("javascript:canvas.rotate(-90.0, 372, 372)", shadowOf(stepWV).getLastLoadedUrl());
        steps.findViewById(R.id.nextStepBtn).performClick();
        assertEquals("Go straight and turn right", text(steps, R.id.hintTV));
        steps.findViewById(R.id.nextStepBtn).performClick();
        // Two more steps lead to the last one; the hint in between is not checked.
        steps.findViewById(R.id.nextStepBtn).performClick();
        assertEquals("Go to Hall A", text(steps, R.id.hintTV));
        // On the last step the next button is hidden, so the route cannot go past its end.
        assertEquals(View.INVISIBLE, steps.findViewById(R.id.nextStepBtn).getVisibility());
        // The page may end a rotation after the user has left the screen.
        stepsController.pause().stop().destroy();
        // A rotation that ends after the screen is destroyed must not throw; the test passes only
        // if this call returns normally.
        rotationComplete(stepWV);
    }

    @Test
    public void twoFloorRouteFromThePickerUsesTheStairsAndSwitchesFloors() throws Exception {
        TestSupport.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The navigation button is awaited because the login screen does not have it yet when
        // setup returns.
        TestSupport.waitFor(() -> login.findViewById(R.id.goToNavigationBtn) != null);
        login.findViewById(R.id.goToNavigationBtn).performClick();
        PickNavigationPointsActivity pick = Robolectric.buildActivity(PickNavigationPointsActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        pickTyped(pick, R.id.startATV, "regis", "Registration Desk");
        pickTyped(pick, R.id.endATV, "loun", "Lounge");
        ((CheckBox) pick.findViewById(R.id.useStairsCB)).setChecked(true);

        Intent map = navigate(pick, MultifloorPathFinderService.class);
        // The default of true makes this check fail if the extra is missing, not only if it is
        // true.
        assertFalse(map.getBooleanExtra(StepByStepActivity.KEY_USED_ELEVATOR, true));
        NavigateActivity navigate = Robolectric.buildActivity(NavigateActivity.class, map).setup().get();
        // Each floor has its own map fragment, and both must be loaded before their pages and end
        // points can be read.
        WebView first = loadPage(navigate.getFragmentManager().findFragmentById(R.id.firstMapContainer).getView());
        WebView second = loadPage(navigate.getFragmentManager().findFragmentById(R.id.secondMapContainer).getView());
        assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("Hall A</text>"));
        assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.contains("Lounge</text>"));
        assertEquals("javascript:canvas.endPoint(720.0, 600.0);", shadowOf(first).getLastLoadedUrl());
        assertEquals("javascript:canvas.endPoint(640.0, 60.0);", shadowOf(second).getLastLoadedUrl());

        navigate.findViewById(R.id.stepByStepBtn).performClick();
        ActivityController<StepByStepActivity> stepsController = Robolectric.buildActivity(StepByStepActivity.class,
                shadowOf(navigate).getNextStartedActivity()).setup();
        // Recreated (e.g. the app restored after it was in the background), it still switches floors.
        StepByStepActivity steps = stepsController.recreate().get();
        loadPage(steps.findViewById(R.id.container));
        assertEquals("Leave Registration Desk and turn right", text(steps, R.id.hintTV));
        steps.findViewById(R.id.nextStepBtn).performClick();
        assertEquals("Take the stairs to the First floor", text(steps, R.id.hintTV));

        // This step crosses to the second floor: idle(0) runs the posted floor switch, and the new
        // page then needs its own simulated load.
        steps.findViewById(R.id.nextStepBtn).performClick();
        TestSupport.idle(0);
        loadPage(steps.findViewById(R.id.container));
        assertEquals("Leave the stairs and turn right", text(steps, R.id.hintTV));
        // After the floor switch, the previous button is visible again.
        assertEquals(View.VISIBLE, steps.findViewById(R.id.previousStepBtn).getVisibility());
        steps.findViewById(R.id.nextStepBtn).performClick();
        assertEquals("Go to Lounge", text(steps, R.id.hintTV));
    }

    @Test
    public void backWhileARouteIsComputedCancelsItAndUnlocksTheForm() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.navigation);
        pickTyped(main, R.id.startATV, "entr", "Main Entrance");
        pickTyped(main, R.id.endATV, "caf", "Cafeteria");
        // A retyped point that is not picked again is no point.
        ((AutoCompleteTextView) main.findViewById(R.id.startATV)).setText("Lounge");
        shadowOf(main).clickMenuItem(R.id.action_navigate);
        assertEquals(app.getString(R.string.navigation_pick_points), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        pickTyped(main, R.id.startATV, "entr", "Main Entrance");
        shadowOf(main).clickMenuItem(R.id.action_navigate);
        PickNavigationPointsFragment fragment = (PickNavigationPointsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer);
        // While a route is being computed, the progress bar shows and the point fields are
        // disabled.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressPB).getVisibility());
        assertFalse(main.findViewById(R.id.startATV).isEnabled());

        // Back during a computation must stop PathFinderService, drop the fragment's service
        // reference, hide the progress bar and re-enable the form. It is consumed there and does
        // not finish the activity.
        main.onBackPressed();
        assertEquals(PathFinderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(fragment.getIntentService());
        assertEquals(View.GONE, main.findViewById(R.id.progressPB).getVisibility());
        assertTrue(main.findViewById(R.id.startATV).isEnabled());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRouteThatCannotBeFoundUnlocksTheFormWithAMessage() throws Exception {
        // Built with no intent extras, the picker opens empty.
        PickNavigationPointsActivity pick = Robolectric.buildActivity(PickNavigationPointsActivity.class).setup().get();
        pickTyped(pick, R.id.startATV, "speaker", "Speaker Room");
        pickTyped(pick, R.id.endATV, "press", "Press Room");
        shadowOf(pick).clickMenuItem(R.id.action_navigate);
        // The started service is run by hand; these two rooms have no connecting path, so it must
        // broadcast that the route was cancelled.
        runService(shadowOf(app).getNextStartedService());
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.navigation_no_path), ShadowToast.getTextOfLatestToast());
        assertTrue(pick.findViewById(R.id.startATV).isEnabled());
        // A failed search opens no map.
        assertNull(shadowOf(pick).getNextStartedActivity());
    }

    @Test
    public void aStraightRouteIsOneStepWithNoNextButton() throws Exception {
        // Registration Desk to Hall A has no turn, so the step screen has a single step.
        PickNavigationPointsActivity pick = Robolectric.buildActivity(PickNavigationPointsActivity.class).setup().get();
        pickTyped(pick, R.id.startATV, "regis", "Registration Desk");
        pickTyped(pick, R.id.endATV, "hall a", "Hall A");
        NavigateActivity navigate = Robolectric.buildActivity(NavigateActivity.class, navigate(pick, PathFinderService.class)).setup().get();
        navigate.findViewById(R.id.stepByStepBtn).performClick();
        StepByStepActivity steps = Robolectric.buildActivity(StepByStepActivity.class,
                shadowOf(navigate).getNextStartedActivity()).setup().get();
        loadPage(steps.findViewById(R.id.container));
        assertEquals("Go to Hall A", text(steps, R.id.hintTV));
        // With only one step, the next button never becomes visible.
        assertEquals(View.INVISIBLE, steps.findViewById(R.id.nextStepBtn).getVisibility());
    }

    @Test
    public void locationsGridDetailsWithFloorPlansAndFullScreen() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_locations);
        GridView grid = (GridView) main.findViewById(R.id.list);
        // The locations grid lists the conference's two locations.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        LocationDetailsActivity details = Robolectric.buildActivity(LocationDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Gives the details screen time to load its location before its fields are read.
        TestSupport.idle(100);
        assertEquals("North Building", details.getSupportActionBar().getTitle());
        assertEquals("North Building", text(details, R.id.locationName));
        assertEquals("5 College Street", text(details, R.id.locationAddress));
        assertEquals("1001 Portvale", text(details, R.id.locationCity));
        // A location without a fax hides the fax row.
        assertEquals(View.GONE, details.findViewById(R.id.locationFax).getVisibility());
        ListView plans = (ListView) details.findViewById(R.id.floorplansList);
        // The header rows are subtracted, leaving only the floor-plan rows.
        assertEquals(2, plans.getAdapter().getCount() - plans.getHeaderViewsCount());
        // Position 2 counts the header row, so it is plan index 1, as the POSITION extra checks.
        plans.performItemClick(null, 2, 0);

        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(1L, full.getLongExtra(LocationFullScreenActivity.ID_PLACE, 0));
        assertEquals(1, full.getIntExtra(LocationFullScreenActivity.POSITION, 0));
        ActivityController<LocationFullScreenActivity> opened = Robolectric.buildActivity(LocationFullScreenActivity.class, full).setup();
        LocationFullScreenActivity screen = opened.get();
        TestSupport.idle(100);
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        // The title is the shown plan's 1-based index over the plan count, so index 1 of 2 plans
        // reads "2 / 2".
        assertEquals("2 / 2", screen.getSupportActionBar().getTitle());
        // Destroying the screen explicitly ends its lifecycle before the next test.
        opened.pause().stop().destroy();
    }

    @Test
    public void singleFloorRouteRunsAlongTheShortestCorridorsGoalFirst() throws Exception {
        // The service is run directly with node ids, bypassing the picking screens.
        Intent found = runService(new Intent(app, PathFinderService.class).putExtra(PathFinderService.FLOOR_ID, "F1")
                .putExtra(PathFinderService.START_ID, "N110").putExtra(PathFinderService.END_ID, "N112"));
        assertEquals("android.desmart.com.ossanavigation.PATH_FOUND", found.getAction());
        // The node ids run goal first, from N112 back to the start N110.
        assertEquals(Arrays.asList("N112", "N106", "N107", "N102", "N101", "N110"), found.getStringArrayListExtra("KEY_PATH_NODES_IDS"));
        ArrayList<FloatPoint> path = found.getParcelableArrayListExtra("KEY_PATH");
        double length = 0;
        // Adds the straight distances between the consecutive points of the path.
        for (int i = 1; i < path.size(); i++) {
            length += Math.hypot(path.get(i).x - path.get(i - 1).x, path.get(i).y - path.get(i - 1).y);
        }
        // The five corridors add up to 90 + 272 + 300 + about 307.12 + 90, about 1059.12, which
        // must match within 0.01.
        assertEquals(90 + 272 + 300 + Math.hypot(268, 150) + 90, length, 0.01);
    }

    @Test
    public void singleFloorRouteTakesAShorterCorridorFoundLater() throws Exception {
        // A diagonal corridor from N101 to N107 makes Main Entrance to Workshop Room 1 shorter through it.
        ContentValues node = new ContentValues();
        // A new corridor node on floor F1 at (200, 500) is inserted through the content provider
        // before the service reads the graph.
        node.put("id_node", "N130");
        node.put("floor_id", "F1");
        node.put("type", "path");
        node.put("x", 200f);
        node.put("y", 500f);
        app.getContentResolver().insert(NavigationContract.NodesEntry.CONTENT_URI, node);
        // Neighbour rows go one way only, so each corridor is inserted in both directions.
        for (String[] edge : new String[][]{{"N130", "N101"}, {"N130", "N107"}, {"N101", "N130"}, {"N107", "N130"}}) {
            ContentValues row = new ContentValues();
            row.put("id_node", edge[0]);
            row.put("neighbour_id", edge[1]);
            app.getContentResolver().insert(NavigationContract.NeighboursEntry.CONTENT_URI, row);
        }
        Intent found = runService(new Intent(app, PathFinderService.class).putExtra(PathFinderService.FLOOR_ID, "F1")
                .putExtra(PathFinderService.START_ID, "N110").putExtra(PathFinderService.END_ID, "N114"));
        // The route now passes N107, N130 and N101 instead of going through N102.
        assertEquals(Arrays.asList("N114", "N105", "N107", "N130", "N101", "N110"), found.getStringArrayListExtra("KEY_PATH_NODES_IDS"));
    }

    @Test
    public void twoFloorRouteTakesTheElevatorUnlessStairsAreAllowed() throws Exception {
        // Without stairs allowed, the route between floors must use the elevator.
        Intent lift = runService(new Intent(app, MultifloorPathFinderService.class).putExtra(MultifloorPathFinderService.USE_STAIRS, false)
                .putExtra(MultifloorPathFinderService.START_FLOOR_ID, "F1").putExtra(MultifloorPathFinderService.END_FLOOR_ID, "F2")
                .putExtra(MultifloorPathFinderService.START_ID, "N111").putExtra(MultifloorPathFinderService.END_ID, "N211"));
        assertTrue(lift.getBooleanExtra("KEY_USED_ELEVATOR", false));
        // The first floor's path runs from the transfer node N120 back to the start N111, and the
        // second from the goal N211 back to N220.
        assertEquals(Arrays.asList("N120", "N102", "N103", "N111"), lift.getStringArrayListExtra("KEY_FIRST_PATH_IDS"));
        assertEquals(Arrays.asList("N211", "N205", "N203", "N202", "N220"), lift.getStringArrayListExtra("KEY_SECOND_PATH_IDS"));
        assertEquals("F2", lift.getStringExtra("KEY_SECOND_FLOOR_ID"));
    }

    @Test
    public void noRouteOnTwoFloorsSendsPathCancelled() throws Exception {
        // No USE_STAIRS extra is given; no route joins N213 on F2 to N112 on F1, so the cancel
        // broadcast is the reply.
        Intent twoFloors = runService(new Intent(app, MultifloorPathFinderService.class)
                .putExtra(MultifloorPathFinderService.START_FLOOR_ID, "F2").putExtra(MultifloorPathFinderService.END_FLOOR_ID, "F1")
                .putExtra(MultifloorPathFinderService.START_ID, "N213").putExtra(MultifloorPathFinderService.END_ID, "N112"));
        assertEquals("android.desmart.com.ossanavigation.PATH_CANCELLED", twoFloors.getAction());
    }

    @Test
    public void stepByStepKeyPointsAreTheTurnsOfTheRoute() throws Exception {
        Intent found = runService(new Intent(app, PathFinderService.class).putExtra(PathFinderService.FLOOR_ID, "F1")
                .putExtra(PathFinderService.START_ID, "N113").putExtra(PathFinderService.END_ID, "N110"));
        // The path runs goal first, so index 3 is the start N113 and index 0 is the goal N110.
        assertEquals(Arrays.asList("N110", "N101", "N104", "N113"), found.getStringArrayListExtra("KEY_PATH_NODES_IDS"));
        // The straight stretch through N101 (index 1) is no key point.
        assertEquals(Arrays.asList(3, 2, 0), new StepByStepFragment().findKeyPoints(found.<FloatPoint>getParcelableArrayListExtra("KEY_PATH")));
        // Headings of 2 and 358 degrees, both almost straight up, make no turn.
        assertEquals(Arrays.asList(2, 0), new StepByStepFragment().findKeyPoints(new ArrayList<>(Arrays.asList(
                new FloatPoint(100, 100), new FloatPoint(103.5f, 200), new FloatPoint(100, 300)))));
    }

    /** Runs the service as the system would and returns the broadcast it sends. */
    @SuppressWarnings("unchecked")
    private Intent runService(Intent service) throws Exception {
        // The reply is held in an array because the anonymous receiver can only write through a
        // final reference.
        final Intent[] reply = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply[0] = intent;
            }
        };
        IntentFilter filter = new IntentFilter("android.desmart.com.ossanavigation.PATH_FOUND");
        filter.addAction("android.desmart.com.ossanavigation.PATH_CANCELLED");
        // The receiver is registered before the service starts so a broadcast sent during
        // startCommand is not missed.
        app.registerReceiver(receiver, filter);
        // The service class is loaded from the intent's component, so one helper runs either path
        // finder.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with no flags and start id 1, as the system would.
        Robolectric.buildService(type, service).create().startCommand(0, 1);
        // Waits because the broadcast may arrive after startCommand returns; the receiver is
        // removed only after it has arrived.
        TestSupport.waitFor(() -> reply[0] != null);
        app.unregisterReceiver(receiver);
        return reply[0];
    }

    /** Taps the navigate action, runs the started path service and returns the map intent it leads to. */
    private Intent navigate(Activity host, Class<?> service) throws Exception {
        shadowOf(host).clickMenuItem(R.id.action_navigate);
        Intent started = shadowOf(app).getNextStartedService();
        // Fails at once if the other path finder was started, before the service is run.
        assertEquals(service.getName(), started.getComponent().getClassName());
        runService(started);
        // The host opens the map as it handles the service's broadcast, so the map intent is
        // queued by now.
        Intent map = shadowOf(host).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), map.getComponent().getClassName());
        return map;
    }

    /** Types into a point field and taps the first row of its drop-down, which must be the given name. */
    private static void pickTyped(Activity host, int field, String typed, String name) {
        final AutoCompleteTextView view = (AutoCompleteTextView) host.findViewById(field);
        view.setText(typed);
        // Filtering is asynchronous, so the test waits until the adapter has at least one row.
        TestSupport.waitFor(() -> view.getAdapter().getCount() > 0);
        view.showDropDown();
        // Lets the drop-down popup lay out its rows before one is tapped.
        TestSupport.idle(100);
        // AutoCompleteTextView has no public way to tap a drop-down row, so the popup is read from
        // its private field.
        ListPopupWindow popup = ReflectionHelpers.getField(view, "mPopup");
        // Tapping row 0 fills the field with that row's name, and the host takes it as the chosen
        // point.
        popup.performItemClick(0);
        assertEquals(name, view.getText().toString());
    }

    /** Stands in for the WebView finishing the page: progress 100, then the 300 ms delay. */
    private static WebView loadPage(View root) {
        WebView view = (WebView) root.findViewById(R.id.mapWV);
        // Progress 100 is reported to the WebView's own chrome client, which the screen set up.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        TestSupport.idle(300);
        return view;
    }

    /** The page's Canvas.js calls the bridge when a rotation ends. */
    private static void rotationComplete(WebView view) throws Exception {
        // The page reaches the app through a JavaScript interface registered under the name
        // "Android".
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        Method method = bridge.getClass().getMethod("rotationComplete");
        // Lets the call go through even when the bridge's class is not public.
        method.setAccessible(true);
        method.invoke(bridge);
        // Runs any main-thread work the callback posted before the test checks the views.
        TestSupport.idle(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
