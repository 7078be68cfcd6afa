/*
 * Fills the local content provider and preferences with the whole conference before the main
 * screen opens, one module at a time in a fixed order: conference details, events, speakers,
 * sponsors, places, documents, then gallery. loadModule sends a module's request, and its reply
 * goes to StoreTask, which parses and writes the tables in the background. StoreTask's
 * onPostExecute then either records the module and starts the next one, or shows the error dialog.
 * Every request carries an attempt number that is compared with mAttempt, so replies to requests
 * that were timed out, restarted or outlived the activity change nothing.
 */
package com.telrivik.android.app;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.login.ConferenceParser;
import com.telrivik.android.app.login.LoginConferenceFragment;
import com.telrivik.android.entities.Conference;
import com.telrivik.android.privider.TelrivikContract.AlbumsEntry;
import com.telrivik.android.privider.TelrivikContract.DocumentsEntry;
import com.telrivik.android.privider.TelrivikContract.EventsEntry;
import com.telrivik.android.privider.TelrivikContract.EventsHasSpeakersEntry;
import com.telrivik.android.privider.TelrivikContract.FloorPlansEntry;
import com.telrivik.android.privider.TelrivikContract.LocationsEntry;
import com.telrivik.android.privider.TelrivikContract.PhotosEntry;
import com.telrivik.android.privider.TelrivikContract.SpeakersEntry;
import com.telrivik.android.privider.TelrivikContract.SponsorsEntry;
import com.telrivik.android.privider.TelrivikContract.TracksEntry;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Downloads the conference module by module into the provider tables and prefs, then opens
 * MainActivity. KEY_LAST_MODULE_LOADED holds the last module stored, so loading resumes after it.
 * A failed module shows LoaderErrorAlertDialog: restart runs it again, skip goes on to the next.
 */
public class ContentLoaderActivity extends ActionBarActivity implements LoaderErrorAlertDialog.RestartLoadingListener {
    /**
     * Fragment tag used to find an error dialog that the fragment manager restored after the
     * activity was recreated.
     */
    private static final String TAG_ERROR_DIALOG = "TAG_ERROR_DIALOG";
    // A gallery that does not answer at all counts as failed after this.
    private static final long GALLERY_TIMEOUT = 20000;

    private SharedPreferences mPrefs;
    /**
     * Main-thread handler that only carries the gallery timeout. Every pending post is removed on
     * error and on destroy.
     */
    private final Handler mHandler = new Handler();
    // Replies of an abandoned attempt (timed out or restarted) are dropped.
    private int mAttempt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Once everything is stored, the loader screen is skipped. Returning here also skips the
        // analytics hit below.
        if (mPrefs.getBoolean("KEY_CONTENT_LOADED", false)) {
            startMainActivity();
            return;
        }
        setContentView(R.layout.activity_content_loader);

        // A restored dialog gets this activity as its listener again, and no new load starts while
        // it waits for an answer.
        LoaderErrorAlertDialog dialog = (LoaderErrorAlertDialog) getFragmentManager().findFragmentByTag(TAG_ERROR_DIALOG);
        if (dialog != null) {
            dialog.setRestartLoadingListener(this);
        } else {
            // Loading resumes after the last stored module. With nothing stored, the default 0
            // gives module 1; if events (2) were stored last, loading starts at speakers (3).
            loadModule(mPrefs.getInt("KEY_LAST_MODULE_LOADED", 0) + 1);
        }

        // Google analytics
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Content Loader");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Bumping the counter makes every reply still in flight compare unequal, so nothing is stored
     * or shown for a destroyed activity. Removing the handler posts cancels a pending gallery
     * timeout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAttempt++;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The failed module is always the one after the last stored module, read again from prefs.
     * Restart requests it once more. Skip records it as loaded without storing anything, so its
     * tables keep their earlier rows and loading goes on with the next module.
     */
    @Override
    public void restartLoading(boolean restart) {
        int failedModule = mPrefs.getInt("KEY_LAST_MODULE_LOADED", 0) + 1;
        if (restart) {
            loadModule(failedModule);
        } else {
            moduleLoaded(failedModule);
        }
    }

    /**
     * Each call starts a new attempt. Both listeners capture that attempt's number and act only
     * while it is still the current one. Module numbers above 7 mean every module is stored.
     */
    private void loadModule(final int module) {
        // Pre-increment, so the captured attempt equals the new value of mAttempt.
        final int attempt = ++mAttempt;
        OnDataReceivedListener<String> onReceive = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (attempt == mAttempt) {
                    // Storing runs on an AsyncTask so parsing and provider writes stay off the UI
                    // thread. The task checks the attempt again when it finishes.
                    new StoreTask(module, attempt).execute(data);
                }
            }
        };
        OnDataFailureListener onFail = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                if (attempt == mAttempt) {
                    // A failure leaves KEY_LAST_MODULE_LOADED unchanged, so restart or skip from
                    // the dialog targets this same module.
                    showError();
                }
            }
        };

        // Modules 1 to 6 need one request each. The gallery needs one request for the albums plus
        // one per album, so loadGallery chains them.
        switch (module) {
            case 1:
                com.telrivik.android.app.about.Model.with(this).getConferenceDetails(onReceive, onFail);
                break;
            case 2:
                new com.telrivik.android.app.events.Model(this).getEvents(onReceive, onFail);
                break;
            case 3:
                new com.telrivik.android.app.speakers.Model(this).getSpeakers(onReceive, onFail);
                break;
            case 4:
                new com.telrivik.android.app.sponsors.Model(this).getSponsors(onReceive, onFail);
                break;
            case 5:
                new com.telrivik.android.app.places.Model(this).getPlaces(onReceive, onFail);
                break;
            case 6:
                new com.telrivik.android.app.documents.Model(this).getDocuments(onReceive, onFail);
                break;
            case 7:
                loadGallery(attempt, onReceive, onFail);
                break;
            default:
                // Reached as module 8, once every module is stored; the flag makes later launches
                // skip this screen. commit writes synchronously, so the flags are saved before
                // MainActivity starts.
                mPrefs.edit().putBoolean("KEY_CONTENT_LOADED", true).putBoolean("db_upgrade", false).commit();
                startMainActivity();
        }
    }

    /**
     * Fetches the albums, then each album's photos in turn; the photos reply goes into its album
     * object under "photos" and the whole array is stored at once.
     */
    private void loadGallery(final int attempt, final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        final com.telrivik.android._v2.modules.gallery.Model model = new com.telrivik.android._v2.modules.gallery.Model(this);
        // The timeout covers the whole chain of gallery requests, not a single one. When it fires
        // it abandons the attempt by bumping mAttempt, so replies still arriving are ignored, and
        // it shows the error dialog.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                mAttempt++;
                showError();
            }
        };
        // For example, with five albums all six requests must finish within the 20000 ms.
        mHandler.postDelayed(timeout, GALLERY_TIMEOUT);

        model.getAlbums(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    fetchPhotos(new JSONArray(data), 0);
                } catch (JSONException e) {
                    // An albums reply that is not a JSON array fails the module like a network
                    // error. onFail shows the dialog only if the attempt is still current.
                    onFail.onFailure(null);
                }
            }

            // Requests one album's photos at a time and recurses from each reply, so albums are
            // filled strictly in order with a single request in flight.
            private void fetchPhotos(final JSONArray albums, final int position) throws JSONException {
                // Stops the chain once the attempt has been abandoned by the timeout, a restart or
                // onDestroy.
                if (attempt != mAttempt) {
                    return;
                }
                // With zero albums this is true at once, and an empty array is stored.
                if (position == albums.length()) {
                    // The timeout is cancelled only after every album has its photos. onReceive
                    // then checks the attempt once more and starts StoreTask.
                    mHandler.removeCallbacks(timeout);
                    onReceive.onDataReceived(albums.toString());
                    return;
                }
                model.getOneById(albums.getJSONObject(position).getLong("id_gallery"), new OnDataReceivedListener<String>() {
                    @Override
                    public void onDataReceived(String data) {
                        try {
                            // The albums array is changed in place. A photos reply that is not a
                            // JSON object fails the whole module.
                            albums.getJSONObject(position).put("photos", new JSONObject(data));
                            fetchPhotos(albums, position + 1);
                        } catch (JSONException e) {
                            onFail.onFailure(null);
                        }
                    }
                }, onFail);
            }
        }, onFail);
    }

    /**
     * Committing before starting the next module means a later launch or restart resumes at module
     * + 1 and never fetches a stored module again.
     */
    private void moduleLoaded(int module) {
        mPrefs.edit().putInt("KEY_LAST_MODULE_LOADED", module).commit();
        loadModule(module + 1);
    }

    private void showError() {
        // Also clears the gallery timeout, so it cannot raise a second dialog.
        mHandler.removeCallbacksAndMessages(null);
        LoaderErrorAlertDialog dialog = new LoaderErrorAlertDialog();
        dialog.setRestartLoadingListener(this);
        dialog.show(getFragmentManager(), TAG_ERROR_DIALOG);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen from the task, so Back from
        // MainActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Parses one module's reply and replaces its tables off the UI thread.
     */
    private class StoreTask extends AsyncTask<String, Void, Boolean> {
        private final int mModule;
        /**
         * The attempt this task belongs to. A newer attempt makes onPostExecute ignore the result.
         */
        private final int mTaskAttempt;

        StoreTask(int module, int attempt) {
            mModule = module;
            mTaskAttempt = attempt;
        }

        /**
         * Returns false for a null conference or any JSONException, and true otherwise. A module
         * number outside 1 to 7 stores nothing and still returns true.
         */
        @Override
        protected Boolean doInBackground(String... data) {
            try {
                switch (mModule) {
                    case 1:
                        Conference conference = (Conference) new ConferenceParser().parse(data[0]);
                        if (conference == null) {
                            return false;
                        }
                        LoginConferenceFragment.saveConference(ContentLoaderActivity.this, conference);
                        break;
                    case 2:
                        storeEvents(new JSONArray(data[0]));
                        break;
                    case 3:
                        storeSpeakers(new JSONArray(data[0]));
                        break;
                    case 4:
                        storeSponsors(new JSONArray(data[0]));
                        break;
                    case 5:
                        storePlaces(new JSONArray(data[0]));
                        break;
                    case 6:
                        storeDocuments(new JSONArray(data[0]));
                        break;
                    case 7:
                        storeGallery(new JSONArray(data[0]));
                        break;
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs on the UI thread after the writes are done. An abandoned attempt neither advances
         * nor shows an error, even though its tables were already written.
         */
        @Override
        protected void onPostExecute(Boolean stored) {
            if (mTaskAttempt != mAttempt) {
                return;
            }
            if (stored) {
                moduleLoaded(mModule);
            } else {
                showError();
            }
        }
    }

    private void storeEvents(JSONArray events) throws JSONException {
        // is_favorite is local: the server does not send it, so it survives a refresh.
        Set<Long> favorites = getFavorites(EventsEntry.CONTENT_URI, "id_event");
        // rows gets one row per event, links one row per event and speaker pair, and tracks one
        // entry per distinct id_track.
        ArrayList<ContentValues> rows = new ArrayList<>();
        ArrayList<ContentValues> links = new ArrayList<>();
        LinkedHashMap<Long, JSONObject> tracks = new LinkedHashMap<>();

        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            long idEvent = event.getLong("id_event");
            long idTrack = event.getLong("id_track");
            ContentValues values = new ContentValues();
            values.put("id_event", idEvent);
            values.put("name", getText(event, "name"));
            values.put("description", getText(event, "description"));
            values.put("start_date", getText(event, "start_date"));
            values.put("start_datetime", getText(event, "start_datetime"));
            values.put("end_datetime", getText(event, "end_datetime"));
            values.put("is_favorite", favorites.contains(idEvent) ? 1 : 0);
            values.put("has_polls", getText(event, "has_polls"));
            values.put("id_room", event.getInt("id_room"));
            values.put("room_name", getText(event, "room_name"));
            values.put("facility_name", getText(event, "facility_name"));
            values.put("id_track", idTrack);
            rows.add(values);

            // speakers is an array of speaker ids, each becoming one row of the link table. An
            // event without this array fails the module.
            JSONArray speakers = event.getJSONArray("speakers");
            for (int j = 0; j < speakers.length(); j++) {
                ContentValues link = new ContentValues();
                link.put("id_event", idEvent);
                link.put("id_speaker", speakers.getLong(j));
                links.add(link);
            }

            // Track 0 (no track) gets its row too: the event list joins every id_track.
            tracks.put(idTrack, new JSONObject().put("id_track", idTrack)
                    .put("track_name", getText(event, "track_name"))
                    .put("track_color", event.getInt("track_color")));
        }

        // A later event with the same id_track overwrites that track's entry but keeps its first
        // position. For tracks 2, 5, 2 the map holds 2 then 5, with track 2 taking the third
        // event's name and colour.
        ArrayList<ContentValues> trackRows = new ArrayList<>();
        for (JSONObject track : tracks.values()) {
            ContentValues values = new ContentValues();
            values.put("id_track", track.getLong("id_track"));
            values.put("track_name", track.getString("track_name"));
            values.put("track_color", track.getInt("track_color"));
            trackRows.add(values);
        }

        // Tables are replaced only after the whole array has parsed, so an earlier JSONException
        // leaves every table as it was.
        replaceRows(EventsEntry.CONTENT_URI, rows);
        replaceRows(EventsHasSpeakersEntry.CONTENT_URI, links);
        replaceRows(TracksEntry.CONTENT_URI, trackRows);
        // The same track list is also saved in prefs as a JSON array of objects with id_track,
        // track_name and track_color.
        mPrefs.edit().putString("tracks", new JSONArray(tracks.values()).toString()).commit();
    }

    private void storeSpeakers(JSONArray speakers) throws JSONException {
        // Read before replaceRows deletes the table, so favorites set on the device carry over to
        // the new rows.
        Set<Long> favorites = getFavorites(SpeakersEntry.CONTENT_URI, "id_speaker");
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < speakers.length(); i++) {
            JSONObject speaker = speakers.getJSONObject(i);
            long idSpeaker = speaker.getLong("id_speaker");
            ContentValues values = new ContentValues();
            values.put("id_speaker", idSpeaker);
            values.put("id_user", getText(speaker, "id_user"));
            values.put("firstname", getText(speaker, "firstname"));
            values.put("lastname", getText(speaker, "lastname"));
            // The value is 1 when the reply has a non-null is_favorite, whatever that value is, or
            // when the speaker was already a local favorite.
            values.put("is_favorite", !speaker.isNull("is_favorite") || favorites.contains(idSpeaker) ? 1 : 0);
            values.put("description", getText(speaker, "description"));
            values.put("company_name", getText(speaker, "company_name"));
            values.put("company_position", getText(speaker, "company_position"));
            values.put("country_name", getText(speaker, "country_name"));
            // "false" means no photo.
            values.put("image_url", speaker.getString("image_url").equals("false") ? "" : speaker.getString("image_url"));
            rows.add(values);
        }
        replaceRows(SpeakersEntry.CONTENT_URI, rows);
    }

    private void storeSponsors(JSONArray sponsors) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // These fields go through getText, so null or missing ones are stored as "".
        String[] texts = {"name", "title", "description", "address", "city", "zip_code", "phone", "fax", "email",
                "website", "facebook", "twitter", "linked_in", "youtube", "image_url"};
        for (int i = 0; i < sponsors.length(); i++) {
            JSONObject sponsor = sponsors.getJSONObject(i);
            ContentValues values = getTexts(sponsor, texts);
            values.put("id_sponsor", sponsor.getLong("id_sponsor"));
            // image_original_size and its width and height are required. Without them
            // getJSONObject or getInt throws and the module fails.
            JSONObject imageSize = sponsor.getJSONObject("image_original_size");
            values.put("image_width", imageSize.getInt("width"));
            values.put("image_height", imageSize.getInt("height"));
            rows.add(values);
        }
        replaceRows(SponsorsEntry.CONTENT_URI, rows);
    }

    private void storePlaces(JSONArray places) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        ArrayList<ContentValues> floorplans = new ArrayList<>();
        String[] texts = {"name", "description", "address", "city", "lon", "lat", "zip_code", "phone", "fax", "email",
                "website", "image_url"};
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            ContentValues values = getTexts(place, texts);
            values.put("id_location", place.getInt("id_location"));
            rows.add(values);

            JSONArray plans = place.getJSONArray("floorplans");
            for (int j = 0; j < plans.length(); j++) {
                ContentValues plan = getTexts(plans.getJSONObject(j), new String[]{"name", "thumb_url", "image_url"});
                // Each floor plan links to its place through id_place, which holds the place's
                // id_location.
                plan.put("id_place", place.getInt("id_location"));
                floorplans.add(plan);
            }
        }
        replaceRows(LocationsEntry.CONTENT_URI, rows);
        replaceRows(FloorPlansEntry.CONTENT_URI, floorplans);
    }

    private void storeDocuments(JSONArray documents) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            ContentValues values = getTexts(document, new String[]{"name", "document_url"});
            values.put("id_document", document.getInt("id_document"));
            rows.add(values);
        }
        replaceRows(DocumentsEntry.CONTENT_URI, rows);
    }

    private void storeGallery(JSONArray albums) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        ArrayList<ContentValues> photos = new ArrayList<>();
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id_album", album.getLong("id_gallery"));
            values.put("name", getText(album, "name"));
            // image_url and images_count are read with getString, so unlike name they must be
            // present and non-null. images_count is stored in the image_count column.
            values.put("image_url", album.getString("image_url"));
            values.put("image_count", album.getString("images_count"));
            rows.add(values);

            // images and thumbnails pair by index.
            JSONArray images = album.getJSONObject("photos").getJSONArray("images");
            JSONArray thumbnails = album.getJSONObject("photos").getJSONArray("thumbnails");
            // thumbnails needs at least as many entries as images, or getString(j) throws and the
            // module fails. Extra thumbnails are ignored.
            for (int j = 0; j < images.length(); j++) {
                ContentValues photo = new ContentValues();
                photo.put("id_album", album.getLong("id_gallery"));
                photo.put("image_url", images.getString(j));
                photo.put("thumbnail_url", thumbnails.getString(j));
                photos.add(photo);
            }
        }
        replaceRows(AlbumsEntry.CONTENT_URI, rows);
        replaceRows(PhotosEntry.CONTENT_URI, photos);
    }

    /**
     * Returns the ids whose is_favorite is 1 in the given table. An empty table gives an empty
     * set.
     */
    private Set<Long> getFavorites(Uri uri, String idColumn) {
        Set<Long> ids = new HashSet<>();
        Cursor cursor = getContentResolver().query(uri, new String[]{idColumn}, "is_favorite LIKE ?", new String[]{"1"}, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Deletes every row of the table, then inserts the new rows in list order. An empty list
     * leaves the table empty, so rows the server no longer sends disappear.
     */
    private void replaceRows(Uri uri, ArrayList<ContentValues> rows) {
        getContentResolver().delete(uri, null, null);
        getContentResolver().bulkInsert(uri, rows.toArray(new ContentValues[rows.size()]));
    }

    /**
     * Builds one ContentValues with a text column named after each key, each value passed through
     * getText.
     */
    private static ContentValues getTexts(JSONObject object, String[] keys) throws JSONException {
        ContentValues values = new ContentValues();
        for (String key : keys) {
            values.put(key, getText(object, key));
        }
        return values;
    }

    /**
     * "" for a null or missing value: most text columns are NOT NULL or read without checks.
     */
    private static String getText(JSONObject object, String key) throws JSONException {
        // getString turns non-string values into text; for example, the number 12 becomes "12".
        return object.isNull(key) ? "" : object.getString(key);
    }
}
