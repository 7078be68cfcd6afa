/*
 * Robolectric tests that drive MainActivity and the community, messages and alerts screens against
 * the conference loaded in setUp. They assert on views, started intents, alarms, notifications and
 * server replies. TestSupport helpers open drawer items and log users in, and asynchronous work is
 * awaited with TestSupport.waitFor on a condition. The private helpers at the end read state from
 * the fragment in contentContainer: its list, a row found by a cursor column value, a drawer badge
 * or a notification text. Tests that need a clean slate register fresh users with e-mails made
 * unique by nanoTime.
 */
package com.telrivik.android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.alerts.AlertReceiver;
import com.telrivik.android.app.alerts.details.AlertDetailsActivity;
import com.telrivik.android.app.community.CommunityDetailsActivity;
import com.telrivik.android.app.community.CommunityLoginFragment;
import com.telrivik.android.app.messages.AlarmReceiver;
import com.telrivik.android.app.messages.MessageLoginFragment;
import com.telrivik.android.app.messages.Model;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.app.messages.conversations.ChooseContactActivity;
import com.telrivik.android.app.messages.conversations.MessagesThreadListFragment;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Community, messages and alerts from MainActivity after a real login and content
 * load of the open conference, then the rules they rest on: messages need a user, the polled
 * unread counts reach the badge or a notification, a news refresh drops removed news.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * The Robolectric application context, used for the content resolver, the system services and
     * the Models.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Screens left started by earlier tests must not count as running here.
        MainActivity.sIsActivityRunning = false;
        MessagesThreadActivity.sIsActivityRunning = false;
        // Every test starts with the OPEN2026 conference loaded; tests that need a user log in
        // themselves.
        TestSupport.loadConference("OPEN2026", null, null);
    }

    /** Community: the login form, then the attendees from the server; a tap shows the person. */
    @Test
    public void communityLogsInListsAttendeesAndShowsOne() {
        // The Community login form uses the same emailAddress, password and loginLinkedBtn ids as
        // the UserLogin form.
        MainActivity main = TestSupport.openDrawerItem(R.string.c_community);
        View form = content(main).getView();
        ((EditText) form.findViewById(R.id.emailAddress)).setText("max@example.org");
        ((EditText) form.findViewById(R.id.password)).setText("2222");
        form.findViewById(R.id.loginLinkedBtn).performClick();
        // The wait ends only when the content is still the CommunityLoginFragment and its list
        // already holds Lena's row.
        TestSupport.waitFor(() -> content(main) instanceof CommunityLoginFragment
                && position(list(main, R.id.list), "firstname", "Lena") >= 0);
        // The login has scheduled the AlarmReceiver poll.
        assertNotNull(TestSupport.alarm(AlarmReceiver.class));

        ListView list = list(main, R.id.list);
        // Max, the logged-in user, is absent from his own attendee list.
        assertEquals(-1, position(list, "firstname", "Max"));
        int lena = position(list, "firstname", "Lena");
        // Calling getView on the adapter builds a detached row, which is enough to read its texts
        // and to pass to performItemClick.
        View row = list.getAdapter().getView(lena, null, list);
        assertEquals("Lena Ostrova", text(row, R.id.speakerName));
        assertEquals("Engineer at Northwind Cloud", text(row, R.id.speakerJob));
        list.performItemClick(row, lena, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The user id travels as a string extra, "102" for Lena.
        assertEquals("102", intent.getStringExtra("KEY_USER_ID"));

        // Robolectric records started activities without launching them, so the details screen is
        // built here from the captured intent.
        CommunityDetailsActivity details = Robolectric.buildActivity(CommunityDetailsActivity.class, intent).setup().get();
        assertEquals("Lena Ostrova", text(details.findViewById(android.R.id.content), R.id.userName));
        assertEquals("Southvale", text(details.findViewById(android.R.id.content), R.id.userCountry));
        assertEquals("+00 555 0133", text(details.findViewById(android.R.id.content), R.id.userPhone));
        // An empty experience field is hidden rather than shown blank.
        assertEquals(View.GONE, details.findViewById(R.id.userExperience).getVisibility());
    }

    /** Messages: the conversations from the server; one opens by day, and a sent message reaches the other side. */
    @Test
    public void conversationOpensByDayAndSendsAMessage() {
        // Logs Max in directly, without going through the form.
        TestSupport.loginUser("max@example.org", "2222");
        MainActivity main = TestSupport.openDrawerItem(R.string.c_messages);
        // The wait is for the row of partner 103; Lena's row 102 is then looked up in the same
        // list.
        TestSupport.waitFor(() -> content(main) instanceof MessagesThreadListFragment
                && position(list(main, R.id.listView), "id_partner", "103") >= 0);
        ListView threads = list(main, R.id.listView);
        int lena = position(threads, "id_partner", "102");
        View row = threads.getAdapter().getView(lena, null, threads);
        assertTrue(text(row, R.id.contactName).startsWith("Lena Ostrova"));
        threads.performItemClick(row, lena, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Here the partner id is a long extra, unlike the string extras used by the community and
        // event screens.
        assertEquals(102L, intent.getLongExtra("KEY_ID_PARTNER", 0));

        ActivityController<MessagesThreadActivity> opened = openThread(intent);
        MessagesThreadActivity thread = opened.get();
        assertEquals("Lena Ostrova", thread.getSupportActionBar().getTitle().toString());
        ExpandableListView days = (ExpandableListView) thread.findViewById(R.id.threadELV);
        TestSupport.waitFor(() -> messages(days).contains("I saved you a seat in the third row."));
        // Index 0 is the first child of the first day group.
        assertEquals("Hi Max, are you going to the keynote?", messages(days).get(0));
        View day = days.getExpandableListAdapter().getGroupView(0, true, null, days);
        // Group 0 is the first day, and its header text ends with the date in day-month form.
        assertTrue(text(day, R.id.date).endsWith("14 December"));

        // nanoTime makes the text unique, so a match cannot come from a message an earlier run
        // left on the server.
        String note = "Lunch at noon? " + System.nanoTime();
        ((EditText) thread.findViewById(R.id.messageET)).setText(note);
        thread.findViewById(R.id.sendBtn).performClick();
        TestSupport.waitFor(() -> messages(days).contains(note));
        // Sending clears the input field.
        assertEquals("", text(thread.findViewById(android.R.id.content), R.id.messageET));

        // Logging in as Lena switches the token, so serverMessages reads the conversation from her
        // side, with Max as partner 101.
        TestSupport.loginUser("lena@example.org", "3333");
        assertTrue(serverMessages(101).contains(note));
        // The activity is torn down explicitly so it does not stay running into later tests.
        opened.pause().stop().destroy();
    }

    /** Messages: "new" picks a contact for a new conversation; deleting it asks first and refreshes the list. */
    @Test
    public void newConversationWithAContactThenDeleteIt() {
        // A fresh user has no conversations, so the list later holds only the new one.
        newUser();
        MainActivity main = TestSupport.openDrawerItem(R.string.c_messages);
        TestSupport.waitFor(() -> content(main) instanceof MessagesThreadListFragment);
        content(main).getView().findViewById(R.id.addNew).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());

        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
        ListView contacts = (ListView) chooser.findViewById(R.id.list);
        TestSupport.waitFor(() -> position(contacts, "firstname", "Mira") >= 0);
        int mira = position(contacts, "firstname", "Mira");
        contacts.performItemClick(contacts.getAdapter().getView(mira, null, contacts), mira, 0);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(104L, open.getLongExtra("KEY_ID_PARTNER", 0));
        // Choosing a contact starts the conversation and finishes the chooser.
        assertTrue(chooser.isFinishing());

        ActivityController<MessagesThreadActivity> opened = openThread(open);
        MessagesThreadActivity thread = opened.get();
        assertEquals("Mira Tenholt", thread.getSupportActionBar().getTitle().toString());
        ((EditText) thread.findViewById(R.id.messageET)).setText("Hello Mira");
        thread.findViewById(R.id.sendBtn).performClick();
        TestSupport.waitFor(() -> messages((ExpandableListView) thread.findViewById(R.id.threadELV)).contains("Hello Mira"));
        opened.pause().stop().destroy();

        // The Messages item is opened again so the list reloads and includes the new conversation
        // with partner 104.
        TestSupport.openDrawerItem(main, R.string.c_messages);
        TestSupport.waitFor(() -> position(list(main, R.id.listView), "id_partner", "104") >= 0);
        ListView threads = list(main, R.id.listView);
        threads.getAdapter().getView(position(threads, "id_partner", "104"), null, threads).findViewById(R.id.delete).performClick();
        // The delete button asks for confirmation in an AlertDialog; the latest dialog shown is
        // that confirmation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.c_messages_delete_thread), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With its only conversation deleted, the list shows its empty screen.
        TestSupport.waitFor(() -> content(main).getView().findViewById(R.id.emptyScreen).getVisibility() == View.VISIBLE);
        // The conversation is gone on the server too, which returns an empty JSON array.
        assertEquals("[]", serverMessages(104).toString());
    }

    /** Alerts: the news list with unread marks and badge; details mark one read on the server; the poll notifies. */
    @Test
    public void alertsListDetailsMarkReadAndPollNotifies() {
        // A controller is kept so the activity can be paused and stopped later, leaving no screen
        // running when the poll fires.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.openDrawerItem(main, R.string.c_alerts);
        // The conference has three news items, all unread at first, hence the badge "3".
        TestSupport.waitFor(() -> newsCount(main) == 3);
        ListView news = list(main, R.id.messageList);
        View first = news.getAdapter().getView(0, null, news);
        assertEquals("Room change", text(first, R.id.alertTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.alertNotification).getVisibility());
        assertEquals("3", badge(main, R.string.c_alerts));

        // Opening the details marks this item read on the server.
        news.performItemClick(first, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AlertDetailsActivity details = Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
        assertEquals("Room change", text(details.findViewById(android.R.id.content), R.id.alertTitle));
        assertEquals("Serverless in practice moves to Lab 3 in the South Pavilion.",
                text(details.findViewById(android.R.id.content), R.id.alertContent));
        // The adapter is read afresh on every check until the first row's unread mark turns
        // INVISIBLE; the badge then drops from 3 to 2.
        TestSupport.waitFor(() -> list(main, R.id.messageList).getAdapter().getView(0, null, news)
                .findViewById(R.id.alertNotification).getVisibility() == View.INVISIBLE);
        assertEquals("2", badge(main, R.string.c_alerts));

        // With MainActivity paused and stopped, the fired AlertReceiver alarm posts a notification
        // instead of updating a badge.
        controller.pause().stop();
        shadowOf(alarmManager()).fireAlarm(TestSupport.alarm(AlertReceiver.class));
        TestSupport.waitFor(() -> shadowOf(notifications()).getNotification(0) != null);
        // The notification counts the two items that are still unread.
        assertEquals("You have 2 unread alerts", text(shadowOf(notifications()).getNotification(0)));
    }

    /** Without a profile login Messages shows the form and nothing polls for messages. */
    @Test
    public void messagesNeedALoggedInUser() {
        MainActivity main = TestSupport.openDrawerItem(R.string.c_messages);
        assertTrue(content(main) instanceof MessageLoginFragment);
        assertTrue(content(main).getView().findViewById(R.id.loginLinkedBtn).isShown());
        // Without a user, the message poll is not scheduled, while the alert poll is.
        assertNull(TestSupport.alarm(AlarmReceiver.class));
        assertNotNull(TestSupport.alarm(AlertReceiver.class));
    }

    /** The polled count reaches a running MainActivity's badge (news counts leave it); logout stops both polls. */
    @Test
    public void unreadCountReachesTheBadgeAndLogoutStopsPolling() {
        // A fresh user with two unread messages from Lena.
        newUserWithUnread(2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowAlarmManager.ScheduledAlarm poll = TestSupport.alarm(AlarmReceiver.class);
        // The test pins the request code of the poll's PendingIntent.
        assertEquals(666666, shadowOf(poll.operation).getRequestCode());
        shadowOf(alarmManager()).fireAlarm(poll);
        final Intent[] started = new Intent[1];
        // The poll reports to the running MainActivity by starting it with an unread_messages
        // extra, and the loop skips started intents without that extra. The one-element array lets
        // the lambda hand the intent out.
        TestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].hasExtra("unread_messages"));
        Intent intent = started[0];
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("unread_messages", 0));
        // newIntent delivers the captured intent to the running activity, as the system would.
        controller.newIntent(intent);
        assertEquals("2", badge(main, R.string.c_messages));
        // An unread_news extra must leave the messages badge unchanged.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("unread_news", 3));
        assertEquals("2", badge(main, R.string.c_messages));

        // logout cancels both polls.
        main.logout();
        assertNull(TestSupport.alarm(AlarmReceiver.class));
        assertNull(TestSupport.alarm(AlertReceiver.class));
    }

    /** With no screen running the count becomes a notification; its tap opens the conversations. */
    @Test
    public void unreadMessagesNotifyAndTheNotificationOpensMessages() {
        newUserWithUnread(1);
        // The receiver is called directly. With no screen running (setUp clears the flags), it
        // posts a notification.
        new AlarmReceiver().onReceive(mApp, new Intent(mApp, AlarmReceiver.class));
        TestSupport.waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("You have 1 unread messages", text(notification));

        // The notification's PendingIntent carries an intent that makes MainActivity open on the
        // conversation list.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        TestSupport.waitFor(() -> content(main) instanceof MessagesThreadListFragment
                && position(list(main, R.id.listView), "id_partner", "102") >= 0);
    }

    /** Pulling the news list down refreshes it and drops news the server no longer has. */
    @Test
    public void newsRefreshDeletesRemovedNews() throws Exception {
        MainActivity main = TestSupport.openDrawerItem(R.string.c_alerts);
        TestSupport.waitFor(() -> newsCount(main) == 3);
        // A news row the server does not have is inserted locally, and the list picks it up,
        // making four.
        ContentValues stale = new ContentValues();
        stale.put("id_alert", 99);
        stale.put("id_news", "99");
        stale.put("title", "Withdrawn");
        stale.put("is_read", "false");
        mApp.getContentResolver().insert(TelrivikContract.AlertsEntry.CONTENT_URI, stale);
        TestSupport.waitFor(() -> newsCount(main) == 4);

        SwipeRefreshLayout pull = (SwipeRefreshLayout) content(main).getView().findViewById(R.id.ptr_layout);
        // The refresh listener is a private field of SwipeRefreshLayout. It is read by reflection
        // under the name mListener and called directly to simulate the pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh deletes the local row that the server no longer lists, bringing the count
        // back to three.
        TestSupport.waitFor(() -> newsCount(main) == 3);
        // The deletion is confirmed by querying the provider directly, not just the list.
        Cursor c = mApp.getContentResolver().query(TelrivikContract.AlertsEntry.CONTENT_URI, null, "id_news LIKE ?", new String[]{"99"}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** Details of news that is no longer stored open empty. */
    @Test
    public void detailsOfNewsNoLongerStoredOpenEmpty() {
        // No row with id_news 99 exists in this test, so the details have nothing to show and the
        // title stays empty.
        Intent intent = new Intent(mApp, AlertDetailsActivity.class).putExtra("KEY_ID_ALERT", "99");
        AlertDetailsActivity details = Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
        assertEquals("", text(details.findViewById(android.R.id.content), R.id.alertTitle));
    }

    /** Marking read news that the server no longer has tells the caller of the failure. */
    @Test
    public void markingNewsTheServerLacksReportsTheFailure() {
        final Object[] failed = new Object[1];
        // The success callback fails the test, so only the failure callback may fire.
        com.telrivik.android.app.alerts.Model.with(mApp).markAsRead("99", data -> fail(data), error -> failed[0] = error);
        TestSupport.waitFor(() -> failed[0] != null);
    }

    /** A double tap on Alerts: the first list is gone when its news arrive, and drops them. */
    @Test
    public void doubleTapOnAlerts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        doubleTap(main, R.string.c_alerts);
        // The test ends when no Ion request of the activity is pending and the list holds exactly
        // three items.
        TestSupport.waitFor(() -> Ion.getDefault(main).getPendingRequestCount(main) == 0 && newsCount(main) == 3);
    }

    /** A double tap on Messages: the first list is gone when its conversations arrive, and drops them. */
    @Test
    public void doubleTapOnMessages() {
        TestSupport.loginUser("max@example.org", "2222");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        doubleTap(main, R.string.c_messages);
        TestSupport.waitFor(() -> Ion.getDefault(main).getPendingRequestCount(main) == 0
                && position(list(main, R.id.listView), "id_partner", "102") >= 0);
    }

    /** East of UTC a conversation day is still the local day: Summit's two morning messages share one. */
    @Test
    public void conversationDaysAreLocalDays() {
        TimeZone zone = TimeZone.getDefault();
        // In Sydney's zone the local date can differ from the UTC date of the same instant, yet
        // the two messages must land in one group dated 15 December.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            TestSupport.loginUser("max@example.org", "2222");
            ActivityController<MessagesThreadActivity> opened = openThread(new Intent(mApp, MessagesThreadActivity.class)
                    .putExtra("KEY_ID_PARTNER", 103L).putExtra("KEY_CONTACT_NAME", "Summit Team"));
            ExpandableListView days = (ExpandableListView) opened.get().findViewById(R.id.threadELV);
            TestSupport.waitFor(() -> messages(days).size() == 2);
            assertEquals(1, days.getExpandableListAdapter().getGroupCount());
            assertTrue(text(days.getExpandableListAdapter().getGroupView(0, true, null, days), R.id.date).endsWith("15 December"));
            opened.pause().stop().destroy();
        } finally {
            // The default time zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Taps a drawer item twice in quick succession, then lets its screens start. */
    private static void doubleTap(MainActivity main, int title) {
        // The second tap comes before any idling, so the first screen is replaced while its
        // request is still in flight.
        TestSupport.tapDrawerItem(main, title);
        TestSupport.tapDrawerItem(main, title);
        TestSupport.idle(200);
    }

    /** Opens a conversation and lets its first fetch, which replaces the stored messages, land. */
    private static ActivityController<MessagesThreadActivity> openThread(Intent intent) {
        ActivityController<MessagesThreadActivity> opened = Robolectric.buildActivity(MessagesThreadActivity.class, intent).setup();
        // Waiting for zero pending Ion requests of this activity means the fetch has finished, not
        // just started.
        TestSupport.waitFor(() -> Ion.getDefault(opened.get()).getPendingRequestCount(opened.get()) == 0);
        return opened;
    }

    /** A fresh user, logged in, with n unread messages from Lena. */
    private void newUserWithUnread(int n) {
        // Lena sends n messages to the new user's id, each one awaited before the next; then the
        // new user logs back in with code 9999.
        String email = newUser();
        // The new user's id is read from the PROFILE_ID preference that the login stored.
        long id = Long.parseLong(TestSupport.prefs().getString(User.PROFILE_ID, ""));
        TestSupport.loginUser("lena@example.org", "3333");
        for (int i = 0; i < n; i++) {
            final String[] reply = new String[1];
            Model.with(mApp).sendMessage(id, "Note " + i, data -> reply[0] = data, error -> fail("" + error));
            TestSupport.waitFor(() -> reply[0] != null);
        }
        TestSupport.loginUser(email, "9999");
    }

    /** Registers and logs in a fresh user of the open conference; returns the e-mail. */
    private static String newUser() {
        // nanoTime makes each e-mail unique, so every call registers a new user.
        String email = "user" + System.nanoTime() + "@example.org";
        TestSupport.loginUser(email, "9999");
        return email;
    }

    /** The texts of the conversation with a partner, as the current token's user gets them. */
    private List<String> serverMessages(long partner) {
        final String[] reply = new String[1];
        // Fetches up to 100 messages with the partner as a JSON array of objects with a message
        // field. A JSON error becomes an AssertionError.
        Model.with(mApp).getMessages(partner, 100, data -> reply[0] = data, error -> fail("" + error));
        TestSupport.waitFor(() -> reply[0] != null);
        List<String> texts = new ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(reply[0]);
            for (int i = 0; i < array.length(); i++) {
                texts.add(array.getJSONObject(i).getString("message"));
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        return texts;
    }

    /** The shown messages, day by day. */
    private static List<String> messages(ExpandableListView days) {
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                // Each child is a cursor positioned on one message, and the text is read from its
                // message column.
                Cursor child = (Cursor) adapter.getChild(g, i);
                texts.add(child.getString(child.getColumnIndex("message")));
            }
        }
        return texts;
    }

    private static int newsCount(MainActivity main) {
        ListView list = list(main, R.id.messageList);
        // -1 means the list or its adapter does not exist yet, which the waitFor conditions treat
        // as not ready.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The row whose cursor column has the value, or -1. */
    private static int position(ListView list, String column, String value) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // The adapter check lets callers pass a list that is not built yet; each row item is a
        // cursor.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            // Calling equals on value handles a null column value without throwing.
            if (value.equals(row.getString(row.getColumnIndex(column)))) {
                return i;
            }
        }
        return -1;
    }

    private static ListView list(MainActivity main, int id) {
        Fragment content = content(main);
        // Returns null when no fragment or view exists yet, so waits can poll before the screen is
        // built.
        return content == null || content.getView() == null ? null : (ListView) content.getView().findViewById(id);
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }


    /** The badge of a drawer item, or null when hidden. */
    private static String badge(MainActivity main, int title) {
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Drawer items are matched by title text, and the assertion below fails when no item
            // has that title.
            if (((DrawerItem) drawer.getAdapter().getItem(i)).getTitle().equals(main.getString(title))) {
                View badge = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.newMessages);
                // A hidden badge reads as null rather than as its leftover text.
                return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
            }
        }
        throw new AssertionError("no drawer item " + main.getString(title));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Notification notification) {
        // The notification's text is read from its EXTRA_TEXT extra.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
