/*
 * Defines the schema of the app's local SQLite database and creates it in one pass.
 * SQLiteOpenHelper calls onCreate when the file is first opened, and onCreate runs one CREATE
 * TABLE statement per table in a fixed sequence. Every column name comes from the TelrivikContract
 * entry classes, so the provider's queries match these tables only while both use those constants.
 * No table declares foreign keys or UNIQUE constraints; rows are related only by equal id values
 * such as ID_EVENT, ID_SPEAKER and ID_TRACK.
 */
package com.telrivik.android.privider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
import com.telrivik.android.privider.TelrivikContract.UsersEntry;

/**
 * Creates the single database file behind TelrivikProvider. Every table has _id INTEGER PRIMARY
 * KEY, which SQLite makes an alias of the rowid, so the id that insert returns is that column's
 * value.
 */
public class TelrivikDBHelper extends SQLiteOpenHelper {
    /**
     * The file name within the app's database directory; a different name makes the helper create
     * and use a new, empty file.
     */
    public static final String DB_NAME = "telrivik.db";
    /**
     * SQLiteOpenHelper stores this number in the file. Raising it makes existing installs run
     * onUpgrade rather than onCreate, so schema changes must be applied there to reach them.
     */
    private static final int DB_VERSION = 1;

    public TelrivikDBHelper(Context context) {
        // A null CursorFactory gives default cursors. Nothing is opened here; the file is opened,
        // and created if absent, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside its creation transaction, so if a statement throws, no
     * table is kept and creation is retried on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is the local rowid, while ID_EVENT is what the provider's id lookup and speaker join
        // compare. ID_EVENT is nullable and not unique, so storing one event twice gives two rows.
        // Dates are TEXT, so sorting on them compares strings.
        String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + EventsEntry.TABLE_NAME + " ("
                + EventsEntry._ID + " INTEGER PRIMARY KEY,"
                + EventsEntry.ID_EVENT + " INTEGER,"
                + EventsEntry.EVENT_NAME + " TEXT NOT NULL,"
                + EventsEntry.EVENT_DESCRIPTION + " TEXT,"
                + EventsEntry.EVENT_STARTDATE + " TEXT NOT NULL,"
                + EventsEntry.EVENT_STARTDATETIME + " TEXT NOT NULL,"
                + EventsEntry.EVENT_ENDDATETIME + " TEXT NOT NULL,"
                + EventsEntry.IS_FAVORITE + " INTEGER,"
                + EventsEntry.ID_ROOM + " INTEGER,"
                + EventsEntry.ROOM_NAME + " TEXT,"
                + EventsEntry.FACILITY_NAME + " TEXT,"
                + EventsEntry.ID_TRACK + " INTEGER"
                + ");";
        db.execSQL(CREATE_EVENTS_TABLE);

        // The provider's LEFT JOIN matches events.ID_TRACK against ID_TRACK here; two track rows
        // sharing an ID_TRACK would pair with one event twice.
        String CREATE_TRACKS_TABLE = "CREATE TABLE IF NOT EXISTS " + TracksEntry.TABLE_NAME + " ("
                + TracksEntry._ID + " INTEGER PRIMARY KEY,"
                + TracksEntry.ID_TRACK + " INTEGER NOT NULL,"
                + TracksEntry.TRACK_NAME + " TEXT,"
                + TracksEntry.TRACK_COLOR + " INTEGER"
                + ");";
        db.execSQL(CREATE_TRACKS_TABLE);

        // ID_SPEAKER is matched by the SPEAKERS_ID lookup and by the join with the link table. A
        // row lacking FIRSTNAME or LASTNAME fails NOT NULL, and the provider turns that into a
        // SQLException.
        String CREATE_SPEAKERS_TABLE = "CREATE TABLE IF NOT EXISTS " + SpeakersEntry.TABLE_NAME + " ("
                + SpeakersEntry._ID + " INTEGER PRIMARY KEY,"
                + SpeakersEntry.ID_SPEAKER + " INTEGER NOT NULL,"
                + SpeakersEntry.ID_USER + " INTEGER NOT NULL,"
                + SpeakersEntry.FIRSTNAME + " TEXT NOT NULL,"
                + SpeakersEntry.LASTNAME + " TEXT NOT NULL,"
                + SpeakersEntry.IS_FAVORITE + " INTEGER,"
                + SpeakersEntry.DESCRIPTION + " TEXT,"
                + SpeakersEntry.COUNTRY_NAME + " TEXT,"
                + SpeakersEntry.COMPANY_NAME + " TEXT,"
                + SpeakersEntry.COMPANY_POSITION + " TEXT,"
                + SpeakersEntry.IMAGE_URL + " TEXT,"
                + SpeakersEntry.EMAIL + " TEXT,"
                + SpeakersEntry.PHONE + " TEXT,"
                + SpeakersEntry.FACEBOOK + " TEXT,"
                + SpeakersEntry.LINKED_IN + " TEXT,"
                + SpeakersEntry.TWITTER + " TEXT"
                + ");";
        db.execSQL(CREATE_SPEAKERS_TABLE);

        String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS " + UsersEntry.TABLE_NAME + " ("
                + UsersEntry._ID + " INTEGER PRIMARY KEY,"
                + UsersEntry.ID_USER + " INTEGER NOT NULL,"
                + UsersEntry.FIRSTNAME + " TEXT NOT NULL,"
                + UsersEntry.LASTNAME + " TEXT NOT NULL,"
                + UsersEntry.IS_FAVORITE + " INTEGER,"
                + UsersEntry.DESCRIPTION + " TEXT,"
                + UsersEntry.HEADLINE + " TEXT,"
                + UsersEntry.COUNTRY_NAME + " TEXT,"
                + UsersEntry.IMAGE_URL + " TEXT,"
                + UsersEntry.EMAIL + " TEXT,"
                + UsersEntry.PHONE + " TEXT,"
                + UsersEntry.FACEBOOK + " TEXT,"
                + UsersEntry.LINKED_IN + " TEXT,"
                + UsersEntry.TWITTER + " TEXT,"
                + UsersEntry.EDUCATION + " TEXT,"
                + UsersEntry.EXPERIENCE + " TEXT"
                + ");";
        db.execSQL(CREATE_USERS_TABLE);

        // One row per event–speaker pair, joined to speakers on ID_SPEAKER and to events on
        // ID_EVENT; the same pair can be stored twice.
        String CREATE_EVENTS_HAS_SPEAKERS_TABLE = "CREATE TABLE IF NOT EXISTS " + EventsHasSpeakersEntry.TABLE_NAME + " ("
                + EventsHasSpeakersEntry._ID + " INTEGER PRIMARY KEY,"
                + EventsHasSpeakersEntry.ID_EVENT + " INTEGER NOT NULL,"
                + EventsHasSpeakersEntry.ID_SPEAKER + " INTEGER NOT NULL"
                + ");";
        db.execSQL(CREATE_EVENTS_HAS_SPEAKERS_TABLE);

        String CREATE_SPONSORS_TABLE = "CREATE TABLE IF NOT EXISTS " + SponsorsEntry.TABLE_NAME + " ("
                + SponsorsEntry._ID + " INTEGER PRIMARY KEY,"
                + SponsorsEntry.ID_SPONSOR + " INTEGER,"
                + SponsorsEntry.NAME + " TEXT NOT NULL,"
                + SponsorsEntry.TITLE + " TEXT,"
                + SponsorsEntry.DESCRIPTION + " TEXT,"
                + SponsorsEntry.ADDRESS + " TEXT,"
                + SponsorsEntry.CITY + " TEXT,"
                + SponsorsEntry.ZIP_CODE + " TEXT,"
                + SponsorsEntry.PHONE + " TEXT,"
                + SponsorsEntry.FAX + " TEXT,"
                + SponsorsEntry.EMAIL + " TEXT,"
                + SponsorsEntry.WEBSITE + " TEXT,"
                + SponsorsEntry.FACEBOOK + " TEXT,"
                + SponsorsEntry.TWITTER + " TEXT,"
                + SponsorsEntry.LINKED_IN + " TEXT,"
                + SponsorsEntry.YOUTUBE + " TEXT,"
                + SponsorsEntry.IMAGE_URL + " TEXT, "
                + SponsorsEntry.IMAGE_WIDTH + " INTEGER, "
                + SponsorsEntry.IMAGE_HEIGHT + " INTEGER"
                + ");";
        db.execSQL(CREATE_SPONSORS_TABLE);

        String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS " + LocationsEntry.TABLE_NAME + " ("
                + LocationsEntry._ID + " INTEGER PRIMARY KEY,"
                + LocationsEntry.ID_LOCATION + " INTEGER NOT NULL,"
                + LocationsEntry.NAME + " TEXT NOT NULL,"
                + LocationsEntry.DESCRIPTION + " TEXT,"
                + LocationsEntry.ADDRESS + " TEXT,"
                + LocationsEntry.CITY + " TEXT,"
                + LocationsEntry.ZIP_CODE + " TEXT,"
                + LocationsEntry.PHONE + " TEXT,"
                + LocationsEntry.FAX + " TEXT,"
                + LocationsEntry.EMAIL + " TEXT,"
                + LocationsEntry.WEBSITE + " TEXT,"
                + LocationsEntry.IMAGE_URL + " TEXT"
                + ");";
        db.execSQL(CREATE_LOCATION_TABLE);

        String CREATE_FLOORPLANS_TABLE = "CREATE TABLE IF NOT EXISTS " + FloorPlansEntry.TABLE_NAME + " ("
                + FloorPlansEntry._ID + " INTEGER PRIMARY KEY,"
                + FloorPlansEntry.ID_PLACE + " INTEGER NOT NULL,"
                + FloorPlansEntry.NAME + " TEXT,"
                + FloorPlansEntry.IMAGE_URL + " TEXT"
                + ");";
        db.execSQL(CREATE_FLOORPLANS_TABLE);

        // IS_FAVORITE has TEXT affinity here, unlike events and speakers, so a stored 1 is kept as
        // '1'.
        String CREATE_DOCUMENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + DocumentsEntry.TABLE_NAME + " ("
                + DocumentsEntry._ID + " INTEGER PRIMARY KEY,"
                + DocumentsEntry.ID_DOCUMENT + " INTEGER NOT NULL,"
                + DocumentsEntry.NAME + " TEXT NOT NULL,"
                + DocumentsEntry.IS_FAVORITE + " TEXT,"
                + DocumentsEntry.DOC_URL + " TEXT"
                +  ");";
        db.execSQL(CREATE_DOCUMENTS_TABLE);

        // IMAGE_COUNT also has TEXT affinity, so sorting by it puts '10' before '9'.
        String CREATE_ALBUMS_TABLE = "CREATE TABLE IF NOT EXISTS " + AlbumsEntry.TABLE_NAME + " ("
                + AlbumsEntry._ID + " INTEGER PRIMARY KEY,"
                + AlbumsEntry.ID_ALBUM + " INTEGER NOT NULL,"
                + AlbumsEntry.NAME + " TEXT NOT NULL,"
                + AlbumsEntry.IMAGE_URL + " TEXT,"
                + AlbumsEntry.IMAGE_COUNT + " TEXT"
                +  ");";
        db.execSQL(CREATE_ALBUMS_TABLE);

        String CREATE_PHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS " + PhotosEntry.TABLE_NAME + " ("
                + PhotosEntry._ID + " INTEGER PRIMARY KEY,"
                + PhotosEntry.ID_ALBUM + " INTEGER NOT NULL,"
                + PhotosEntry.THUMBNAIL_URL + " TEXT,"
                + PhotosEntry.IMAGE_URL + " TEXT"
                +  ");";
        db.execSQL(CREATE_PHOTOS_TABLE);
    }

    /**
     * Runs only when DB_VERSION exceeds the stored version; with this empty body such a bump
     * updates the stored number and leaves every table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
