/*
 * Defines and maintains the SQLite schema for the app's local database, named by DB_NAME.
 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the stored
 * schema version is lower than DB_VERSION. onCreate builds sixteen tables covering events, tracks,
 * speakers, users, sponsors, location, media, alerts, contest questions and answers, and chat
 * threads and messages. onUpgrade keeps no rows: it drops the tables it lists, rebuilds them
 * through onCreate, and then sets a "db_upgrade" flag in default SharedPreferences.
 */
package com.telrivik.android.privider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class TelrivikDBHelper extends SQLiteOpenHelper {
	/**
	 * Public so other classes can refer to the same database file name that is passed to
	 * SQLiteOpenHelper.
	 */
	public static final String DB_NAME = "telrivik.db";
	/**
	 * Raising this makes an existing install with, for example, stored version 10 run onUpgrade on
	 * its next open, which wipes the listed tables. Lowering it hits SQLiteOpenHelper's default
	 * onDowngrade, which throws.
	 */
	private static final int DB_VERSION = 11;

	/**
	 * Kept only so onUpgrade can reach default SharedPreferences.
	 */
	private Context mContext = null;

	/**
	 * Neither creates nor opens the database; SQLiteOpenHelper does that lazily on the first
	 * getWritableDatabase or getReadableDatabase call, which is when onCreate or onUpgrade runs.
	 */
	public TelrivikDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	/**
	 * Runs for a brand-new file and is also called from onUpgrade. Every statement uses IF NOT
	 * EXISTS, so any table that still exists is kept as it is and not recreated.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        // In each table, _id INTEGER PRIMARY KEY aliases SQLite's rowid, so it is assigned
        // automatically when omitted. Server identifiers such as id_event are stored in their own
        // columns and are not declared unique.
        String sql_create = "CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY,"
                + "id_event INTEGER," + "name TEXT NOT NULL,"
                + "description TEXT," + "start_date TEXT NOT NULL,"
                + "start_datetime TEXT NOT NULL,"
                + "end_datetime TEXT NOT NULL," + "is_favorite INTEGER,"
                + "has_polls TEXT," + "id_room INTEGER," + "room_name TEXT,"
                + "facility_name TEXT," + "id_track INTEGER" + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS tracks (_id INTEGER PRIMARY KEY,"
                + "id_track INTEGER NOT NULL,"
                + "track_name TEXT,"
                + "track_color INTEGER"
                + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS speakers (_id INTEGER PRIMARY KEY,"
                + "id_speaker INTEGER NOT NULL,"
                + "id_user INTEGER NOT NULL,"
                + "firstname TEXT NOT NULL,"
                + "lastname TEXT NOT NULL,"
                + "is_favorite INTEGER,"
                + "description TEXT,"
                + "country_name TEXT,"
                + "company_name TEXT,"
                + "company_position TEXT,"
                + "image_url TEXT,"
                + "email TEXT," + "phone TEXT," + "facebook TEXT,"
                + "linked_in TEXT," + "twitter TEXT" + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS users (_id INTEGER PRIMARY KEY,"
                + "id_user INTEGER NOT NULL,"
                + "firstname TEXT NOT NULL,"
                + "lastname TEXT NOT NULL,"
                + "is_favorite INTEGER,"
                + "description TEXT,"
                + "headline TEXT,"
                + "country_name TEXT,"
                + "image_url TEXT,"
                + "email TEXT,phone TEXT,"
                + "facebook TEXT,"
                + "linked_in TEXT,"
                + "twitter TEXT,education TEXT,added_from TEXT,experience TEXT" + ");";
        db.execSQL(sql_create);

        // Link table between events and speakers keyed by id_event and id_speaker; with no UNIQUE
        // constraint, inserting the same pair twice stores two rows.
        sql_create = "CREATE TABLE IF NOT EXISTS events_has_speakers (_id INTEGER PRIMARY KEY,"
                + "id_event INTEGER NOT NULL," + "id_speaker INTEGER NOT NULL"
                + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS sponsors (_id INTEGER PRIMARY KEY,"
                + "id_sponsor INTEGER,"
                + "name TEXT NOT NULL,"
                + "title TEXT,"
                + "description TEXT,"
                + "address TEXT,"
                + "city TEXT,"
                + "zip_code TEXT,"
                + "phone TEXT,"
                + "fax TEXT,"
                + "email TEXT,"
                + "website TEXT,"
                + "facebook TEXT,"
                + "twitter TEXT,"
                + "linked_in TEXT," + "youtube TEXT," + "image_url TEXT, image_width INTEGER, image_height INTEGER" + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS location (_id INTEGER PRIMARY KEY,"
                + "id_location INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "description TEXT,"
                + "address TEXT,"
                + "city TEXT,"
                + "lon TEXT,"
                + "lat TEXT,"
                + "zip_code TEXT,"
                + "phone TEXT,"
                + "fax TEXT,"
                + "email TEXT,"
                + "website TEXT," + "image_url TEXT" + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS floorplans (_id INTEGER PRIMARY KEY,"
                + "id_place INTEGER NOT NULL,"
                + "name TEXT,"
                + "thumb_url TEXT," + "image_url TEXT" + ");";
        db.execSQL(sql_create);

        // is_favorite is TEXT here, unlike the INTEGER is_favorite in events, speakers and users,
        // so the values written to it must match that storage.
        sql_create = "CREATE TABLE IF NOT EXISTS documents (_id INTEGER PRIMARY KEY,"
                + "id_document INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "is_favorite TEXT," + "document_url TEXT" + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS albums (_id INTEGER PRIMARY KEY,"
                + "id_album INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "image_url TEXT," + "image_count TEXT" + ");";
        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS photos (_id INTEGER PRIMARY KEY,"
                + "id_album INTEGER NOT NULL,"
                + "thumbnail_url TEXT," + "image_url TEXT" + ");";
        db.execSQL(sql_create);

        // Column names such as date_instert are exact and must be matched exactly by any query or
        // ContentValues key.
        sql_create = "CREATE TABLE IF NOT EXISTS alerts (_id INTEGER PRIMARY KEY,id_alert INTEGER NOT NULL,"
                + "id_news TEXT,content TEXT,date_instert TEXT,readable_date_insert TEXT,title TEXT,more_info_url TEXT,more_info_text TEXT,is_read TEXT"
                + ");";

        db.execSQL(sql_create);

        sql_create = "CREATE TABLE IF NOT EXISTS questions (_id INTEGER PRIMARY KEY,id_contests_question TEXT,question TEXT,answers TEXT,image_url TEXT,type TEXT"
                + ");";

        db.execSQL(sql_create);

        // Declares four NOT NULL ids, so an insert that omits any of them fails with a constraint
        // error.
        sql_create = "CREATE TABLE IF NOT EXISTS thread (_id INTEGER PRIMARY KEY," +
                "id_conversation INTEGER NOT NULL," +
                "id_partner INTEGER NOT NULL," +
                "id_sender INTEGER NOT NULL," +
                "id_receiver INTEGER NOT NULL," +
                "sent_at TEXT," + "message TEXT," +
                "firstname TEXT," +
                "lastname TEXT," +
                "unread_messages INTEGER," +
                "image_url TEXT" + ");";

        db.execSQL(sql_create);

        // is_read is NOT NULL here, so every insert must supply it, unlike the TEXT is_read in
        // alerts.
        sql_create = "CREATE TABLE IF NOT EXISTS messages (" +
                "_id INTEGER PRIMARY KEY," +
                "id_partner INTEGER NOT NULL," +
                "id_sender INTEGER NOT NULL," +
                "id_receiver INTEGER NOT NULL," +
                "is_read INTEGER NOT NULL," +
                "sent_at TEXT," +
                "sent_at_day TEXT," +
                "message TEXT," +
                "is_added INTEGER," +
                "is_from_organizer TEXT" +
                ");";

        db.execSQL(sql_create);

        // Holds answers to contest questions; id_contests_question is INTEGER here, while
        // questions stores it as TEXT.
        sql_create = "CREATE TABLE IF NOT EXISTS answers (_id INTEGER PRIMARY KEY,type TEXT,user TEXT,id_contest INTEGER," +
                "id_contests_question INTEGER,answers TEXT);";

        db.execSQL(sql_create);

	}

	/**
	 * Ignores oldVersion and newVersion, so any upgrade, for example from 10 to 11, does the same
	 * drop and rebuild and loses all cached rows. SQLiteOpenHelper runs this inside a transaction,
	 * so a failing statement rolls the whole step back.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS events;");
		db.execSQL("DROP TABLE IF EXISTS tracks;");
		db.execSQL("DROP TABLE IF EXISTS speakers;");
		db.execSQL("DROP TABLE IF EXISTS users;");
		db.execSQL("DROP TABLE IF EXISTS events_has_speakers;");
		db.execSQL("DROP TABLE IF EXISTS sponsors;");
		db.execSQL("DROP TABLE IF EXISTS location;");
		db.execSQL("DROP TABLE IF EXISTS floorplans;");
		db.execSQL("DROP TABLE IF EXISTS documents;");
		db.execSQL("DROP TABLE IF EXISTS albums;");
		db.execSQL("DROP TABLE IF EXISTS photos;");
		db.execSQL("DROP TABLE IF EXISTS alerts;");
		db.execSQL("DROP TABLE IF EXISTS questions;");
		db.execSQL("DROP TABLE IF EXISTS answers;");
        db.execSQL("DROP TABLE IF EXISTS messages;");

		// Called after the drops so the dropped tables come back with the current column
		// definitions.
		onCreate(db);
		// Records that an upgrade wiped the data; commit() writes synchronously and its boolean
		// result is not checked.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		preferences.edit().putBoolean("db_upgrade", true).commit();
	}
}
