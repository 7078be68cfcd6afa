/*
 * Static helpers shared by the tests, all built on two app-wide pieces of state: the main looper,
 * which Robolectric keeps paused, and the app's default SharedPreferences. Network replies come
 * back on other threads and are posted to the main looper. For that reason waitFor alternately
 * runs the looper and polls a condition, and almost every other helper waits through it.
 * loadConference drives LoginActivity's selection and then ContentLoaderActivity until the content
 * flag is set. loginUser chains two Model calls, registration then token, and stores their results
 * in prefs. The drawer helpers find an item by its title and tap it, then advance the looper clock
 * past the delayed opening of its screen.
 */
package com.telrivik.android;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.user.Model;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stub server, waiting for replies, logging in. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        // The stub server listens on a fixed port; a test calls this before building any activity
        // that sends requests.
        StubServer.start(8742);
    }

    /** Runs the main looper until cond holds; Ion's replies arrive from its own threads. */
    public static void waitFor(Callable<Boolean> cond) {
        // The deadline is in wall-clock time, not looper time, because the replies are produced by
        // real background threads.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                // idle() runs every task queued on the main looper, including callbacks posted
                // from background threads since the last pass, before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail() throws AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below unwrapped and ends the test.
                    fail("waited 30 s in vain");
                }
                // The short sleep gives background threads time to deliver their replies before
                // the next pass over the looper.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // This wraps an exception from the condition itself, or an InterruptedException from
            // the sleep, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    public static SharedPreferences prefs() {
        // This is the same default prefs file the app reads, so the tests can seed flags and check
        // the results through it.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Logs in to a conference as the picker does (LoginConferenceFragment with its entry code; e-mail
     * and activation code for a closed one, null otherwise), then runs the content loader until the
     * content is stored. Prefs and tables are then ready for MainActivity.
     */
    public static void loadConference(String entryCode, String email, String code) {
        startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // As a user does: pick only once the picker lists the conferences.
        waitFor(() -> ((GridView) login.findViewById(R.id.eventsList)).getChildCount() > 0);
        // Started activities are kept app-wide: drop those of an earlier load, e.g. its MainActivity.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        // This calls the selection callback directly with the entry code, instead of tapping a
        // grid cell, so the cell's position in the grid does not matter.
        login.onEventSelected(entryCode);
        if (email != null) {
            // The credentials form appears only after the server has accepted the entry code; the
            // null check covers the time before the view is inflated.
            waitFor(() -> login.findViewById(R.id.credentials) != null && login.findViewById(R.id.credentials).isShown());
            ((EditText) login.findViewById(R.id.email)).setText(email);
            ((EditText) login.findViewById(R.id.activationCode)).setText(code);
            login.findViewById(R.id.loginBtn).performClick();
        }
        // peek leaves the intent queued, so the next line can take it out of the queue and use it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent loader = shadowOf(login).getNextStartedActivity();
        // The loader is built from the intent LoginActivity issued, so any extras that intent
        // carries reach the loader unchanged.
        Robolectric.buildActivity(ContentLoaderActivity.class, loader).setup();
        // The loader sets this flag once it has finished, so waiting for it means every module's
        // rows are stored.
        waitFor(() -> prefs().getBoolean("KEY_CONTENT_LOADED", false));
    }

    /**
     * A profile login as UserLogin does it: registerNewUser, then getToken; the user id, e-mail,
     * code and token land in the prefs (token also as "token", which API sends).
     */
    public static void loginUser(String email, String code) {
        Context context = RuntimeEnvironment.getApplication();
        // The one-element array lets the lambdas write the reply. It is reset to null between the
        // two calls, otherwise the second wait would return at once on the first reply.
        final String[] reply = new String[1];
        OnDataReceivedListener<String> onReceive = data -> reply[0] = data;
        // A failure callback throws AssertionError from inside the callback, with the server's
        // error in its message.
        OnDataFailureListener onFail = error -> fail("login failed: " + error);
        try {
            new Model(context).registerNewUser(email, code, onReceive, onFail);
            waitFor(() -> reply[0] != null);
            // The user id from the registration reply is stored along with the email and code
            // before the token is requested.
            prefs().edit().putString(User.PROFILE_ID, new JSONObject(reply[0]).getString("id_user"))
                    .putString(User.PROFILE_EMAIL, email).putString(User.PROFILE_ACTIVATIONCODE, code).commit();
            reply[0] = null;
            new Model(context).getToken(email, code, onReceive, onFail);
            waitFor(() -> reply[0] != null);
            String token = new JSONObject(reply[0]).getString("token");
            // The token is written under PROFILE_TOKEN and also under the plain "token" key.
            prefs().edit().putString(User.PROFILE_TOKEN, token).putString("token", token).commit();
        } catch (org.json.JSONException e) {
            // A reply without "id_user" or "token", or one that is not JSON, ends the test here as
            // an assertion failure.
            throw new AssertionError(e);
        }
    }

    /** Loads the open conference and starts MainActivity on it. */
    public static MainActivity startOpenConference() {
        loadConference("OPEN2026", null, null);
        // MainActivity reads the prefs and tables that loadConference just filled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 ms of looper time lets delayed posts queued during setup run before the caller
        // inspects the screen.
        idle(100);
        return main;
    }

    /** Starts MainActivity and taps the drawer item with that title. */
    public static MainActivity openDrawerItem(int title) {
        // The activity shows whatever conference is already loaded, so the caller must have run
        // loadConference first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(main, title);
        return main;
    }

    /** Taps the drawer item with that title, as a user does, and lets its screen start. */
    public static void openDrawerItem(MainActivity main, int title) {
        tapDrawerItem(main, title);
        // 200 ms of looper time covers the 100 ms delay before the tapped item's screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the drawer item with that title; its screen opens 100 ms later, when the looper runs. */
    public static void tapDrawerItem(MainActivity main, int title) {
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Titles are compared with the app's resource string, so the lookup follows the
            // current locale; the first match wins.
            if (((DrawerItem) drawer.getAdapter().getItem(i)).getTitle().equals(main.getString(title))) {
                // The row view is taken by child index equal to the adapter position, which holds
                // only while the list's first item is its first visible child.
                drawer.performItemClick(drawer.getChildAt(i), i, i);
                return;
            }
        }
        fail("no drawer item " + main.getString(title));
    }

    /** The scheduled alarm that fires that receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // An alarm is matched by the component of the intent saved in its PendingIntent; the
            // first match in the scheduled order is returned.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    public static void idle(long millis) {
        // idleFor advances the looper clock by that many milliseconds and runs every task that
        // becomes due, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
