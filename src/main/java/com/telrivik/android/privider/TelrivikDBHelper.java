package com.telrivik.android.privider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the single database file behind TelrivikProvider. Every table has _id INTEGER PRIMARY
 * KEY, which SQLite makes an alias of the rowid, so the id that insert returns is that column's
 * value.
 */
public class TelrivikDBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "telrivik.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file has no stored version, and runs onUpgrade
     * only when this number exceeds the stored one. A schema change made only in onCreate
     * therefore reaches new installs alone; existing files keep their old tables until this number
     * is raised.
     */
    private static final int DB_VERSION = 1;

    public TelrivikDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id_event and id_track hold the server ids, and the provider's joins and id lookups match
        // on these columns, never on _id. Nothing makes id_event unique, so the same event can be
        // stored twice.
        String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + "events" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_event" + " INTEGER,"
                + "name" + " TEXT NOT NULL,"
                + "description" + " TEXT,"
                + "start_date" + " TEXT NOT NULL,"
                + "start_datetime" + " TEXT NOT NULL,"
                + "end_datetime" + " TEXT NOT NULL,"
                + "is_favorite" + " INTEGER,"
                + "id_room" + " INTEGER,"
                + "room_name" + " TEXT,"
                + "facility_name" + " TEXT,"
                + "id_track" + " INTEGER"
                + ");";
        db.execSQL(CREATE_EVENTS_TABLE);

        // tracks.id_track is the target of the provider's left join from events.id_track, and it
        // carries no unique constraint.
        String CREATE_TRACKS_TABLE = "CREATE TABLE IF NOT EXISTS " + "tracks" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_track" + " INTEGER NOT NULL,"
                + "track_name" + " TEXT,"
                + "track_color" + " INTEGER"
                + ");";
        db.execSQL(CREATE_TRACKS_TABLE);

        String CREATE_SPEAKERS_TABLE = "CREATE TABLE IF NOT EXISTS " + "speakers" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_speaker" + " INTEGER NOT NULL,"
                + "id_user" + " INTEGER NOT NULL,"
                + "firstname" + " TEXT NOT NULL,"
                + "lastname" + " TEXT NOT NULL,"
                + "is_favorite" + " INTEGER,"
                + "description" + " TEXT,"
                + "country_name" + " TEXT,"
                + "company_name" + " TEXT,"
                + "company_position" + " TEXT,"
                + "image_url" + " TEXT,"
                + "email" + " TEXT,"
                + "phone" + " TEXT,"
                + "facebook" + " TEXT,"
                + "linked_in" + " TEXT,"
                + "twitter" + " TEXT"
                + ");";
        db.execSQL(CREATE_SPEAKERS_TABLE);

        String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS " + "users" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_user" + " INTEGER NOT NULL,"
                + "firstname" + " TEXT NOT NULL,"
                + "lastname" + " TEXT NOT NULL,"
                + "is_favorite" + " INTEGER,"
                + "description" + " TEXT,"
                + "headline" + " TEXT,"
                + "country_name" + " TEXT,"
                + "image_url" + " TEXT,"
                + "email" + " TEXT,"
                + "phone" + " TEXT,"
                + "facebook" + " TEXT,"
                + "linked_in" + " TEXT,"
                + "twitter" + " TEXT,"
                + "education" + " TEXT,"
                + "experience" + " TEXT"
                + ");";
        db.execSQL(CREATE_USERS_TABLE);

        // Link table between events.id_event and speakers.id_speaker. With no foreign keys, a link
        // may point at a missing row, and the provider's inner joins then drop it. With no unique
        // pair constraint, a repeated pair yields repeated joined rows.
        String CREATE_EVENTS_HAS_SPEAKERS_TABLE = "CREATE TABLE IF NOT EXISTS " + "events_has_speakers" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_event" + " INTEGER NOT NULL,"
                + "id_speaker" + " INTEGER NOT NULL"
                + ");";
        db.execSQL(CREATE_EVENTS_HAS_SPEAKERS_TABLE);

        String CREATE_SPONSORS_TABLE = "CREATE TABLE IF NOT EXISTS " + "sponsors" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_sponsor" + " INTEGER,"
                + "name" + " TEXT NOT NULL,"
                + "title" + " TEXT,"
                + "description" + " TEXT,"
                + "address" + " TEXT,"
                + "city" + " TEXT,"
                + "zip_code" + " TEXT,"
                + "phone" + " TEXT,"
                + "fax" + " TEXT,"
                + "email" + " TEXT,"
                + "website" + " TEXT,"
                + "facebook" + " TEXT,"
                + "twitter" + " TEXT,"
                + "linked_in" + " TEXT,"
                + "youtube" + " TEXT,"
                + "image_url" + " TEXT, "
                + "image_width" + " INTEGER, "
                + "image_height" + " INTEGER"
                + ");";
        db.execSQL(CREATE_SPONSORS_TABLE);

        // The provider exposes this table under the places path, not under location.
        String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS " + "location" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_location" + " INTEGER NOT NULL,"
                + "name" + " TEXT NOT NULL,"
                + "description" + " TEXT,"
                + "address" + " TEXT,"
                + "city" + " TEXT,"
                + "zip_code" + " TEXT,"
                + "phone" + " TEXT,"
                + "fax" + " TEXT,"
                + "email" + " TEXT,"
                + "website" + " TEXT,"
                + "image_url" + " TEXT"
                + ");";
        db.execSQL(CREATE_LOCATION_TABLE);

        String CREATE_FLOORPLANS_TABLE = "CREATE TABLE IF NOT EXISTS " + "floorplans" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_place" + " INTEGER NOT NULL,"
                + "name" + " TEXT,"
                + "image_url" + " TEXT"
                + ");";
        db.execSQL(CREATE_FLOORPLANS_TABLE);

        String CREATE_DOCUMENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + "documents" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_document" + " INTEGER NOT NULL,"
                + "name" + " TEXT NOT NULL,"
                + "is_favorite" + " TEXT,"
                + "document_url" + " TEXT"
                +  ");";
        db.execSQL(CREATE_DOCUMENTS_TABLE);

        String CREATE_ALBUMS_TABLE = "CREATE TABLE IF NOT EXISTS " + "albums" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_album" + " INTEGER NOT NULL,"
                + "name" + " TEXT NOT NULL,"
                + "image_url" + " TEXT,"
                + "image_count" + " TEXT"
                +  ");";
        db.execSQL(CREATE_ALBUMS_TABLE);

        // Photos refer to an album only through id_album; no constraint ties them to albums.
        String CREATE_PHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS " + "photos" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "id_album" + " INTEGER NOT NULL,"
                + "thumbnail_url" + " TEXT,"
                + "image_url" + " TEXT"
                +  ");";
        db.execSQL(CREATE_PHOTOS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
