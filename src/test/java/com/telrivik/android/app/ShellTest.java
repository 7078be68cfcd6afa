/*
 * End-to-end Robolectric tests that drive the app's own screens against the stub server. They
 * cover the conference picker, open and closed login, the content loader with its failure dialog,
 * resume point and token renewal, the drawer, switching conference, and the about screen. A few
 * unit checks of the picker's date comparator and of the shared grid's header handling are
 * included. Each test seeds or reads SharedPreferences through TestSupport, and checks stored
 * content by counting rows through the ContentResolver. Gestures with no direct API, a pull to
 * refresh and a scroll, are simulated by reading private listener fields by reflection and calling
 * them.
 */
package com.telrivik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.about.AboutConferenceFragment;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.app.multi.EventEntry;
import com.telrivik.android.app.multi.MultiFragment;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.views.BetterGridView;
import com.telrivik.android.utils.views.ScrollLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picker, login, loader, drawer and about through the app's own screens against the stub server, and the error paths
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** Tapping the open conference logs in with a conference token. */
    @Test
    public void pickingOpenConferenceLogsIn() {
        // startPicker returns only once both conference cells exist, so the child views used below
        // are present.
        LoginActivity login = startPicker();
        GridView grid = (GridView) login.findViewById(R.id.eventsList);
        // With newest first, position 0 is the open conference, the one whose name the prefs check
        // below expects.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(ContentLoaderActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // These prefs are written by the login step before the loader starts, so they can be
        // checked before any content is loaded.
        assertEquals(1L, TestSupport.prefs().getLong("KEY_ID_CONFERENCE", 0));
        assertTrue(TestSupport.prefs().getBoolean("KEY_CONFERENCE_IS_OPEN", false));
        assertEquals("Open Dev Summit", TestSupport.prefs().getString("KEY_CONFERENCE_NAME", ""));
        assertEquals("2026-12-16 08:00:00", TestSupport.prefs().getString("KEY_CONFERENCE_START_DATE", ""));
        // A non-empty token shows that the open conference got a conference token without any user
        // credentials.
        assertFalse(TestSupport.prefs().getString("token", "").isEmpty());
        assertTrue(TestSupport.prefs().getBoolean("KEY_USER_LOGGED", false));
    }

    /** A pull on the picker fetches the conferences again. */
    @Test
    public void pickerRefreshesOnPull() throws Exception {
        LoginActivity login = startPicker();
        GridView grid = (GridView) login.findViewById(R.id.eventsList);
        Object before = grid.getAdapter();
        // SwipeRefreshLayout keeps its listener in the private field "mListener"; reading it and
        // calling onRefresh simulates a pull without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(login.findViewById(R.id.ptr_layout))).onRefresh();
        // The refresh installs a new adapter object, so an identity check is enough to know that
        // the second reply was applied.
        TestSupport.waitFor(() -> grid.getAdapter() != before);
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** A conference tapped while the list refreshes opens its login; the late list is dropped. */
    @Test
    public void pickingDuringRefreshLogsIn() throws Exception {
        LoginActivity login = startPicker();
        GridView grid = (GridView) login.findViewById(R.id.eventsList);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(login.findViewById(R.id.ptr_layout))).onRefresh();
        // The tap happens while the refresh request is still pending, which is the race this test
        // covers.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // This runs the fragment transaction the tap queued, so the login screen exists before the
        // test waits for its reply.
        login.getSupportFragmentManager().executePendingTransactions();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        long started = System.currentTimeMillis();
        // The test keeps pumping the looper for 1.5 s of wall time so the late refresh reply
        // arrives after the login has started; it passes if nothing throws while that reply is
        // handled.
        TestSupport.waitFor(() -> System.currentTimeMillis() > started + 1500);
    }

    /** The picker: newest first; conferences starting together compare as equal. */
    @Test
    public void conferencesStartingTogetherCompareEqual() {
        // SortDate is an inner class, so it needs an enclosing MultiFragment instance.
        MultiFragment.SortDate sort = new MultiFragment().new SortDate();
        EventEntry first = new EventEntry("A", "A2026", "2026-12-16 08:00:00", "2026-12-17 18:00:00", "false", "");
        EventEntry second = new EventEntry("B", "B2026", "2026-12-16 08:00:00", "2026-12-17 18:00:00", "false", "");
        EventEntry older = new EventEntry("C", "C2026", "2026-11-20 09:00:00", "2026-11-20 18:00:00", "false", "");
        // Equal start times give 0. A negative result for the pair with the older one second puts
        // the newer entry first.
        assertEquals(0, sort.compare(first, second));
        assertTrue(sort.compare(first, older) < 0);
    }

    /** Login error paths: a wrong entry code and wrong credentials log nobody in; the right ones do. */
    @Test
    public void closedConferenceNeedsRightCodeAndCredentials() {
        LoginActivity login = startPicker();
        GridView grid = (GridView) login.findViewById(R.id.eventsList);
        // Position 1 is the closed conference; the third argument, the row id, is not what this
        // flow relies on.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Picking a closed conference shows the credentials form instead of logging in at once.
        TestSupport.waitFor(() -> login.findViewById(R.id.credentials).isShown());

        ((EditText) login.findViewById(R.id.eventCode)).setText("NOPE2026");
        // A wrong entry code is rejected with its own toast before the credentials are checked.
        clickLoginAndWaitForToast(login, R.string.c_lc_eventcode_error);

        ((EditText) login.findViewById(R.id.eventCode)).setText("CLOSED2026");
        ((EditText) login.findViewById(R.id.email)).setText("anna@example.org");
        ((EditText) login.findViewById(R.id.activationCode)).setText("9999");
        clickLoginAndWaitForToast(login, R.string.c_lc_credentials_error);
        // After both failures the logged-in flag is unset and no activity was started.
        assertFalse(TestSupport.prefs().getBoolean("KEY_USER_LOGGED", false));
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((EditText) login.findViewById(R.id.activationCode)).setText("1111");
        login.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The right activation code logs in and stores conference id 2 with the open flag false;
        // the default of true makes a missing key fail this check.
        assertEquals(2L, TestSupport.prefs().getLong("KEY_ID_CONFERENCE", 0));
        assertFalse(TestSupport.prefs().getBoolean("KEY_CONFERENCE_IS_OPEN", true));
        // A closed login also stores the user's email and activation code, under the keys
        // "user_email" and "user_ac".
        assertEquals("anna@example.org", TestSupport.prefs().getString("user_email", ""));
        assertEquals("1111", TestSupport.prefs().getString("user_ac", ""));
    }

    /** Every module lands in its table; drawer "Refresh" reloads and keeps favourites. */
    @Test
    public void loaderFillsTablesAndRefreshKeepsFavorites() throws Exception {
        TestSupport.loadConference("OPEN2026", null, null);
        // The expected counts are the stub server's data for the open conference; each module's
        // table is filled by its own loader step.
        assertEquals(8, count(TelrivikContract.EventsEntry.CONTENT_URI));
        assertEquals(4, count(TelrivikContract.SpeakersEntry.CONTENT_URI));
        assertEquals(3, count(TelrivikContract.SponsorsEntry.CONTENT_URI));
        assertEquals(2, count(TelrivikContract.LocationsEntry.CONTENT_URI));
        assertEquals(2, count(TelrivikContract.DocumentsEntry.CONTENT_URI));
        assertEquals(2, count(TelrivikContract.AlbumsEntry.CONTENT_URI));
        assertEquals(5, count(TelrivikContract.PhotosEntry.CONTENT_URI));
        assertTrue(count(TelrivikContract.FloorPlansEntry.CONTENT_URI) > 0);
        assertTrue(count(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI) > 0);
        int tracks = count(TelrivikContract.TracksEntry.CONTENT_URI);
        // The tracks table and the "tracks" JSON array kept in prefs must hold the same number of
        // entries.
        assertEquals(tracks, new JSONArray(TestSupport.prefs().getString("tracks", "")).length());
        // Track 0 (events without a track) has its row for the list's join.
        assertEquals(1, count(TelrivikContract.TracksEntry.CONTENT_URI, "id_track LIKE ?", "0"));

        // Event 101 is marked as a favourite directly through the provider, so the refresh below
        // can be checked for keeping it.
        android.content.ContentValues favorite = new android.content.ContentValues();
        favorite.put("is_favorite", 1);
        RuntimeEnvironment.getApplication().getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, favorite, "id_event LIKE ?", new String[]{"101"});

        // The Refresh drawer item starts ContentLoaderActivity rather than showing a fragment, so
        // the started intent is taken and run by hand.
        MainActivity main = TestSupport.openDrawerItem(R.string.c_refresh);
        Intent loader = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentLoaderActivity.class.getName(), loader.getComponent().getClassName());
        Robolectric.buildActivity(ContentLoaderActivity.class, loader).setup();
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("KEY_CONTENT_LOADED", false));

        assertEquals(8, count(TelrivikContract.EventsEntry.CONTENT_URI));
        // After the reload there is still exactly one favourite, and it is event 101, so the
        // reload kept the flag rather than resetting it.
        assertEquals(1, count(TelrivikContract.EventsEntry.CONTENT_URI, "is_favorite LIKE ?", "1"));
        assertEquals(1, count(TelrivikContract.EventsEntry.CONTENT_URI, "id_event LIKE ? AND is_favorite LIKE ?", "101", "1"));
    }

    /** Loader error path: a failing module shows the dialog; restart runs it again, skip goes on. */
    @Test
    public void failingModuleShowsDialogToRestartOrSkip() {
        TestSupport.loadConference("OPEN2026", null, null);
        // The conference module fails: its entry code is unknown to the server.
        TestSupport.prefs().edit().putString("KEY_EVENT_CODE", "GONE").putBoolean("KEY_CONTENT_LOADED", false)
                .putInt("KEY_LAST_MODULE_LOADED", 0).commit();
        // With the loaded flag cleared and the counter at 0, setup() starts loading from the first
        // module, which then fails.
        ContentLoaderActivity loader = Robolectric.buildActivity(ContentLoaderActivity.class).setup().get();
        // The failure dialog is shown asynchronously once the failing reply arrives, so the test
        // waits for it to be showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();

        first.findViewById(R.id.buttonRestartLoading).performClick();
        // Restart runs the same failing module again, so a second, distinct dialog appears and the
        // counter stays at 0.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals(0, TestSupport.prefs().getInt("KEY_LAST_MODULE_LOADED", -1));

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSkipLoading).performClick();
        // Skip moves past the failing module; the loader then finishes, sets the flag and starts
        // MainActivity.
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("KEY_CONTENT_LOADED", false));
        assertEquals(MainActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        // The conference name from the earlier successful load is still in prefs after the skip.
        assertEquals("Open Dev Summit", TestSupport.prefs().getString("KEY_CONFERENCE_NAME", ""));
    }

    /** Loading resumes after KEY_LAST_MODULE_LOADED (here after documents: only the gallery). */
    @Test
    public void loaderResumesAfterLastModule() {
        TestSupport.loadConference("OPEN2026", null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(TelrivikContract.AlbumsEntry.CONTENT_URI, null, null);
        // Both tables are emptied first, so the result shows which modules actually ran: with the
        // counter at 6, the events table stays empty and the albums table is refilled.
        TestSupport.prefs().edit().putBoolean("KEY_CONTENT_LOADED", false).putInt("KEY_LAST_MODULE_LOADED", 6).commit();
        Robolectric.buildActivity(ContentLoaderActivity.class).setup();
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("KEY_CONTENT_LOADED", false));
        assertEquals(0, count(TelrivikContract.EventsEntry.CONTENT_URI));
        assertEquals(2, count(TelrivikContract.AlbumsEntry.CONTENT_URI));
    }

    /** "Authorization required": API fetches a new token with the stored credentials and retries. */
    @Test
    public void rejectedTokenIsRenewedWithStoredCredentials() {
        TestSupport.loadConference("CLOSED2026", "anna@example.org", "1111");
        // An invalid token makes the server answer that authorization is required, which triggers
        // the renewal path.
        TestSupport.prefs().edit().putString("token", "expired").putBoolean("KEY_CONTENT_LOADED", false)
                .putInt("KEY_LAST_MODULE_LOADED", 0).commit();
        // The events table is emptied so that its refill proves that the request retried after
        // renewal succeeded.
        RuntimeEnvironment.getApplication().getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
        Robolectric.buildActivity(ContentLoaderActivity.class).setup();
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("KEY_CONTENT_LOADED", false));
        // The closed conference has three events, so this count shows the retried request
        // succeeded.
        assertEquals(3, count(TelrivikContract.EventsEntry.CONTENT_URI));
        // The default "expired" makes a missing token key fail here as well.
        assertNotEquals("expired", TestSupport.prefs().getString("token", "expired"));
        assertFalse(TestSupport.prefs().getString("token", "").isEmpty());
    }

    /** Schedule first; the drawer lists the modules with data and the features on; each opens. */
    @Test
    public void drawerListsAndOpensModules() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any tap, the content area already shows the schedule pager.
        assertTrue(content(main) instanceof EventPagerFragment);
        Toolbar bar = (Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The toolbar shows the drawer icon, checked through the resource id the drawable was
        // created from.
        assertEquals(R.drawable.ic_drawer, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());

        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((DrawerItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        // The drawer content and order are checked exactly; an item added, dropped or moved fails
        // here.
        assertEquals(Arrays.asList("Schedule", "Speakers", "Navigation", "Favorites", "Competition", "Alerts",
                "Locations", "Community", "Messages", "Sponsors", "About", "Gallery", "Feedback", "Documents",
                "Profile", "Refresh", "Switch conference"), titles);

        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Class<?> screen = ((DrawerItem) drawer.getAdapter().getItem(i)).getCorrespondingFragment();
            // Items whose class is null or not a Fragment are not opened in this loop.
            if (screen != null && Fragment.class.isAssignableFrom(screen)) {
                clickDrawerItem(main, i);
                // After the delayed click, the content container holds a fragment of exactly the
                // class the item names.
                assertEquals(screen, content(main).getClass());
                // Lets the screen's own requests come back while it is shown.
                long shown = System.currentTimeMillis();
                TestSupport.waitFor(() -> System.currentTimeMillis() > shown + 1500);
            }
        }

        // The footer opens its link through an ACTION_VIEW intent, checked below by action and
        // URI.
        main.findViewById(R.id.poweredByContainer).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://poweredby.example"), web.getData());
    }

    /** Switching conference clears prefs and tables and returns to the login. */
    @Test
    public void switchConferenceClearsEverything() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_switch_conference);
        // The item first shows a confirmation dialog; nothing is cleared until the positive button
        // is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clearing ends by finishing MainActivity, so isFinishing marks the point where prefs
        // and tables can be checked.
        TestSupport.waitFor(() -> main.isFinishing());

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Every pref is gone, not only the conference keys.
        assertTrue(TestSupport.prefs().getAll().isEmpty());
        assertEquals(0, count(TelrivikContract.EventsEntry.CONTENT_URI));
        assertEquals(0, count(TelrivikContract.SpeakersEntry.CONTENT_URI));
    }

    /** About shows the conference and its contact buttons open their intents. */
    @Test
    public void aboutShowsConferenceAndContacts() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_about);
        assertTrue(content(main) instanceof AboutConferenceFragment);

        assertEquals("Open Dev Summit", ((TextView) main.findViewById(R.id.conferenceName)).getText().toString());
        // Only the start of the description is checked, so the rest of the stub text can change
        // freely.
        assertTrue(((TextView) main.findViewById(R.id.conferenceDescription)).getText().toString().startsWith("A made-up"));
        assertTrue(main.findViewById(R.id.conferenceLogo).isShown());
        // For this conference's data the logo is shown and the Foursquare button stays hidden.
        assertFalse(main.findViewById(R.id.conferenceFoursquare).isShown());

        main.findViewById(R.id.conferenceWWW).performClick();
        assertEquals(Uri.parse("http://example.org/summit"), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.conferencePhone).performClick();
        // The phone button opens the dialer with ACTION_DIAL, which needs no call permission, and
        // a tel: URI built from the stored number.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+00 555 0100", dial.getData().toString());
    }

    /** The closed conference has no logo ("false"), so a scroll moves neither the name bar nor the title. */
    @Test
    public void aboutWithoutLogoKeepsNameBarOnScroll() throws Exception {
        TestSupport.loadConference("CLOSED2026", "anna@example.org", "1111");
        MainActivity main = TestSupport.openDrawerItem(R.string.c_about);
        assertFalse(main.findViewById(R.id.conferenceLogo).isShown());
        ScrollLayout scroll = (ScrollLayout) main.findViewById(R.id.scrollLayout);
        // ScrollLayout keeps its listener in the private field "mOnScrollChangedListener"; calling
        // it directly simulates a 300 px vertical scroll.
        Field listener = ScrollLayout.class.getDeclaredField("mOnScrollChangedListener");
        listener.setAccessible(true);
        ((ScrollLayout.OnScrollChangedListener) listener.get(scroll)).onScroll(scroll, 0, 300, 0, 0);
        // Without a logo, the name bar is not translated by the scroll.
        assertEquals(0f, main.findViewById(R.id.conferneceNameContainer).getTranslationY(), 0f);
        // The action bar title also stays the About screen title instead of changing to the
        // conference name.
        assertEquals(main.getString(R.string.c_about), main.getSupportActionBar().getTitle().toString());
    }

    /** Shared grid: removing a header while the adapter is set removes it from the grid and says so. */
    @Test
    public void gridHeaderRemovedWithAdapterSet() {
        // The grid is built standalone, outside any activity, so only its own header and adapter
        // logic runs.
        BetterGridView grid = new BetterGridView(RuntimeEnvironment.getApplication());
        View header = new View(RuntimeEnvironment.getApplication());
        grid.addHeaderView(header);
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[]{"a"}));
        // Removal must succeed while an adapter is set, and removeHeaderView returns true when it
        // does.
        assertTrue(grid.removeHeaderView(header));
        // Once the header is removed, only the adapter's single item is counted; with the header
        // still present the count would be 2.
        assertEquals(1, grid.getCount());
    }

    private static LoginActivity startPicker() {
        TestSupport.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Exactly two cells means the full conference list arrived; the tests rely on positions 0
        // and 1.
        TestSupport.waitFor(() -> ((GridView) login.findViewById(R.id.eventsList)).getChildCount() == 2);
        return login;
    }

    private static void clickLoginAndWaitForToast(LoginActivity login, int message) {
        // Clearing the recorded toasts stops an older toast with the same text from satisfying the
        // wait.
        ShadowToast.reset();
        login.findViewById(R.id.loginBtn).performClick();
        String expected = login.getString(message);
        // The toast is compared by its resolved text, since only the text of the latest toast is
        // recorded.
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }


    /** The item runs 100 ms after the click, once the drawer starts closing. */
    private static void clickDrawerItem(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // 200 ms of looper time covers the 100 ms delay before the item's screen opens.
        TestSupport.idle(200);
    }

    private static Fragment content(MainActivity main) {
        // The fragment shown in the content container is the one that the drawer tests compare
        // against.
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private static int count(Uri uri) {
        return count(uri, null);
    }

    private static int count(Uri uri, String selection, String... args) {
        // Called with no arguments, the selection arguments become null instead of an empty array,
        // matching a null selection.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args.length == 0 ? null : args, null);
        int count = cursor.getCount();
        // Closing the cursor frees it before the count is returned, since these helpers run many
        // times per test.
        cursor.close();
        return count;
    }
}
