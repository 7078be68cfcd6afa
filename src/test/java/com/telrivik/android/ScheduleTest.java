/*
 * Checks the schedule, track filter, event and speaker details, favourites, polls and feedback
 * under Robolectric, on the conference that TestSupport.startOpenConference loads into a fresh
 * MainActivity. List rows are read by binding adapter views with row(), where position 0 is the
 * header, and day pages are found through the tag FragmentPagerAdapter gives them. Database state
 * is read or changed directly through the content resolver with TelrivikContract URIs; cases that
 * change it then build a new activity so the change is loaded. Late replies are tested by closing
 * a dialog with closeDialogNow before its reply and then running settle, and waitForToast resets
 * the toasts so the same message can be awaited twice.
 */
package com.telrivik.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.events.list.TrackActivity;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cases for the schedule, track filter, event details, favourites, vote, feedback and speakers run
 * from MainActivity after a real login and content load of the open conference, then the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * The activity whose content fragment and action bar the cases drive.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        // Each case starts from its own MainActivity with the conference content already loaded.
        mMain = TestSupport.startOpenConference();
    }

    @Test
    public void scheduleShowsOnePagePerDayWithEventsInTimeOrder() {
        ViewPager pager = (ViewPager) mMain.findViewById(R.id.eventListPager);
        // One page per event day, with a line break between weekday and date in each title.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Wednesday, \n16 Dec 2026", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Thursday, \n17 Dec 2026", pager.getAdapter().getPageTitle(1).toString());

        ListView day1 = dayList(content(), 0);
        // One is subtracted for the header at adapter position 0; the first day has five events.
        assertEquals(5, day1.getAdapter().getCount() - 1);
        assertEquals("Registration and coffee", text(row(day1, 0), R.id.eventName));
        // The first event has no track, so its track label is hidden.
        assertEquals(View.GONE, row(day1, 0).findViewById(R.id.trackContainer).getVisibility());
        View keynote = row(day1, 1);
        assertEquals("Opening keynote: apps that last", text(keynote, R.id.eventName));
        assertEquals("9:00", text(keynote, R.id.eventStart));
        assertEquals("10:00", text(keynote, R.id.eventEnd));
        assertEquals("at Hall A/North Building", text(keynote, R.id.eventPlace));
        // The speakers field starts with a line break before the name.
        assertEquals("\nMira Tenholt", text(keynote, R.id.speakers));
        assertEquals("Mobile", text(keynote, R.id.trackName));
        assertEquals(View.VISIBLE, keynote.findViewById(R.id.trackContainer).getVisibility());
        assertEquals("Panel: growing a team", text(row(day1, 4), R.id.eventName));
        // The third event row of the second day's page.
        assertEquals("Closing words", text(row(dayList(content(), 1), 2), R.id.eventName));
    }

    @Test
    public void trackLabelAndDropdownOpenTheTrackInItsColour() {
        // Tapping the track label opens TrackActivity with the track id as a long extra.
        row(dayList(content(), 0), 1).findViewById(R.id.trackContainer).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra(TrackActivity.KEY_ID_TRACK, 0));

        // With this data, navigation position 2 opens track id 2, which the dropdown intent below
        // carries.
        mMain.getSupportActionBar().setSelectedNavigationItem(2);
        TestSupport.idle(100);
        Intent dropdown = shadowOf(mMain).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), dropdown.getComponent().getClassName());
        assertEquals(2L, dropdown.getLongExtra(TrackActivity.KEY_ID_TRACK, 0));

        // Built from the label's intent, so it shows track 1.
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        TestSupport.idle(100);
        assertEquals("Mobile", track.getSupportActionBar().getTitle().toString());
        // The content background must be a ColorDrawable holding this exact ARGB value, the
        // track's colour.
        assertEquals(0xFF336699, ((android.graphics.drawable.ColorDrawable) track.findViewById(R.id.trackContentContainer).getBackground()).getColor());
        Fragment pager = track.getSupportFragmentManager().findFragmentById(R.id.trackContentContainer);
        ListView day1 = dayList(pager, 0);
        // Track 1 has two events on the first day.
        assertEquals(2, day1.getAdapter().getCount() - 1);
        assertEquals("Opening keynote: apps that last", text(row(day1, 0), R.id.eventName));
        assertEquals("Offline-first data sync", text(row(day1, 1), R.id.eventName));
        // Rows of a single track carry no track label.
        assertEquals(View.GONE, row(day1, 0).findViewById(R.id.trackContainer).getVisibility());
    }

    @Test
    public void eventDetailsShowTheEventItsSpeakersAndAddToCalendar() {
        ListView day1 = dayList(content(), 0);
        // List position 2 is the keynote, because the header sits at 0 and row() adds one.
        day1.performItemClick(row(day1, 1), 2, 0);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        // The event id travels as a String extra, while speaker and track ids travel as longs.
        assertEquals("101", intent.getStringExtra("KEY_ID_EVENT"));

        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        assertEquals("Opening keynote: apps that last", text(details, R.id.eventName));
        assertEquals("Wednesday, 16 Dec 2026", text(details, R.id.eventDay));
        assertEquals("9:00 - 10:00", text(details, R.id.eventTime));
        assertEquals("at Hall A/North Building", text(details, R.id.eventPlace));
        assertEquals("Mobile", text(details, R.id.trackName));
        assertEquals("Why some apps stay useful for years, and how to build one.", text(details, R.id.eventDescription));
        assertEquals(View.VISIBLE, details.findViewById(R.id.vote).getVisibility());

        ListView speakers = (ListView) details.findViewById(R.id.eventSpeakersList);
        // Position 1 because the speakers list of the details screen also starts with a header.
        View speaker = speakers.getAdapter().getView(1, null, speakers);
        assertEquals("Mira Tenholt", text(speaker, R.id.speakerName));
        speakers.performItemClick(speaker, 1, 0);
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(SpeakerDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1L, open.getLongExtra("KEY_ID_SPEAKER", 0));

        details.findViewById(R.id.addToCalendar).performClick();
        Intent calendar = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Opening keynote: apps that last", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // Both sides go through Utils.getTimeStamp, so the check holds in any time zone.
        assertEquals(Utils.getTimeStamp("2026-12-16 09:00:00"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Utils.getTimeStamp("2026-12-16 10:00:00"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void starsToggleFavouritesAndFavoritesListsThem() {
        ListView schedule = dayList(content(), 0);
        // getChildAt uses the row laid out on screen, not a detached bound view, so the star
        // change can be seen on that same row; child 2 is the keynote after the header and one
        // row.
        schedule.getChildAt(2).findViewById(R.id.addToFavs).performClick();
        // Gives the toggle a second to be written before the database is read.
        TestSupport.idle(1000);
        assertEquals("1", favourite("101"));
        // The row shows its new star.
        TestSupport.waitFor(() -> R.drawable.ic_fav_added == shadowOf(((ImageView) schedule.getChildAt(2)
                .findViewById(R.id.addToFavs)).getDrawable()).getCreatedFromResId());

        Intent intent = new Intent(mMain, EventDetailsActivity.class).putExtra("KEY_ID_EVENT", "105");
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.addToFavs).performClick();
        assertEquals("1", favourite("105"));
        details.findViewById(R.id.addToFavs).performClick();
        // Each tap flips the flag; the third tap below leaves event 105 a favourite for the
        // favourites list.
        assertEquals("0", favourite("105"));
        details.findViewById(R.id.addToFavs).performClick();
        ContentValues favourite = new ContentValues();
        favourite.put("is_favorite", 1);
        // Speaker 2 is marked a favourite directly in the database, so the speakers tab has one
        // entry.
        RuntimeEnvironment.getApplication().getContentResolver().update(TelrivikContract.SpeakersEntry.CONTENT_URI, favourite, "id_speaker LIKE ?", new String[]{"2"});

        TestSupport.openDrawerItem(mMain, R.string.c_favorites);
        // The favourites screen holds its own fragment in favsContainer, inside the content
        // fragment's child manager.
        final Fragment favourites = content().getChildFragmentManager().findFragmentById(R.id.favsContainer);
        final ViewPager pager = (ViewPager) favourites.getView().findViewById(R.id.eventListPager);
        // Two pages: the keynote gives the first day and event 105 the second.
        assertEquals(2, pager.getAdapter().getCount());
        ListView day1 = dayList(favourites, 0);
        assertEquals(1, day1.getAdapter().getCount() - 1);
        assertEquals("Opening keynote: apps that last", text(row(day1, 0), R.id.eventName));
        // Unstarred here, its day goes and the other day's page shows that day's event.
        row(day1, 0).findViewById(R.id.addToFavs).performClick();
        // Unstarring the only first-day favourite removes that page, and the remaining page lists
        // header plus one event, hence 2.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 1 && dayList(favourites, 0).getAdapter().getCount() == 2);
        assertEquals("Testing on real devices", text(row(dayList(favourites, 0), 0), R.id.eventName));

        // Navigation position 1 switches the favourites screen to its speakers list, which has no
        // header row.
        mMain.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.idle(100);
        Fragment people = content().getChildFragmentManager().findFragmentById(R.id.favsContainer);
        ListView speakers = (ListView) people.getView().findViewById(R.id.speakersList);
        assertEquals(1, speakers.getAdapter().getCount());
        assertEquals("Oskar Brandel", text(speakers.getAdapter().getView(0, null, speakers), R.id.speakerName));
    }

    @Test
    public void loggedInVotesAreSentAndKept() {
        // Votes are accepted only from a logged-in user; the refusal case below is logged out.
        TestSupport.loginUser("max@example.org", "2222");
        ListView day1 = dayList(content(), 0);
        row(day1, 1).findViewById(R.id.vote).performClick();
        // Waits until three radio answers are built and the buttons shown, so the question has
        // loaded.
        Dialog poll = pollDialog(3);
        assertEquals("How did you like the keynote?", text(poll, R.id.pollQuestion));
        // The answer view with id 11 is chosen; the reopened dialog below must show it checked.
        poll.findViewById(11).performClick();
        // buttonRemind is the send button of the poll dialog too.
        poll.findViewById(R.id.buttonRemind).performClick();
        waitForToast(R.string.toast_vote_complete);

        row(day1, 1).findViewById(R.id.vote).performClick();
        assertTrue(((RadioButton) pollDialog(3).findViewById(11)).isChecked());

        Intent intent = new Intent(mMain, EventDetailsActivity.class).putExtra("KEY_ID_EVENT", "103");
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.vote).performClick();
        // Zero radio answers marks a text poll, answered in the edit field.
        Dialog text = pollDialog(0);
        ((EditText) text.findViewById(R.id.edit)).setText("More on testing");
        text.findViewById(R.id.buttonRemind).performClick();
        waitForToast(R.string.toast_vote_complete);
        details.findViewById(R.id.vote).performClick();
        Dialog again = pollDialog(0);
        // The stored answer is filled back into the field when the dialog reopens.
        assertEquals("More on testing", ((EditText) again.findViewById(R.id.edit)).getText().toString());
        // Closed before the reply to its vote arrives, the dialog lets the reply go.
        again.findViewById(R.id.buttonRemind).performClick();
        closeDialogNow(details);
        // Reaching the end of settle shows the reply that came after dismissal was dropped without
        // failing.
        settle();
    }

    @Test
    public void feedbackReachesTheServerAndEmptyFeedbackIsRefused() {
        TestSupport.openDrawerItem(mMain, R.string.c_feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedbackInputET)).setText("Great schedule app");
        // The first send runs to its reply and success toast.
        dialog.findViewById(R.id.feedbackSendB).performClick();
        // The server replies true only once it has stored the message.
        waitForToast(R.string.toast_feedback_ok);
        // Closed before the reply arrives, the dialog lets the reply go.
        TestSupport.openDrawerItem(mMain, R.string.c_feedback);
        Dialog closed = ShadowDialog.getLatestDialog();
        ((EditText) closed.findViewById(R.id.feedbackInputET)).setText("Sent, then closed");
        closed.findViewById(R.id.feedbackSendB).performClick();
        closeDialogNow(mMain);
        settle();

        TestSupport.openDrawerItem(mMain, R.string.c_feedback);
        // Sending with the input left empty is refused with the error toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.feedbackSendB).performClick();
        waitForToast(R.string.error_toast_feedback);
    }

    @Test
    public void speakersListAndDetailsWithSessions() {
        TestSupport.openDrawerItem(mMain, R.string.c_speakers);
        ListView list = (ListView) content().getView().findViewById(R.id.speakersList);
        // Four speakers and no header: position 0 is the first speaker.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Mira Tenholt", text(first, R.id.speakerName));
        assertEquals("Brightpath Labs, Lead developer", text(first, R.id.speakerJob));
        list.performItemClick(first, 0, 0);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(1L, intent.getLongExtra("KEY_ID_SPEAKER", 0));

        SpeakerDetailsActivity details = Robolectric.buildActivity(SpeakerDetailsActivity.class, intent).setup().get();
        assertEquals("Mira Tenholt", text(details, R.id.speakerName));
        assertEquals("Brightpath Labs, Lead developer", text(details, R.id.speakerJob));
        assertEquals("Norland", text(details, R.id.speakerCountry));
        assertEquals("Builds apps for field workers.", text(details, R.id.speakerDescription));
        assertEquals("M", text(details, R.id.speakerLetter));
        final ImageView photo = (ImageView) details.findViewById(R.id.speakerAvatar);
        // The avatar loads asynchronously, so its drawable is awaited.
        TestSupport.waitFor(() -> photo.getDrawable() != null);

        android.view.ViewGroup sessions = (android.view.ViewGroup) details.findViewById(R.id.speakerSessions);
        // Child 0 is not a session; the two sessions follow at 1 and 2.
        assertEquals(3, sessions.getChildCount());
        assertTrue(((TextView) sessions.getChildAt(1)).getText().toString().startsWith("Opening keynote: apps that last\n"));
        assertTrue(((TextView) sessions.getChildAt(2)).getText().toString().startsWith("Panel: growing a team\n"));
        sessions.getChildAt(2).performClick();
        // Tapping a session opens its event, with the id as a String extra.
        assertEquals("104", shadowOf(details).getNextStartedActivity().getStringExtra("KEY_ID_EVENT"));
    }

    // Rules the cases above rest on.

    @Test
    public void dayPagesComeFromEventDaysAndTodayIsShownWhileTheConferenceRuns() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = ShadowSystem.currentTimeMillis();
        // Start is 36 hours before now and end 24 hours after, so now falls 1.5 days in: the
        // second day, page index 1.
        TestSupport.prefs().edit()
                .putString("KEY_CONFERENCE_START_DATE", format.format(new Date(now - 36 * 3600 * 1000L)))
                .putString("KEY_CONFERENCE_END_DATE", format.format(new Date(now + 24 * 3600 * 1000L))).commit();
        // A new activity reads the changed dates when it builds the pager.
        ViewPager pager = (ViewPager) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.eventListPager);
        // 36 hours after the start is the second conference day.
        assertEquals(1, pager.getCurrentItem());

        // Only the days that have events give pages.
        RuntimeEnvironment.getApplication().getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, "start_date LIKE ?", new String[]{"2026-12-16"});
        pager = (ViewPager) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.eventListPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Thursday, \n17 Dec 2026", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void voteIsRefusedWhenNotLoggedInAndTheListHeaderIsNoRow() {
        ListView day1 = dayList(content(), 0);
        row(day1, 1).findViewById(R.id.vote).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Logged out, the vote tap shows an alert with the not-logged message instead of a poll.
        assertEquals(mMain.getString(R.string.c_vote_not_logged_alert), shadowOf(alert).getMessage().toString());
        // Events without a poll keep the vote area hidden.
        assertEquals(View.INVISIBLE, row(day1, 0).findViewById(R.id.vote).getVisibility());
        // The header position is disabled, so it cannot be clicked as an event.
        assertFalse(day1.getAdapter().isEnabled(0));
    }

    @Test
    public void aPollThatFailsToLoadClosesWithTheErrorToast() {
        TestSupport.loginUser("max@example.org", "2222");
        // The server has no poll for event 100 (say, removed since the load) and replies "Not found".
        ContentValues poll = new ContentValues();
        // has_polls is set to the string "true" so event 100 shows a vote button and requests a
        // poll.
        poll.put("has_polls", "true");
        RuntimeEnvironment.getApplication().getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, poll, "id_event LIKE ?", new String[]{"100"});
        Intent intent = new Intent(mMain, EventDetailsActivity.class).putExtra("KEY_ID_EVENT", "100");
        Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get().findViewById(R.id.vote).performClick();
        // Runs pending tasks so that the poll dialog is shown before it is fetched.
        TestSupport.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitForToast(R.string.error_toast_vote);
        // After the failed load the dialog has closed itself.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTrackGoneAfterASyncOpensAsAnEmptyDay() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Both the track and its events are removed, as a sync might leave them.
        resolver.delete(TelrivikContract.TracksEntry.CONTENT_URI, "id_track LIKE ?", new String[]{"2"});
        resolver.delete(TelrivikContract.EventsEntry.CONTENT_URI, "id_track LIKE ?", new String[]{"2"});
        Intent intent = new Intent(mMain, TrackActivity.class).putExtra(TrackActivity.KEY_ID_TRACK, 2L);
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        TestSupport.idle(100);
        Fragment pager = track.getSupportFragmentManager().findFragmentById(R.id.trackContentContainer);
        // The first page holds only the header, with no event rows.
        assertEquals(0, dayList(pager, 0).getAdapter().getCount() - 1);
    }

    private Fragment content() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private static ListView dayList(Fragment pagerFragment, int page) {
        ViewPager pager = (ViewPager) pagerFragment.getView().findViewById(R.id.eventListPager);
        // FragmentPagerAdapter tags each page fragment with the pager's id and the item id, so the
        // page is found by that tag in the child fragment manager; only pages the pager has
        // created can be found, otherwise day is null.
        long id = ((FragmentPagerAdapter) pager.getAdapter()).getItemId(page);
        Fragment day = pagerFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.eventListPager + ":" + id);
        return (ListView) day.getView().findViewById(R.id.eventsList);
    }

    /** Binds event row i of a day list (position 0 is the header). */
    private static View row(ListView list, int i) {
        // getView with a null convert view binds a fresh detached row on each call, so clicks go
        // to its listeners but nothing on screen changes.
        return list.getAdapter().getView(i + 1, null, list);
    }

    /**
     * Three overloads because View, Activity and Dialog each have findViewById without a common
     * type declaring it.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


    /** The poll dialog once its question has loaded; radio polls have their answers. */
    private static Dialog pollDialog(final int answers) {
        // Idling with no delay lets the dialog show, so it is the latest one.
        TestSupport.idle(0);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> ((RadioGroup) dialog.findViewById(R.id.radioAnswers)).getChildCount() == answers
                && dialog.findViewById(R.id.buttonContainer).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** Closes the dialog fragment (tag "") at once, as its Cancel does, before a reply is run. */
    private static void closeDialogNow(FragmentActivity activity) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).dismiss();
        // Runs the dismissal at once, so the dialog is gone before its reply can run.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Runs the main looper for two seconds, so that a reply still on its way arrives. */
    private static void settle() {
        // The deadline is fixed once, before waiting starts.
        final long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void waitForToast(final int text) {
        // Only the latest toast counts, and the reset stops a later wait from matching this one
        // again, as when the same vote toast is awaited twice.
        TestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static String favourite(String idEvent) {
        // Selects the event by id and reads is_favorite as a string, "1" or "0".
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TelrivikContract.EventsEntry.CONTENT_URI, null, "id_event LIKE ?", new String[]{idEvent}, null);
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex("is_favorite"));
        c.close();
        return value;
    }
}
