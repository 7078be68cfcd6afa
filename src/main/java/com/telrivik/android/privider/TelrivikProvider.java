/*
 * Routes content-resolver requests to tables in a local SQLite database by matching each request
 * URI against a fixed set of path patterns under one authority. Each of getType, query, insert,
 * delete and update runs the URI through the shared static matcher, switches on the resulting code
 * to pick a table or a prebuilt join, and throws IllegalStateException for any URI it does not
 * handle. Query cursors are registered for change notification on the request URI, and every write
 * notifies that same URI, so open cursors on a table are told to reload after it changes. The
 * database helper is created once in onCreate, and each operation asks it for a database on every
 * call.
 */
package com.telrivik.android.privider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Basic Content Provider for accessing data through resolver to appropriate tables
 */
public class TelrivikProvider extends ContentProvider {

    /**
     * Built once when the class loads and shared by every provider method. It can use the match
     * codes declared below it because static final ints with constant values are compile-time
     * constants and are inlined, so their textual order does not matter.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    // URI match codes for various tables
    private static final int EVENTS = 100;
    /**
     * The numbers only need to be distinct from each other and from UriMatcher.NO_MATCH (-1),
     * since each is both a matcher result and a switch label. The grouping by hundreds is a
     * convention only: EVENTS_WITH_TRACKS (501) is an events join even though it sits among the
     * track numbers.
     */
    private static final int EVENTS_ID = 101;
    private static final int EVENTS_DAYS = 110;
    private static final int EVENTS_HAS_SPEAKERS = 120;
    private static final int EVENTS_WITH_TRACKS = 501;
    private static final int EVENT_HAS_SPEAKER = 130;
    private static final int SPEAKERS = 200;
    private static final int SPEAKERS_ID = 201;
    private static final int SPONSORS = 300;
    private static final int SPONSORS_ID = 301;
    private static final int PLACES = 400;
    private static final int PLACES_ID = 401;
    private static final int FLOORPLANS = 410;
    private static final int TRACKS = 500;
    private static final int DOCUMENTS = 600;
    private static final int USERS = 700;
    private static final int USERS_ID = 701;
    private static final int ALBUMS = 800;
    private static final int PHOTOS = 850;
    private static final int ALERTS = 900;
    private static final int QUESTIONS = 950;
    private static final int THREADS = 1000;
    private static final int MESSAGES = 1001;
    private static final int ANSWERS = 1050;
    private static final int CONVERSATION = 1051;
    private static final int CONVERSATIONS = 1101;

    /**
     * Prebuilt join sources, set up in the static block below. Only their table expressions are
     * configured, so the caller's projection, selection and sortOrder pass straight into the
     * generated SQL.
     */
    private static final SQLiteQueryBuilder sEventsHasSpeakersQueryBuilder;
    private static final SQLiteQueryBuilder sSpeakerHasEventsQueryBuilder;
    private static final SQLiteQueryBuilder sEventHasTrackQueryBuilder;

    static {
        // The INNER JOIN keeps only link rows whose id_speaker has a matching speakers row. If a
        // projection or selection names a column that exists in both tables, such as id_speaker,
        // it must be table-qualified, or SQLite rejects the query as ambiguous.
        sEventsHasSpeakersQueryBuilder = new SQLiteQueryBuilder();
        sEventsHasSpeakersQueryBuilder.setTables(
        "events_has_speakers " +
                "INNER JOIN speakers ON " +
                "events_has_speakers.id_speaker = speakers.id_speaker"

        );

        // The LEFT JOIN keeps every event even when its id_track has no matching track. For
        // example, an event with id_track 7 and no track 7 still comes back, with null track
        // columns.
        sEventHasTrackQueryBuilder = new SQLiteQueryBuilder();
        sEventHasTrackQueryBuilder.setTables(
                "events LEFT JOIN tracks ON events.id_track = tracks.id_track"
                );

        // Used for the events/speakers URI. It pairs each link row with its full event row, so a
        // selection on the link table's columns, such as events_has_speakers.id_speaker, narrows
        // the result to matching events.
        sSpeakerHasEventsQueryBuilder = new SQLiteQueryBuilder();
        sSpeakerHasEventsQueryBuilder.setTables(
        "events_has_speakers " +
                        "INNER JOIN events ON " +
                        "events_has_speakers.id_event = events.id_event"

        );

    }

    /**
     * Set in onCreate before any other provider method can run. Each query, insert, delete and
     * update call gets its database from this helper.
     */
    private TelrivikDBHelper mDBHelper;

    /**
     * Static initializator for URI constants
     * @return initialized URI matcher
     */
    private static UriMatcher buildUriMatcher(){
        // NO_MATCH is returned for any URI that no pattern covers. Every switch below sends that
        // value to its default branch, which throws.
        UriMatcher uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "events", EVENTS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "tracks", TRACKS);
        // The # wildcard matches only a numeric path segment. That is why events/7 maps to
        // EVENTS_ID while events/tracks and events/speakers reach their own codes without clashing
        // with it.
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "events/#", EVENTS_ID);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "events/tracks", EVENTS_WITH_TRACKS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "events_days", EVENTS_DAYS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "speakers", SPEAKERS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "speakers/#", SPEAKERS_ID);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "events_has_speakers", EVENTS_HAS_SPEAKERS);
        // This path sits under events, but its code uses the builder that joins link rows to
        // events, not the one that joins to speakers.
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "events/speakers", EVENT_HAS_SPEAKER);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "sponsors", SPONSORS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "sponsors/#", SPONSORS_ID);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "places", PLACES);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "places/#", PLACES_ID);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "floorplans", FLOORPLANS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "documents", DOCUMENTS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "users", USERS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "users/#", USERS_ID);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "albums", ALBUMS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "photos", PHOTOS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "alerts", ALERTS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "questions", QUESTIONS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "threads", THREADS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "messages", MESSAGES);
        // conversation and conversations are separate codes. In query they differ only in which
        // db.query overload they call; both group messages by sent_at_day.
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "conversation", CONVERSATION);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "conversations", CONVERSATIONS);
        uri_matcher.addURI("com.telrivik.android.oriflamelondon2015.provider", "answers", ANSWERS);

        return uri_matcher;
    }

    /**
     * Initializes DBHelper to work with the DB
     * @return true if successful
     */
    @Override
    public boolean onCreate() {
        // Only constructs the helper here and opens no database, then reports success
        // unconditionally. The database is obtained later, on each call.
        mDBHelper = new TelrivikDBHelper(getContext());
        return true;
    }

    /**
     * Returns a dir MIME type for collection URIs and an item MIME type for the /# single-row
     * URIs. The last part of each type names the resource path.
     */
    @Override
    public String getType(Uri uri) {
        String uri_type;
        switch(sUriMatcher.match(uri)){
            case EVENTS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/events";
                break;

            case EVENTS_ID:
                uri_type = "vnd.android.cursor.item/com.telrivik.android.oriflamelondon2015.provider/events";
            break;

            case EVENTS_DAYS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/events_days";
                break;

            case EVENTS_HAS_SPEAKERS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/events_has_speakers";
                break;

            case EVENT_HAS_SPEAKER:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/events/speakers";
                break;

            case SPEAKERS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/speakers";
                break;

            case SPEAKERS_ID:
                uri_type = "vnd.android.cursor.item/com.telrivik.android.oriflamelondon2015.provider/speakers";
                break;

            case SPONSORS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/sponsors";
                break;

            case SPONSORS_ID:
                uri_type = "vnd.android.cursor.item/com.telrivik.android.oriflamelondon2015.provider/sponsors";
                break;

            case PLACES:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/places";
                break;

            case PLACES_ID:
                uri_type = "vnd.android.cursor.item/com.telrivik.android.oriflamelondon2015.provider/places";
                break;

            case FLOORPLANS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/floorplans";
                break;

            case TRACKS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/tracks";
                break;

            case DOCUMENTS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/documents";
                break;

            case EVENTS_WITH_TRACKS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/events/tracks";
                break;

            case USERS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/users";
                break;

            case USERS_ID:
                uri_type = "vnd.android.cursor.item/com.telrivik.android.oriflamelondon2015.provider/users";
                break;

            case ALBUMS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/albums";
                break;

            case PHOTOS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/photos";
                break;

            case ALERTS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/alerts";
                break;

            case QUESTIONS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/questions";
                break;

            case ANSWERS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/answers";
                break;

            case THREADS:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/threads";
                break;

            case MESSAGES:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/messages";
                break;

            case CONVERSATIONS:
                // The conversation and conversations URIs share the messages MIME type, because
                // both query the messages table.
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/messages";
                break;

            case CONVERSATION:
                uri_type = "vnd.android.cursor.dir/com.telrivik.android.oriflamelondon2015.provider/messages";
                break;

            // Unmatched URIs throw instead of returning null, so callers asking for the type of an
            // unsupported URI get an exception.
            default:
                throw new IllegalStateException("Unknown URI: " +uri);
        }
        return uri_type;
    }

    /**
     * Picks a table or join for the matched code and runs a read with the caller's projection,
     * selection, selectionArgs and sortOrder. The single-row codes and the days code handle some
     * of those arguments differently, as noted at each case.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A readable database is enough here, because query never writes.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor;
        switch(sUriMatcher.match(uri)){

            case EVENTS: {
                cursor = db.query(
                        "events"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Groups by events.id_event, so each event appears once even if the left join produced
            // several rows for it. For example, two tracks rows sharing id_track 3 would give one
            // row for an event on track 3, not two.
            case EVENTS_WITH_TRACKS: {
                cursor = sEventHasTrackQueryBuilder.query(
                        db
                        , projection
                        , selection
                        , selectionArgs
                        , "events.id_event"
                        , null
                        , sortOrder
                );
                break;
            }

            // Builds the filter from the numeric last path segment, so events/42 becomes
            // id_event='42'. Any caller selection and selectionArgs are ignored for this URI.
            // parseId returns a long, so only digits reach the SQL string.
            case EVENTS_ID: {
                cursor = db.query(
                        "events"
                        , projection
                        , "id_event='" + ContentUris.parseId(uri) + "'"
                        , null
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Lists each distinct start_date once, using DISTINCT and grouping by start_date. For
            // example, events starting on days A, A and B give two rows, A and B. The caller's
            // projection and sortOrder are ignored, since the column list is fixed and orderBy is
            // passed as null.
            case EVENTS_DAYS: {
                cursor = db.query(
                        true
                        , "events"
                        , new String[]{"start_date"}
                        , selection
                        , selectionArgs
                        , "start_date"
                        , null
                        , null
                        , null
                );
                break;
            }

            // Runs on the link-to-speakers join with no grouping, so one row comes back per link
            // row that has a speaker.
            case EVENTS_HAS_SPEAKERS: {
                cursor = sEventsHasSpeakersQueryBuilder.query(
                        db
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Runs on the link-to-events join for the events/speakers URI, with no grouping.
            case EVENT_HAS_SPEAKER: {
                cursor = sSpeakerHasEventsQueryBuilder.query(
                        db
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case SPEAKERS: {
                cursor = db.query(
                        "speakers"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Same single-row pattern as events/#, here keyed on id_speaker taken from the URI's
            // last segment.
            case SPEAKERS_ID: {
                cursor = db.query(
                        "speakers"
                        , projection
                        , "id_speaker='" + ContentUris.parseId(uri) + "'"
                        , null
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case SPONSORS: {
                cursor = db.query(
                        "sponsors"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case SPONSORS_ID: {
                cursor = db.query(
                        "sponsors"
                        , projection
                        , "id_sponsor='" + ContentUris.parseId(uri) + "'"
                        , null
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // The places URIs read the location table, not a table named places. Insert, delete
            // and update use the same mapping.
            case PLACES: {
                cursor = db.query(
                        "location"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Single-row lookup on location, keyed by id_location taken from the URI.
            case PLACES_ID: {
                cursor = db.query(
                        "location"
                        , projection
                        , "id_location='" + ContentUris.parseId(uri) + "'"
                        , null
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case FLOORPLANS: {
                cursor = db.query(
                        "floorplans"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case TRACKS: {
                cursor = db.query(
                        "tracks"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case DOCUMENTS: {
                cursor = db.query(
                        "documents"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case USERS: {
                cursor = db.query(
                        "users"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Single-row lookup on users, keyed by id_user; caller selection arguments are ignored
            // here as well.
            case USERS_ID: {
                cursor = db.query(
                        "users"
                        , projection
                        , "id_user='" + ContentUris.parseId(uri) + "'"
                        , null
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case ALBUMS: {
                cursor = db.query(
                        "albums"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case PHOTOS: {
                cursor = db.query(
                        "photos"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case ALERTS: {
                cursor = db.query(
                        "alerts"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case QUESTIONS: {
                cursor = db.query(
                        "questions"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // The threads URI reads the table named thread, and the write methods use that same
            // name.
            case THREADS: {
                cursor = db.query(
                        "thread"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            case MESSAGES: {
                cursor = db.query(
                        "messages"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Groups messages by sent_at_day, so the cursor has one row per day. Columns not in
            // the group or an aggregate take values from one arbitrary row of that day.
            case CONVERSATION: {
                cursor = db.query(
                        "messages"
                        , projection
                        , selection
                        , selectionArgs
                        , "sent_at_day"
                        , null
                        , sortOrder
                );
                break;
            }

            // Same grouping as conversation, but through the overload with an explicit
            // distinct=false and a null limit. It yields the same SQL as the shorter call.
            case CONVERSATIONS: {
                cursor = db.query(
                        false
                        , "messages"
                        , projection
                        , selection
                        , selectionArgs
                        , "sent_at_day"
                        , null
                        , sortOrder
                        , null
                );
                break;
            }

            case ANSWERS: {
                cursor = db.query(
                        "answers"
                        , projection
                        , selection
                        , selectionArgs
                        , null
                        , null
                        , sortOrder
                );
                break;
            }

            // Unsupported codes, including unmatched URIs, throw before a cursor is used.
            default: {
                throw new IllegalStateException("Unknown URI: "+uri);
            }

        }
        // Registers the cursor on the exact request URI. A later notifyChange on that URI, such as
        // the one insert, delete or update sends, tells the cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Supports only collection URIs. Single-row URIs such as events/42, and the read-only codes
     * (days, joins, conversation, conversations), fall to the default branch and throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // A writable database is needed because every branch here inserts.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Uri return_uri;
        switch(sUriMatcher.match(uri)){

            case EVENTS: {
                // insertRow throws SQLException when the insert fails, so return_uri is only built
                // for a stored row. The contract builder turns the new row id into the URI
                // returned to the caller.
                long inserted_id = insertRow(uri, db, "events", contentValues );
                return_uri = TelrivikContract.EventsEntry.buildEventsUri(inserted_id);
                break;
            }

            case EVENTS_HAS_SPEAKERS: {
                // The returned URI carries the link table's row id, not the event or speaker id.
                long inserted_id = insertRow(uri, db, "events_has_speakers", contentValues );
                return_uri = TelrivikContract.EventsHasSpeakersEntry.buildEventHasSpeakersUri(inserted_id);
                break;
            }

            case SPEAKERS: {
                long inserted_id = insertRow(uri, db, "speakers", contentValues );
                return_uri = TelrivikContract.SpeakersEntry.buildSpeakersUri(inserted_id);
                break;
            }

            case SPONSORS: {
                long inserted_id = insertRow(uri, db, "sponsors", contentValues );
                return_uri = TelrivikContract.SponsorsEntry.buildSponsorsUri(inserted_id);
                break;
            }

            case PLACES: {
                long inserted_id = insertRow(uri, db, "location", contentValues );
                return_uri = TelrivikContract.LocationsEntry.buildPlacesUri(inserted_id);
                break;
            }

            case FLOORPLANS: {
                long inserted_id = insertRow(uri, db, "floorplans", contentValues );
                return_uri = TelrivikContract.FloorPlansEntry.buildFloorPlansUri(inserted_id);
                break;
            }

            case TRACKS: {
                long inserted_id = insertRow(uri, db, "tracks", contentValues );
                return_uri = TelrivikContract.TracksEntry.buildTracksUri(inserted_id);
                break;
            }

            case DOCUMENTS: {
                long inserted_id = insertRow(uri, db, "documents", contentValues );
                return_uri = TelrivikContract.DocumentsEntry.buildDocumentsUri(inserted_id);
                break;
            }

            case USERS: {
                long inserted_id = insertRow(uri, db, "users", contentValues );
                return_uri = TelrivikContract.UsersEntry.buildUsersUri(inserted_id);
                break;
            }

            case ALBUMS: {
                long inserted_id = insertRow(uri, db, "albums", contentValues );
                return_uri = TelrivikContract.AlbumsEntry.buildAlbumsUri(inserted_id);
                break;
            }

            case PHOTOS: {
                long inserted_id = insertRow(uri, db, "photos", contentValues );
                return_uri = TelrivikContract.PhotosEntry.buildPhotosUri(inserted_id);
                break;
            }

            case ALERTS: {
                long inserted_id = insertRow(uri, db, "alerts", contentValues );
                return_uri = TelrivikContract.AlertsEntry.buildAlertsUri(inserted_id);
                break;
            }

            case QUESTIONS: {
                long inserted_id = insertRow(uri, db, "questions", contentValues );
                return_uri = TelrivikContract.QuestionsEntry.buildQuestionsUri(inserted_id);
                break;
            }

            case THREADS: {
                long inserted_id = insertRow(uri, db, "thread", contentValues );
                return_uri = TelrivikContract.ThreadsEntry.buildThreadsUri(inserted_id);
                break;
            }

            case MESSAGES: {
                long inserted_id = insertRow(uri, db, "messages", contentValues );
                return_uri = TelrivikContract.MessagesEntry.buildMessagesUri(inserted_id);
                break;
            }

            case ANSWERS: {
                long inserted_id = insertRow(uri, db, "answers", contentValues );
                return_uri = TelrivikContract.AnswersEntry.buildAnwersUri(inserted_id);
                break;
            }

            // Unmatched and single-row URIs throw here, before any insert runs.
            default: {
                throw new IllegalStateException("Unknown URI: "+uri);
            }
        }
        // Notifies the collection URI that was passed in, not the returned row URI. Cursors
        // registered on the collection therefore reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return return_uri;
    }

    /**
     * Deletes rows from the matched collection's table using the caller's selection. A null
     * selection makes SQLiteDatabase.delete remove every row in the table and return the number
     * removed. Single-row and read-only URIs are not accepted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int deleted_count;
        switch (sUriMatcher.match(uri)){
            case EVENTS: {
                deleted_count = db.delete("events", selection, selectionArgs);
                break;
            }

            case EVENTS_HAS_SPEAKERS: {
                deleted_count = db.delete("events_has_speakers", selection, selectionArgs);
                break;
            }

            case SPEAKERS: {
                deleted_count = db.delete("speakers", selection, selectionArgs);
                break;
            }

            case SPONSORS: {
                deleted_count = db.delete("sponsors", selection, selectionArgs);
                break;
            }

            case PLACES: {
                deleted_count = db.delete("location", selection, selectionArgs);
                break;
            }

            case FLOORPLANS: {
                deleted_count = db.delete("floorplans", selection, selectionArgs);
                break;
            }

            case TRACKS: {
                deleted_count = db.delete("tracks", selection, selectionArgs);
                break;
            }

            case DOCUMENTS: {
                deleted_count = db.delete("documents", selection, selectionArgs);
                break;
            }

            case USERS: {
                deleted_count = db.delete("users", selection, selectionArgs);
                break;
            }

            case ALBUMS: {
                deleted_count = db.delete("albums", selection, selectionArgs);
                break;
            }

            case PHOTOS: {
                deleted_count = db.delete("photos", selection, selectionArgs);
                break;
            }

            case ALERTS: {
                deleted_count = db.delete("alerts", selection, selectionArgs);
                break;
            }

            case QUESTIONS: {
                deleted_count = db.delete("questions", selection, selectionArgs);
                break;
            }

            case THREADS: {
                deleted_count = db.delete("thread", selection, selectionArgs);
                break;
            }

            case MESSAGES: {
                deleted_count = db.delete("messages", selection, selectionArgs);
                break;
            }

            case ANSWERS: {
                deleted_count = db.delete("answers", selection, selectionArgs);
                break;
            }

            default: {
                throw new IllegalStateException("Unknown URI: "+uri);
            }
        }
        // Notification is sent even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted_count;

    }

    /**
     * Updates rows in the matched collection's table using the caller's values and selection.
     * SQLiteDatabase.update throws IllegalArgumentException if contentValues is empty, and a null
     * selection updates every row.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // A writable database is needed because every branch here updates.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int updated_count;
        switch (sUriMatcher.match(uri)){
            case EVENTS: {
                updated_count = db.update("events", contentValues, selection,
                        selectionArgs);
                break;
            }

            case EVENTS_HAS_SPEAKERS: {
                updated_count = db.update("events_has_speakers", contentValues, selection,
                        selectionArgs);
                break;
            }

            case SPEAKERS: {
                updated_count = db.update("speakers", contentValues, selection,
                        selectionArgs);
                break;
            }

            case SPONSORS: {
                updated_count = db.update("sponsors", contentValues, selection,
                        selectionArgs);
                break;
            }

            case PLACES: {
                updated_count = db.update("location", contentValues, selection,
                        selectionArgs);
                break;
            }

            case FLOORPLANS: {
                updated_count = db.update("floorplans", contentValues, selection,
                        selectionArgs);
                break;
            }

            case TRACKS: {
                updated_count = db.update("tracks", contentValues, selection,
                        selectionArgs);
                break;
            }

            case DOCUMENTS: {
                updated_count = db.update("documents", contentValues, selection,
                        selectionArgs);
                break;
            }

            case USERS: {
                updated_count = db.update("users", contentValues, selection,
                        selectionArgs);
                break;
            }

            case ALBUMS: {
                updated_count = db.update("albums", contentValues, selection,
                        selectionArgs);
                break;
            }

            case PHOTOS: {
                updated_count = db.update("photos", contentValues, selection,
                        selectionArgs);
                break;
            }

            case ALERTS: {
                updated_count = db.update("alerts", contentValues, selection,
                        selectionArgs);
                break;
            }

            case QUESTIONS: {
                updated_count = db.update("questions", contentValues, selection,
                        selectionArgs);
                break;
            }

            case THREADS: {
                updated_count = db.update("thread", contentValues, selection,
                        selectionArgs);
                break;
            }

            case MESSAGES: {
                updated_count = db.update("messages", contentValues, selection,
                        selectionArgs);
                break;
            }

            case ANSWERS: {
                updated_count = db.update("answers", contentValues, selection,
                        selectionArgs);
                break;
            }

            default: {
                throw new IllegalStateException("Unknown URI: "+uri);
            }
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Matches the URI a second time to find out whether events were changed. If so, it also
        // notifies the events-with-tracks URI, so cursors reading that joined view, which is
        // registered under its own URI, reload after event rows change.
        if (sUriMatcher.match(uri) == EVENTS) getContext().getContentResolver().notifyChange(TelrivikContract.EventWithTrackEntry.CONTENT_URI, null);
        return updated_count;
    }

    /**
     * Inserts the row with contentValues into db
     * @param uri is the URI we're inserting to
     * @param db is the reference to database
     * @param table_name is its table name
     * @param contentValues are the values to insert
     * @return value of inserted_id for content URI
     */
    private long insertRow(Uri uri, SQLiteDatabase db,String table_name, ContentValues contentValues){
        // Inserts contentValues into table_name and returns the new row id on success; otherwise
        // it throws SQLException with the request URI in the message. The null second argument
        // means SQLite gets no nullColumnHack column, so empty values rely on the table accepting
        // such a row.
        long inserted_id = db.insert(table_name, null, contentValues);
        // Only a positive id counts as success. SQLiteDatabase.insert returns -1 on failure, which
        // goes to the throwing branch, and an id of 0 would go there too.
        if (inserted_id > 0){
            return inserted_id;
        }else {
            throw new SQLException("Failed to insert row into "+uri);
        }
    }


}
