/*
 * Robolectric tests for the sponsors, documents, gallery, privacy policy and demo detail screens,
 * each driving real activities and services against conference data loaded through TestSupport.
 * Most tests open a drawer item on MainActivity, wait for the list or grid to fill, click an item,
 * then take the captured Intent and build the next activity or service by hand, because
 * Robolectric only records starts and never runs them. The content resolver is shared state: tests
 * insert or delete rows in TelrivikContract tables before opening a screen, which changes what
 * that screen shows or fetches.
 */
package com.telrivik.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android._v2.modules.gallery.fullscreen.FullScreenActivity;
import com.telrivik.android._v2.modules.gallery.gallery.GalleryActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.documents.DownloadIntentService;
import com.telrivik.android.app.policy.PrivacyPolicyActivity;
import com.telrivik.android.app.sponsors.details.SponsorDetailsActivity;
import com.telrivik.android.app.test.TestDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.TextFromFileIntentService;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sponsors, documents, gallery, privacy policy, demo screen and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Application context used for resolver queries, string lookups and the notification service;
     * every test works on this same instance.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sponsorGridOpensSponsorDetails() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_sponsors);
        GridView grid = (GridView) main.findViewById(R.id.sponsorsList);
        // The adapter fills the grid after loading, so reading children before this wait would
        // find none.
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        // The sponsor without a logo shows its name instead.
        View noLogo = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.GONE, noLogo.findViewById(R.id.sponsorLogo).getVisibility());
        assertEquals("Kettle & Code Cafe", text(noLogo, R.id.sponsorName));

        // Clicking child 0 should start SponsorDetailsActivity carrying that sponsor's id as a
        // string extra, checked as "1" below.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("KEY_ID_SPONSOR"));
        SponsorDetailsActivity details = Robolectric.buildActivity(SponsorDetailsActivity.class, intent).setup().get();
        assertEquals("Gold sponsor", text(details.getWindow().getDecorView(), R.id.sponsorTitle));
        assertEquals(View.GONE, details.findViewById(R.id.sponsorFax).getVisibility());
        // Each contact row starts an activity whose data Uri is built from the stored value, such
        // as a tel: Uri from the phone number.
        details.findViewById(R.id.sponsorPhone).performClick();
        assertEquals(Uri.parse("tel:+00 555 0111"), shadowOf(details).getNextStartedActivity().getData());
        details.findViewById(R.id.sponsorWebsite).performClick();
        assertEquals(Uri.parse("http://example.org/northwind"), shadowOf(details).getNextStartedActivity().getData());
    }

    @Test
    public void documentTapDownloadsItAndTheNotificationOpensIt() {
        TestSupport.loadConference("OPEN2026", null, null);
        // The download only proceeds with mounted external storage, so the state is forced before
        // the click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_documents);
        ListView list = (ListView) main.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("pdf", text(list.getChildAt(0), R.id.extension));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records the started service without running it, so the test builds
        // DownloadIntentService from the captured intent and delivers one start command (flags 0,
        // startId 1) itself.
        Robolectric.buildService(DownloadIntentService.class, download).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String done = app.getString(R.string.c_document_download_ok);
        // The work runs off the main thread, so the test polls until notification id 1 carries the
        // success text rather than just until it exists.
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(1) != null
                && done.equals(String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))));

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Conferenceprogram.pdf");
        assertTrue(file.length() > 0);
        // The notification's PendingIntent must wrap a VIEW intent pointing at the saved file in
        // public Downloads.
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
    }

    @Test
    public void documentNameLeavingDownloadsIsRefused() {
        TestSupport.loadConference("OPEN2026", null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues doc = new ContentValues();
        doc.put("id_document", 9);
        // A name with "../" would resolve outside the Downloads folder, so the click must be
        // turned away before any download starts.
        doc.put("name", "../escape.txt");
        doc.put("document_url", "http://127.0.0.1:8742/files/docs/venue-guide.txt");
        app.getContentResolver().insert(TelrivikContract.DocumentsEntry.CONTENT_URI, doc);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_documents);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The two stored documents plus this inserted row give three rows; the new one is at
        // position 2.
        TestSupport.waitFor(() -> list.getChildCount() == 3);

        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(app.getString(R.string.c_document_download_error), ShadowToast.getTextOfLatestToast());
        // A null next service shows that nothing was started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void galleryShowsAlbumsPhotoGridAndFullScreenPager() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_gallery);
        ListView albums = (ListView) main.findViewById(R.id.listView);
        TestSupport.waitFor(() -> albums.getChildCount() == 2);
        assertEquals("Day one", text(albums.getChildAt(0), R.id.albumName));

        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // The album click's Intent is replayed into GalleryActivity, which loads that album's
        // photos into the grid.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        TestSupport.waitFor(() -> grid.getChildCount() == 3);

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        ActivityController<FullScreenActivity> opened = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
        FullScreenActivity full = opened.get();
        ViewPager pager = (ViewPager) full.findViewById(R.id.viewPager);
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        // Position 1 was clicked, so the pager opens on item 1 and the title shows 1-based "2 of
        // 3" through fullscreen_count.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(full.getString(R.string.fullscreen_count, 2, 3), full.getSupportActionBar().getTitle());
        // Its loader would else reload into the next test's data.
        opened.pause().stop().destroy();
    }

    @Test
    public void albumSyncKeepsOtherAlbumsPhotosAndDropsStaleOnes() {
        TestSupport.loadConference("OPEN2026", null, null);
        // Clearing all photos first leaves the stale album 1 row as the only stored photo before
        // the sync.
        app.getContentResolver().delete(TelrivikContract.PhotosEntry.CONTENT_URI, null, null);
        ContentValues stale = new ContentValues();
        stale.put("id_album", 1);
        stale.put("image_url", "http://127.0.0.1:8742/files/gallery/gone.jpg");
        app.getContentResolver().insert(TelrivikContract.PhotosEntry.CONTENT_URI, stale);

        TestSupport.openDrawerItem(R.string.c_gallery);
        // Album 2 reaching two rows shows the sync has run; album 1 then holding exactly three
        // rows means the stale row was not kept beside the fetched ones.
        TestSupport.waitFor(() -> photos(2) == 2);
        assertEquals(3, photos(1));
    }

    @Test
    public void leavingGalleryOrSponsorsBeforeTheirRepliesIsQuiet() {
        TestSupport.loadConference("OPEN2026", null, null);
        ActivityController<MainActivity> gallery = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> sponsors = Robolectric.buildActivity(MainActivity.class).setup();
        // With no sponsors stored, the sponsors screen fetches them.
        app.getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
        TestSupport.openDrawerItem(gallery.get(), R.string.c_gallery);
        gallery.pause().stop().destroy();
        TestSupport.openDrawerItem(sponsors.get(), R.string.c_sponsors);
        sponsors.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        // The wait only burns time so pending callbacks get the chance to run on the main looper.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    @Config(shadows = MediaTest.SponsorReplies.class, instrumentedPackages = "com.telrivik.android.app.sponsors")
    public void sponsorsStoredBeforeAFaultyOneAreShown() {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
        TestSupport.openDrawerItem(main, R.string.c_sponsors);
        // Whichever reply the shadow gives, the grid must hold just the first sponsor, so an entry
        // without id_sponsor never adds a second cell.
        assertEquals(1, ((GridView) main.findViewById(R.id.sponsorsList)).getCount());
    }

    /** The sponsors reply: after the content is loaded, a second sponsor without its id_sponsor follows. */
    @Implements(com.telrivik.android.app.sponsors.Model.class)
    public static class SponsorReplies {
        /**
         * Replaces Model.getSponsors and answers synchronously, so the sponsors screen has its
         * data as soon as the drawer item opens. When KEY_CONTENT_LOADED is true, the JSON array
         * gets a second element with only a title; otherwise it holds the first sponsor alone.
         */
        @Implementation
        protected void getSponsors(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
            String first = "{\"id_sponsor\": 1, \"title\": \"Gold sponsor\", \"image_original_size\": {\"width\": 0, \"height\": 0}}";
            boolean loaded = TestSupport.prefs().getBoolean("KEY_CONTENT_LOADED", false);
            onReceive.onDataReceived("[" + first + (loaded ? ", {\"title\": \"Silver sponsor\"}]" : "]"));
        }
    }

    @Test
    public void registrationLinkShowsPrivacyPolicyWithStylesheet() throws Exception {
        TestSupport.loadConference("OPEN2026", null, null);
        MainActivity main = TestSupport.openDrawerItem(R.string.c_profile);
        main.findViewById(R.id.register).performClick();
        // Idling the main looper lets the register click finish showing its screen, so the
        // privacyPolicy view exists for the next click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.privacyPolicy).performClick();

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The activity asks TextFromFileIntentService for the policy text; running it here
        // delivers the HTML the WebView then loads.
        Robolectric.buildService(TextFromFileIntentService.class, read).create().startCommand(0, 1);
        ShadowWebView web = shadowOf((WebView) policy.findViewById(R.id.privacyPolicy));
        TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        // The asset base URL lets the relative href="style.css" in the loaded HTML resolve to the
        // bundled stylesheet.
        assertEquals("file:///android_asset/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Privacy policy</h1>"));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("href=\"style.css\""));
        // Opening the asset throws if style.css is missing, so this line checks the stylesheet the
        // link needs is really packaged.
        policy.getAssets().open("style.css").close();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void demoDetailsHeaderMovesWithTheList() {
        TestDetailsActivity demo = Robolectric.buildActivity(TestDetailsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) demo.findViewById(R.id.eventSpeakersLV);
        // The count must cover every row before scrolling, since scrollListBy(300) needs enough
        // content to move the full distance.
        assertEquals(101, list.getCount());

        list.scrollListBy(300);
        assertEquals(-300f, demo.findViewById(R.id.eventDetailsContainer).getTranslationY(), 1f);
        // The header container follows the scroll one to one (-300), while the photo moves a
        // quarter as far: 300 × 0.25 = 75, hence -75, both within 1 pixel.
        assertEquals(-75f, demo.findViewById(R.id.speakerPhoto).getTranslationY(), 1f);
    }

    /**
     * Reads a TextView's text by id inside a row or window; a view of another type with that id
     * would throw ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Counts photo rows for one album straight from the provider, bypassing any screen, and closes
     * the cursor so repeated polling in waitFor leaks none.
     */
    private int photos(long idAlbum) {
        Cursor c = app.getContentResolver().query(TelrivikContract.PhotosEntry.CONTENT_URI, null,
                "id_album = ?", new String[]{String.valueOf(idAlbum)}, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
