/*
 * Defines the shared vocabulary between a content provider and its clients: the authority, content
 * URIs, MIME type strings, table names and column names for each kind of data. Every URI starts
 * from BASE_CONTENT_URI, built from AUTHORITY. Each nested entry class appends one or two path
 * segments to it and derives its MIME types from the same authority and path strings. The sixteen
 * entries that declare TABLE_NAME also declare column-name constants and a builder that appends a
 * numeric id to their CONTENT_URI. The other five carry only a URI and a directory type.
 */
package com.telrivik.android.privider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Has only static members, so callers use its constants and nested classes by name and never need
 * an instance.
 */
public class TelrivikContract {

    /**
     * Content resolution routes on this string, so a URI built here reaches a provider only if one
     * is registered under exactly this authority. It and every CONTENT_TYPE below are compile-time
     * constants, which javac copies into calling classes, so changing it means recompiling those
     * callers too.
     */
    public static final String AUTHORITY = "com.telrivik.android.oriflamelondon2015.provider";

    /**
     * Each path string is used twice: as a segment appended to BASE_CONTENT_URI, and as the tail
     * of a MIME type. Changing one therefore moves the URI and the type together.
     */
    public static final String PATH_EVENTS = "events";
    public static final String PATH_EVENTS_DAYS = "events_days";
    /**
     * This value holds a slash and is read only inside SpeakerHasEventsEntry's MIME type. Its URI
     * appends PATH_EVENTS and PATH_SPEAKERS as two calls instead, because Uri.Builder.appendPath
     * would encode a slash inside one segment as %2F, giving events%2Fspeakers rather than
     * events/speakers.
     */
    public static final String PATH_SPEAKER_HAS_EVENTS = "events/speakers";
    public static final String PATH_EVENTS_HAS_SPEAKERS = "events_has_speakers";
    /**
     * Same pattern as PATH_SPEAKER_HAS_EVENTS: used only in a MIME type, while EventWithTrackEntry
     * builds its URI from two separate segments.
     */
    public static final String PATH_EVENTS_WITH_TRACKS = "events/tracks";
    public static final String PATH_TRACKS = "tracks";
    public static final String PATH_USERS = "users";
    public static final String PATH_SPEAKERS = "speakers";
    public static final String PATH_THREADS = "threads";
    public static final String PATH_PLACES = "places";
    public static final String PATH_SPONSORS = "sponsors";
    public static final String PATH_ALERTS = "alerts";
    public static final String PATH_FLOORPLANS = "floorplans";
    public static final String PATH_ALBUMS = "albums";
    public static final String PATH_DOCUMENTS = "documents";
    public static final String PATH_MESSAGES = "messages";
    /**
     * The singular and plural strings differ only by a final s, yet they give two distinct
     * single-segment URIs: conversation and conversations.
     */
    public static final String PATH_MESSAGES_CONVERSTAION = "conversation";
    public static final String PATH_MESSAGES_CONVERSTAIONS = "conversations";
    public static final String PATH_PHOTOS = "photos";
    public static final String PATH_QUESTIONS = "questions";
    public static final String PATH_ANSWERS = "answers";

    /**
     * This field is not a compile-time constant. When a nested class's initializer reads it, Java
     * initializes this outer class first, so BASE_CONTENT_URI is set before any CONTENT_URI is
     * built from it.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Covers the events table: a directory URI, a single-row MIME type, column names, and an id
     * builder.
     */
    public static final class EventsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS).build();
        /**
         * Follows Android's cursor MIME convention: the dir type is for a URI that returns many
         * rows, and the item type is for one row, such as the URI from buildEventsUri. With
         * PATH_EVENTS both types end in AUTHORITY/events.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_EVENTS;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "/" + PATH_EVENTS;

        public static final String TABLE_NAME = "events";

        /**
         * Every entry implements BaseColumns and redeclares _ID with the same value, _id.
         * EventsEntry._ID and BaseColumns._ID therefore name one column, and the redeclaration
         * hides the inherited field without changing it.
         */
        public static final String _ID = "_id";
        /**
         * id_event is a column separate from _id. The same string names a column in
         * EventsHasSpeakersEntry, and id_track matches TracksEntry.ID_TRACK, so a query joining
         * these tables has to qualify those names with the table.
         */
        public static final String ID_EVENT = "id_event";
        public static final String ID_TRACK = "id_track";
        public static final String ID_ROOM = "id_room";
        public static final String EVENT_NAME = "name";
        public static final String EVENT_STARTDATETIME = "start_datetime";
        public static final String EVENT_STARTDATE = "start_date";

        public static final String EVENT_ENDDATETIME = "end_datetime";
        public static final String EVENT_DESCRIPTION = "description";
        public static final String HAS_POLLS = "has_polls";
        /**
         * is_favorite is the same column name in EventsEntry, SpeakersEntry, UsersEntry and
         * DocumentsEntry.
         */
        public static final String IS_FAVORITE = "is_favorite";
        public static final String FACILITY_NAME = "facility_name";
        public static final String ROOM_NAME = "room_name";



        public static Uri buildEventsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
    /**
     * Declares only a directory MIME type, so no single-row type exists here for the URIs that
     * buildTracksUri returns.
     */
    public static final class TracksEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRACKS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_TRACKS;

        public static final String TABLE_NAME = "tracks";

        public static final String _ID = "_id";
        public static final String ID_TRACK = "id_track";
        public static final String TRACK_NAME = "track_name";
        public static final String TRACK_COLOR = "track_color";


        public static Uri buildTracksUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class EventWithTrackEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS).appendPath(PATH_TRACKS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_EVENTS_WITH_TRACKS;

    }
    /**
     * Several column strings match UsersEntry exactly (email, firstname, lastname, image_url,
     * phone, description, social links). This entry adds company columns and its own id_speaker.
     */
    public static final class SpeakersEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPEAKERS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_SPEAKERS;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "/" + PATH_SPEAKERS;

        public static final String TABLE_NAME = "speakers";

        public static final String _ID = "_id";
        public static final String ID_SPEAKER = "id_speaker";
        public static final String COUNTRY_NAME = "country_name";
        public static final String EMAIL = "email";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String LINKED_IN = "linked_in";
        public static final String COMPANY_NAME = "company_name";
        public static final String COMPANY_POSITION = "company_position";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTTNAME = "lastname";
        public static final String IMAGE_URL = "image_url";
        public static final String PHONE = "phone";
        public static final String DESCRIPTION = "description";

        public static final String IS_FAVORITE = "is_favorite";
        /**
         * Same string as UsersEntry.ID_USER, so a speaker row can carry the id_user value used in
         * the users table.
         */
        public static final String ID_USER = "id_user";


        public static Uri buildSpeakersUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class SpeakerHasEventsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS).appendPath(PATH_SPEAKERS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_SPEAKER_HAS_EVENTS;

    }

    /**
     * Shares most contact columns with SpeakersEntry but has no company columns, and adds
     * added_from, headline, experience and education.
     */
    public static final class UsersEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_USERS;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "/" + PATH_USERS;

        public static final String TABLE_NAME = "users";

        public static final String _ID = "_id";
        public static final String ID_USER = "id_user";
        public static final String COUNTRY_NAME = "country_name";
        public static final String EMAIL = "email";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String LINKED_IN = "linked_in";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTTNAME = "lastname";
        public static final String IMAGE_URL = "image_url";
        public static final String PHONE = "phone";
        public static final String DESCRIPTION = "description";

        public static final String IS_FAVORITE = "is_favorite";
        public static final String ADDED_FROM = "added_from";
        public static final String HEADLINE = "headline";
        public static final String EXPERIENCE = "experience";
        public static final String EDUCATION = "education";




        public static Uri buildUsersUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Declares only _id, id_event and id_speaker. Those names match EventsEntry.ID_EVENT and
     * SpeakersEntry.ID_SPEAKER. Its single-segment path events_has_speakers differs from the
     * two-segment events/speakers URI of SpeakerHasEventsEntry.
     */
    public static final class EventsHasSpeakersEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS_HAS_SPEAKERS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_EVENTS_HAS_SPEAKERS;

        public static final String TABLE_NAME = "events_has_speakers";

        public static final String _ID = "_id";
        public static final String ID_EVENT = "id_event";
        public static final String ID_SPEAKER = "id_speaker";


        /**
         * withAppendedId on this URI gives events_has_speakers/n, where n is this table's _id
         * rather than an event or speaker id.
         */
        public static Uri buildEventHasSpeakersUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }


    public static final class EventsDaysEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS_DAYS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_EVENTS_DAYS;

    }

    public static final class ConversationEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES_CONVERSTAION).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_MESSAGES_CONVERSTAION;

    }

    public static final class ConversationsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES_CONVERSTAIONS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_MESSAGES_CONVERSTAIONS;

    }

    /**
     * Covers the sponsors table with both dir and item MIME types. Besides contact and address
     * columns, it keeps image_width and image_height next to image_url.
     */
    public static final class SponsorsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPONSORS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_SPONSORS;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "/" + PATH_SPONSORS;

        public static final String TABLE_NAME = "sponsors";

        public static final String _ID = "_id";
        public static final String ID_SPONSOR = "id_sponsor";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String EMAIL = "email";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String LINKED_IN = "linked_in";
        public static final String PHONE = "phone";
        public static final String FAX = "fax";
        public static final String WEBSITE = "website";
        public static final String YOUTUBE = "youtube";
        public static final String TITLE = "title";
        public static final String ADDRESS = "address";
        public static final String ZIP_CODE = "zip_code";
        public static final String CITY = "city";
        public static final String IMAGE_URL = "image_url";
        public static final String IMAGE_WIDTH = "image_width";
        public static final String IMAGE_HEIGHT = "image_height";

        public static Uri buildSponsorsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * The URI path is places but TABLE_NAME is location. Code that maps a URI to a table must use
     * this constant rather than the path: buildPlacesUri(3) gives places/3 while the rows live in
     * location.
     */
    public static final class LocationsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLACES).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_PLACES;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "/" + PATH_PLACES;

        public static final String TABLE_NAME = "location";

        public static final String _ID = "_id";
        public static final String ID_LOCATION = "id_location";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String FAX = "fax";
        public static final String WEBSITE = "website";
        /**
         * Coordinates are stored as two separate columns, lat and lon.
         */
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String ADDRESS = "address";
        public static final String ZIP_CODE = "zip_code";
        public static final String CITY = "city";
        public static final String IMAGE_URL = "image_url";

        public static Uri buildPlacesUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * The URI path is threads while TABLE_NAME is thread. The column names id_sender, id_receiver,
     * id_partner, message and sent_at are the same strings as in MessagesEntry.
     */
    public static final class ThreadsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_THREADS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_THREADS;

        public static final String TABLE_NAME = "thread";

        public static final String _ID = "_id";
        public static final String ID_CONVERSATION = "id_conversation";
        public static final String ID_SENDER = "id_sender";
        public static final String ID_RECEIVER = "id_receiver";
        public static final String ID_PARTNER = "id_partner";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTNAME = "lastname";
        public static final String IMAGE_URL = "image_url";
        public static final String MESSAGE = "message";
        public static final String SENT_AT = "sent_at";
        /**
         * This column exists here but not in MessagesEntry, which instead has per-row is_read.
         */
        public static final String UNREAD_MESSAGES = "unread_messages";

        /**
         * Appends the id to this entry's CONTENT_URI (threads). For
         * example, 7 gives .../threads/7.
         */
        public static Uri buildThreadsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Covers the messages table with only a directory MIME type.
     */
    public static final class MessagesEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_MESSAGES;

        public static final String TABLE_NAME = "messages";

        public static final String _ID = "_id";
        public static final String ID_SENDER = "id_sender";
        public static final String ID_RECEIVER = "id_receiver";
        public static final String ID_PARTNER = "id_partner";
        public static final String MESSAGE = "message";
        public static final String SENT_AT = "sent_at";
        /**
         * Kept next to sent_at as its own column, so the two hold separate values for one message.
         */
        public static final String SENT_AT_DAY = "sent_at_day";
        public static final String IS_ADDED = "is_added";
        public static final String IS_READ = "is_read";
        public static final String IS_FROM_ORGANIZER = "is_from_organizer";

        /**
         * Appends the id to this entry's CONTENT_URI (messages). For
         * example, 7 gives .../messages/7.
         */
        public static Uri buildMessagesUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }


    /**
     * Covers the alerts table with only a directory MIME type. Its is_read column name matches
     * MessagesEntry.IS_READ.
     */
    public static final class AlertsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALERTS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_ALERTS;

        public static final String TABLE_NAME = "alerts";

        public static final String _ID = "_id";
        public static final String ID_ALERT = "id_alert";
        public static final String ID_NEWS = "id_news";
        /**
         * Use the constant in SQL rather than retyping the column name: the stored name is the
         * string value date_instert, not one derived from the constant's identifier.
         */
        public static final String DATE_INSERT = "date_instert";
        public static final String READABLE_DATE_INSERT = "readable_date_insert";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String MORE_INFO_TEXT = "more_info_text";
        public static final String MORE_INFO_URL = "more_info_url";
        public static final String IS_READ = "is_read";


        public static Uri buildAlertsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
    /**
     * Covers the floorplans table. It refers to a place through id_place, which is not the same
     * string as LocationsEntry's id_location.
     */
    public static final class FloorPlansEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLOORPLANS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_FLOORPLANS;

        public static final String TABLE_NAME = "floorplans";

        public static final String _ID = "_id";
        public static final String ID_PLACE = "id_place";
        public static final String NAME = "name";
        public static final String IMAGE_URL = "image_url";
        public static final String THUMB_URL = "thumb_url";


        public static Uri buildFloorPlansUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
    /**
     * Covers the albums table. Its id_album column name is the same string as
     * PhotosEntry.ID_ALBUM.
     */
    public static final class AlbumsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALBUMS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_ALBUMS;

        public static final String TABLE_NAME = "albums";

        public static final String _ID = "_id";
        public static final String ID_ALBUM = "id_album";
        public static final String NAME = "name";
        public static final String IMAGE_COUNT = "image_count";
        public static final String IMAGE_URL = "image_url";



        public static Uri buildAlbumsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
    /**
     * Covers the documents table. DOC_URL stores its value in the column document_url.
     */
    public static final class DocumentsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DOCUMENTS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_DOCUMENTS;

        public static final String TABLE_NAME = "documents";

        public static final String _ID = "_id";
        public static final String ID_DOCUMENT = "id_document";
        public static final String NAME = "name";
        public static final String DOC_URL = "document_url";
        public static final String IS_FAVORITE = "is_favorite";


        public static Uri buildDocumentsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
    /**
     * Covers the photos table. Each row carries id_album with the same name as
     * AlbumsEntry.ID_ALBUM, plus full and thumbnail image URLs.
     */
    public static final class PhotosEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PHOTOS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_PHOTOS;

        public static final String TABLE_NAME = "photos";

        public static final String _ID = "_id";
        public static final String ID_ALBUM = "id_album";
        public static final String IMAGE_URL = "image_url";
        public static final String THUMBNAIL_URL = "thumbnail_url";

        public static Uri buildPhotosUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
    /**
     * Covers the questions table. The names id_contests_question, answers and type are the same
     * strings in AnswersEntry, so a join must qualify them by table.
     */
    public static final class QuestionsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTIONS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_QUESTIONS;

        public static final String TABLE_NAME = "questions";

        public static final String _ID = "_id";
        public static final String ID_CONTESTS_QUESTION = "id_contests_question";
        public static final String QUESTION = "question";
        public static final String ANSWERS = "answers";
        public static final String IMAGE_URL = "image_url";
        public static final String TYPE = "type";

        public static Uri buildQuestionsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
    /**
     * Covers the answers table. ID_CONTESTS maps to the column id_contest, and user is a plain
     * column name here.
     */
    public static final class AnswersEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWERS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "/" + PATH_ANSWERS;

        public static final String TABLE_NAME = "answers";

        public static final String _ID = "_id";
        public static final String ID_CONTESTS_QUESTION = "id_contests_question";
        public static final String TYPE = "type";
        public static final String USER = "user";
        public static final String ANSWERS = "answers";
        public static final String ID_CONTESTS = "id_contest";

        public static Uri buildAnwersUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

}
