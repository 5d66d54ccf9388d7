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
 * Serves the tables of TelrivikDBHelper through content URIs. Every operation matches the Uri
 * with sUriMatcher and throws IllegalStateException for one that does not match. A successful
 * write then notifies observers of the Uri it was given.
 */
public class TelrivikProvider extends ContentProvider {
    private TelrivikDBHelper mDBHelper;

    /**
     * Match codes for sUriMatcher. They only need to differ from each other and from
     * UriMatcher.NO_MATCH.
     */
    static final private int EVENTS = 100;
    static final private int EVENTS_ID = 101;
    static final private int EVENTS_DAYS = 110;
    static final private int SPEAKERS = 200;
    static final private int SPEAKERS_ID = 201;
    static final private int EVENTS_HAS_SPEAKERS = 120;
    static final private int SPEAKER_HAS_EVENTS = 130;
    static final private int SPONSORS = 300;
    static final private int SPONSORS_ID = 301;
    static final private int PLACES = 400;
    static final private int PLACES_ID = 401;
    static final private int FLOORPLANS = 410;
    static final private int TRACKS = 500;
    static final private int EVENTS_WITH_TRACKS = 501;
    static final private int DOCUMENTS = 600;
    static final private int USERS = 700;
    static final private int USERS_ID = 701;
    static final private int ALBUMS = 800;
    static final private int PHOTOS = 850;

    private static final SQLiteQueryBuilder sEventsHasSpeakersQueryBuilder = new SQLiteQueryBuilder();
    private static final SQLiteQueryBuilder sEventHasTrackQueryBuilder;
    private static final SQLiteQueryBuilder sSpeakerHasEventsQueryBuilder;

    static {
        // This is an inner join, so a link whose id_speaker has no speakers row is left out. Both
        // tables have _id and id_speaker, so those names must be table-qualified in projection,
        // selection and sortOrder, or SQLite rejects them as ambiguous.
        sEventsHasSpeakersQueryBuilder.setTables(
                "events_has_speakers" + " INNER JOIN " +
                "speakers" + " ON " +
                "events_has_speakers" + "." + "id_speaker" + " = "
                + "speakers" + "." + "id_speaker"
        );
    }

    static {
        sEventHasTrackQueryBuilder = new SQLiteQueryBuilder();
        // The left join keeps every event; an event whose id_track is null or absent from tracks
        // comes back with null track columns. _id and id_track exist in both tables and must be
        // qualified.
        sEventHasTrackQueryBuilder.setTables(
                "events" + " LEFT JOIN "
                + "tracks" + " ON "
                + "events" + "." + "id_track" + " = "
                + "tracks" + "." + "id_track"
        );
    }

    static {
        sSpeakerHasEventsQueryBuilder = new SQLiteQueryBuilder();
        // Events are joined through the link table here, so a speaker's events come from a
        // selection on events_has_speakers.id_speaker. _id and id_event exist in both tables and
        // must be qualified.
        sSpeakerHasEventsQueryBuilder.setTables(
                "events_has_speakers" + " INNER JOIN "
                  + "events" + " ON "
                  + "events_has_speakers" + "." + "id_event" + " = "
                  + "events" + "." + "id_event"
        );
    }

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // This must equal the authority the provider is registered under and the one used by the
        // TelrivikContract builders. A Uri with any other authority matches nothing, and every
        // operation then throws.
        final String authority = "com.telrivik.android.oriflameexecutive2015.provider";

        matcher.addURI(authority, "events", EVENTS);
        matcher.addURI(authority, "tracks", TRACKS);
        // A '#' segment matches only digits, so events/tracks and events/speakers never fall into
        // EVENTS_ID and reach their own codes below.
        matcher.addURI(authority, "events" + "/#", EVENTS_ID);
        matcher.addURI(authority, "events" + "/" + "tracks", EVENTS_WITH_TRACKS);

        matcher.addURI(authority, "events_days", EVENTS_DAYS);

        matcher.addURI(authority, "speakers", SPEAKERS);
        matcher.addURI(authority, "speakers" + "/#", SPEAKERS_ID);
        matcher.addURI(authority, "events_has_speakers", EVENTS_HAS_SPEAKERS);
        // This path returns events joined through events_has_speakers, while the
        // events_has_speakers path returns speakers.
        matcher.addURI(authority, "events" + "/" + "speakers",
                SPEAKER_HAS_EVENTS);

        matcher.addURI(authority, "sponsors", SPONSORS);
        matcher.addURI(authority, "sponsors" + "/#", SPONSORS_ID);

        matcher.addURI(authority, "places", PLACES);
        matcher.addURI(authority, "places" + "/#", PLACES_ID);

        matcher.addURI(authority, "floorplans", FLOORPLANS);

        matcher.addURI(authority, "documents", DOCUMENTS);
        matcher.addURI(authority, "users", USERS);
        matcher.addURI(authority, "users" + "/#", USERS_ID);
        matcher.addURI(authority, "albums", ALBUMS);
        matcher.addURI(authority, "photos", PHOTOS);


        return matcher;
    }

    public TelrivikProvider() {
    }

    @Override
    public boolean onCreate() {
        // This only constructs the helper. The database file is opened, and on first use created
        // through onCreate, when query or a write first asks for it.
        mDBHelper = new TelrivikDBHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);

        // Collection paths report a dir type and /# paths an item type. An unknown Uri throws
        // instead of returning null.
        switch (match) {
            case EVENTS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/events";
            case EVENTS_ID:
                return "vnd.android.cursor.item/com.telrivik.android.oriflameexecutive2015.provider/events";
            case EVENTS_DAYS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/events_days";
            case EVENTS_HAS_SPEAKERS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/events_has_speakers";
            case SPEAKER_HAS_EVENTS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/events/speakers";
            case SPEAKERS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/speakers";
            case SPEAKERS_ID:
                return "vnd.android.cursor.item/com.telrivik.android.oriflameexecutive2015.provider/speakers";
            case SPONSORS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/sponsors";
            case SPONSORS_ID:
                return "vnd.android.cursor.item/com.telrivik.android.oriflameexecutive2015.provider/sponsors";
            case PLACES:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/places";
            case PLACES_ID:
                return "vnd.android.cursor.item/com.telrivik.android.oriflameexecutive2015.provider/places";
            case FLOORPLANS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/floorplans";
            case TRACKS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/tracks";
            case EVENTS_WITH_TRACKS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/events/tracks";
            case DOCUMENTS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/documents";
            case USERS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/users";
            case USERS_ID:
                return "vnd.android.cursor.item/com.telrivik.android.oriflameexecutive2015.provider/users";
            case ALBUMS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/albums";
            case PHOTOS:
                return "vnd.android.cursor.dir/com.telrivik.android.oriflameexecutive2015.provider/photos";
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor return_cursor;
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                return_cursor = db.query(
                        "events",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case EVENTS_WITH_TRACKS:
                // Grouping by events.id_event gives one row per event even when tracks holds
                // several rows with the same id_track. For such a group SQLite takes the track
                // columns from one of those rows. Events that share an id_event also collapse into
                // a single row.
                return_cursor = sEventHasTrackQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        "events" + "." + "id_event",
                        null,
                        sortOrder
                );
                break;
            case EVENTS_ID:
                // Id lookups ignore the caller's selection and selectionArgs. The numeric segment
                // is compared as a quoted literal, which the INTEGER affinity of id_event
                // converts, so events/42 finds the row with id_event 42.
                return_cursor = db.query(
                        "events",
                        projection,
                        "id_event" + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // Projection and sortOrder are ignored here. The result always has the single column
            // start_date, one row per distinct value, in no defined order.
            case EVENTS_DAYS:
                // distinct start dates of the events
                return_cursor = db.query(true,
                        "events",
                        new String[]{"start_date"},
                        selection,
                        selectionArgs,
                        "start_date",
                        null,
                        null,
                        null
                );
                break;
            case EVENTS_HAS_SPEAKERS:
                return_cursor = sEventsHasSpeakersQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder

                );
                break;
            case SPEAKER_HAS_EVENTS:
                return_cursor = sSpeakerHasEventsQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SPEAKERS:
                return_cursor = db.query(
                        "speakers",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SPEAKERS_ID:
                return_cursor = db.query(
                        "speakers",
                        projection,
                        "id_speaker" + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SPONSORS:
                return_cursor = db.query(
                        "sponsors",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SPONSORS_ID:
                return_cursor = db.query(
                        "sponsors",
                        projection,
                        "id_sponsor" + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case PLACES:
                return_cursor = db.query(
                        "location",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case PLACES_ID:
                return_cursor = db.query(
                        "location",
                        projection,
                        "id_location" + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case FLOORPLANS:
                return_cursor = db.query(
                        "floorplans",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case TRACKS:
                return_cursor = db.query(
                        "tracks",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case DOCUMENTS:
                return_cursor = db.query(
                        "documents",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case USERS:
                return_cursor = db.query(
                        "users",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case USERS_ID:
                return_cursor = db.query(
                        "users",
                        projection,
                        "id_user" + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case ALBUMS:
                return_cursor = db.query(
                        "albums",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case PHOTOS:
                return_cursor = db.query(
                        "photos",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        // The cursor hears of changes to this Uri and its descendants. Writes notify only the Uri
        // they were sent to, so a cursor from events/tracks or events/speakers hears of writes to
        // events but not of writes to tracks or events_has_speakers.
        return_cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return return_cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only collection paths accept inserts; /# paths, events_days and the join paths fall to
        // the default and throw.
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Uri return_uri;
        // This holds the new row's _id, the rowid SQLite assigned, and the returned Uri is built
        // from it.
        long inserted_id;
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                inserted_id = insertRow(uri, db, "events", contentValues);
                return_uri = TelrivikContract.EventsEntry.buildEventsUri(inserted_id);
                break;
            case EVENTS_HAS_SPEAKERS:
                inserted_id = insertRow(uri, db, "events_has_speakers", contentValues);
                return_uri = TelrivikContract.EventsHasSpeakersEntry.buildEventHasSpeakersUri(inserted_id);
                break;
            case SPEAKERS:
                inserted_id = insertRow(uri, db, "speakers", contentValues);
                return_uri = TelrivikContract.SpeakersEntry.buildSpeakersUri(inserted_id);
                break;
            case SPONSORS:
                inserted_id = insertRow(uri, db, "sponsors", contentValues);
                return_uri = TelrivikContract.SponsorsEntry.buildSponsorsUri(inserted_id);
                break;
            case PLACES:
                inserted_id = insertRow(uri, db, "location", contentValues);
                return_uri = TelrivikContract.LocationsEntry.buildPlacesUri(inserted_id);
                break;
            case FLOORPLANS:
                inserted_id = insertRow(uri, db, "floorplans", contentValues);
                return_uri = TelrivikContract.FloorPlansEntry.buildFloorPlansUri(inserted_id);
                break;
            case TRACKS:
                inserted_id = insertRow(uri, db, "tracks", contentValues);
                return_uri = TelrivikContract.TracksEntry.buildTracksUri(inserted_id);
                break;
            case DOCUMENTS:
                inserted_id = insertRow(uri, db, "documents", contentValues);
                return_uri = TelrivikContract.DocumentsEntry.buildDocumentsUri(inserted_id);
                break;
            case USERS:
                inserted_id = insertRow(uri, db, "users", contentValues);
                return_uri = TelrivikContract.UsersEntry.buildUsersUri(inserted_id);
                break;
            case ALBUMS:
                inserted_id = insertRow(uri, db, "albums", contentValues);
                return_uri = TelrivikContract.AlbumsEntry.buildAlbumsUri(inserted_id);
                break;
            case PHOTOS:
                inserted_id = insertRow(uri, db, "photos", contentValues);
                return_uri = TelrivikContract.PhotosEntry.buildPhotosUri(inserted_id);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        // Reached only after a successful insert, because insertRow throws first on failure, so no
        // change is announced for a failed insert.
        getContext().getContentResolver().notifyChange(uri, null);

        return return_uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table. Observers are notified even when
        // nothing was deleted.
        int deleted_count;
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                deleted_count = db.delete("events", selection, selectionArgs);
                break;
            case EVENTS_HAS_SPEAKERS:
                deleted_count = db.delete("events_has_speakers", selection, selectionArgs);
                break;
            case SPEAKERS:
                deleted_count = db.delete("speakers", selection, selectionArgs);
                break;
            case SPONSORS:
                deleted_count = db.delete("sponsors", selection, selectionArgs);
                break;
            case PLACES:
                deleted_count = db.delete("location", selection, selectionArgs);
                break;
            case FLOORPLANS:
                deleted_count = db.delete("floorplans", selection, selectionArgs);
                break;
            case TRACKS:
                deleted_count = db.delete("tracks", selection, selectionArgs);
                break;
            case DOCUMENTS:
                deleted_count = db.delete("documents", selection, selectionArgs);
                break;
            case USERS:
                deleted_count = db.delete("users", selection, selectionArgs);
                break;
            case ALBUMS:
                deleted_count = db.delete("albums", selection, selectionArgs);
                break;
            case PHOTOS:
                deleted_count = db.delete("photos", selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted_count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        // As in delete, a null selection updates every row, and observers are notified even when
        // the count is zero.
        int updated_count;
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                updated_count = db.update("events", contentValues, selection, selectionArgs);
                break;
            case EVENTS_HAS_SPEAKERS:
                updated_count = db.update("events_has_speakers", contentValues, selection, selectionArgs);
                break;
            case SPEAKERS:
                updated_count = db.update("speakers", contentValues, selection, selectionArgs);
                break;
            case SPONSORS:
                updated_count = db.update("sponsors", contentValues, selection, selectionArgs);
                break;
            case PLACES:
                updated_count = db.update("location", contentValues, selection, selectionArgs);
                break;
            case FLOORPLANS:
                updated_count = db.update("floorplans", contentValues, selection, selectionArgs);
                break;
            case TRACKS:
                updated_count = db.update("tracks", contentValues, selection, selectionArgs);
                break;
            case DOCUMENTS:
                updated_count = db.update("documents", contentValues, selection, selectionArgs);
                break;
            case USERS:
                updated_count = db.update("users", contentValues, selection, selectionArgs);
                break;
            case ALBUMS:
                updated_count = db.update("albums", contentValues, selection, selectionArgs);
                break;
            case PHOTOS:
                updated_count = db.update("photos", contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return updated_count;
    }

    /**
     * SQLiteDatabase.insert reports failure as -1 rather than throwing, and this turns that into
     * an SQLException naming the Uri. Empty values with a null nullColumnHack fail this way too.
     * An id of 0 or below counts as failure as well; it can only occur when the caller sets _id
     * that way.
     */
    private long insertRow(Uri uri, SQLiteDatabase db, String table_name, ContentValues values) {
        long inserted_id;
        inserted_id = db.insert(table_name, null, values);
        if (inserted_id > 0) {
            return inserted_id;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }
}
