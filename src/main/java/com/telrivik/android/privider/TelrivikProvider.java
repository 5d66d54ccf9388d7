/*
 * Exposes the app's SQLite tables to content resolvers. Each call turns the Uri into an integer
 * code and switches on it to pick a table or a prebuilt join. Reads use plain table queries, id
 * lookups that parse the last path segment, a distinct-days query, or one of three static
 * SQLiteQueryBuilder joins. Writes accept only collection Uris, and query registers each cursor on
 * its Uri so the writes' notifications reach it. The helper built in onCreate serves every
 * operation.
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

import com.telrivik.android.privider.TelrivikContract.AlbumsEntry;
import com.telrivik.android.privider.TelrivikContract.DocumentsEntry;
import com.telrivik.android.privider.TelrivikContract.EventWithTrackEntry;
import com.telrivik.android.privider.TelrivikContract.EventsDaysEntry;
import com.telrivik.android.privider.TelrivikContract.EventsEntry;
import com.telrivik.android.privider.TelrivikContract.EventsHasSpeakersEntry;
import com.telrivik.android.privider.TelrivikContract.FloorPlansEntry;
import com.telrivik.android.privider.TelrivikContract.LocationsEntry;
import com.telrivik.android.privider.TelrivikContract.PhotosEntry;
import com.telrivik.android.privider.TelrivikContract.SpeakerHasEventsEntry;
import com.telrivik.android.privider.TelrivikContract.SpeakersEntry;
import com.telrivik.android.privider.TelrivikContract.SponsorsEntry;
import com.telrivik.android.privider.TelrivikContract.TracksEntry;
import com.telrivik.android.privider.TelrivikContract.UsersEntry;

/**
 * Serves the tables of TelrivikDBHelper through content URIs. Every operation matches the Uri
 * with sUriMatcher and throws IllegalStateException for one that does not match. A successful
 * write then notifies observers of the Uri it was given.
 */
public class TelrivikProvider extends ContentProvider {
    /**
     * Created in onCreate, which the system calls before any query or write, so each operation can
     * fetch its database from it without a null check.
     */
    private TelrivikDBHelper mDBHelper;

    /**
     * Match codes are only compared within this class, so any distinct values work; they need not
     * be ordered or grouped.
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

    /**
     * Shared by all calls; its tables are set once in the static block below and never changed, so
     * concurrent queries read the same join.
     */
    private static final SQLiteQueryBuilder sEventsHasSpeakersQueryBuilder = new SQLiteQueryBuilder();
    private static final SQLiteQueryBuilder sEventHasTrackQueryBuilder;
    private static final SQLiteQueryBuilder sSpeakerHasEventsQueryBuilder;

    static {
        // INNER JOIN keeps only link rows whose ID_SPEAKER matches a speaker, so a link to a
        // missing speaker yields no row. A column name both tables share must carry its table
        // prefix in projection or selection, or SQLite rejects it as ambiguous.
        sEventsHasSpeakersQueryBuilder.setTables(
                EventsHasSpeakersEntry.TABLE_NAME + " INNER JOIN " +
                SpeakersEntry.TABLE_NAME + " ON " +
                EventsHasSpeakersEntry.TABLE_NAME + "." + EventsHasSpeakersEntry.ID_SPEAKER + " = "
                + SpeakersEntry.TABLE_NAME + "." + SpeakersEntry.ID_SPEAKER
        );
    }

    static {
        sEventHasTrackQueryBuilder = new SQLiteQueryBuilder();
        // LEFT JOIN keeps every event, including those whose ID_TRACK is null or matches no track;
        // the track columns then come back null.
        sEventHasTrackQueryBuilder.setTables(
                EventsEntry.TABLE_NAME + " LEFT JOIN "
                + TracksEntry.TABLE_NAME + " ON "
                + EventsEntry.TABLE_NAME + "." + EventsEntry.ID_TRACK + " = "
                + TracksEntry.TABLE_NAME + "." + TracksEntry.ID_TRACK
        );
    }

    static {
        sSpeakerHasEventsQueryBuilder = new SQLiteQueryBuilder();
        // Pairs each link row with the events sharing its ID_EVENT; restricting the result to one
        // speaker is left to the caller's selection.
        sSpeakerHasEventsQueryBuilder.setTables(
                EventsHasSpeakersEntry.TABLE_NAME + " INNER JOIN "
                  + EventsEntry.TABLE_NAME + " ON "
                  + EventsHasSpeakersEntry.TABLE_NAME + "." + EventsHasSpeakersEntry.ID_EVENT + " = "
                  + EventsEntry.TABLE_NAME + "." + EventsEntry.ID_EVENT
        );
    }

    /**
     * Built once when the class loads; match only reads it, so every call can use the same
     * instance.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * "#" matches one segment of digits only, so "events/tracks" and "events/speakers" cannot fall
     * into EVENTS_ID; an events Uri with a non-numeric segment other than those two matches
     * nothing.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // This must equal the authority the provider is registered under and the one used by the
        // TelrivikContract builders. A Uri with any other authority matches nothing, and every
        // operation then throws.
        final String authority = TelrivikContract.AUTHORITY;

        matcher.addURI(authority, TelrivikContract.PATH_EVENTS, EVENTS);
        matcher.addURI(authority, TelrivikContract.PATH_TRACKS, TRACKS);
        matcher.addURI(authority, TelrivikContract.PATH_EVENTS + "/#", EVENTS_ID);
        matcher.addURI(authority, TelrivikContract.PATH_EVENTS + "/" + TelrivikContract.PATH_TRACKS, EVENTS_WITH_TRACKS);

        matcher.addURI(authority, TelrivikContract.PATH_EVENTS_DAYS, EVENTS_DAYS);

        matcher.addURI(authority, TelrivikContract.PATH_SPEAKERS, SPEAKERS);
        matcher.addURI(authority, TelrivikContract.PATH_SPEAKERS + "/#", SPEAKERS_ID);
        matcher.addURI(authority, TelrivikContract.PATH_EVENTS_HAS_SPEAKERS, EVENTS_HAS_SPEAKERS);
        matcher.addURI(authority, TelrivikContract.PATH_EVENTS + "/" + TelrivikContract.PATH_SPEAKERS,
                SPEAKER_HAS_EVENTS);

        matcher.addURI(authority, TelrivikContract.PATH_SPONSORS, SPONSORS);
        matcher.addURI(authority, TelrivikContract.PATH_SPONSORS + "/#", SPONSORS_ID);

        matcher.addURI(authority, TelrivikContract.PATH_PLACES, PLACES);
        matcher.addURI(authority, TelrivikContract.PATH_PLACES + "/#", PLACES_ID);

        matcher.addURI(authority, TelrivikContract.PATH_FLOORPLANS, FLOORPLANS);

        matcher.addURI(authority, TelrivikContract.PATH_DOCUMENTS, DOCUMENTS);
        matcher.addURI(authority, TelrivikContract.PATH_USERS, USERS);
        matcher.addURI(authority, TelrivikContract.PATH_USERS + "/#", USERS_ID);
        matcher.addURI(authority, TelrivikContract.PATH_ALBUMS, ALBUMS);
        matcher.addURI(authority, TelrivikContract.PATH_PHOTOS, PHOTOS);


        return matcher;
    }

    /**
     * The system builds providers through this public no-argument constructor; setup belongs in
     * onCreate, where getContext is available.
     */
    public TelrivikProvider() {
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper opens no file, so this stays cheap; the database is opened
        // lazily by the first read or write. Returning true reports a successful load.
        mDBHelper = new TelrivikDBHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case EVENTS:
                return EventsEntry.CONTENT_TYPE;
            case EVENTS_ID:
                return EventsEntry.CONTENT_ITEM_TYPE;
            case EVENTS_DAYS:
                return EventsDaysEntry.CONTENT_TYPE;
            case EVENTS_HAS_SPEAKERS:
                return EventsHasSpeakersEntry.CONTENT_TYPE;
            case SPEAKER_HAS_EVENTS:
                return SpeakerHasEventsEntry.CONTENT_TYPE;
            case SPEAKERS:
                return SpeakersEntry.CONTENT_TYPE;
            case SPEAKERS_ID:
                return SpeakersEntry.CONTENT_ITEM_TYPE;
            case SPONSORS:
                return SponsorsEntry.CONTENT_TYPE;
            case SPONSORS_ID:
                return SponsorsEntry.CONTENT_ITEM_TYPE;
            case PLACES:
                return LocationsEntry.CONTENT_TYPE;
            case PLACES_ID:
                return LocationsEntry.CONTENT_ITEM_TYPE;
            case FLOORPLANS:
                return FloorPlansEntry.CONTENT_TYPE;
            case TRACKS:
                return TracksEntry.CONTENT_TYPE;
            case EVENTS_WITH_TRACKS:
                return EventWithTrackEntry.CONTENT_TYPE;
            case DOCUMENTS:
                return DocumentsEntry.CONTENT_TYPE;
            case USERS:
                return UsersEntry.CONTENT_TYPE;
            case USERS_ID:
                return UsersEntry.CONTENT_ITEM_TYPE;
            case ALBUMS:
                return AlbumsEntry.CONTENT_TYPE;
            case PHOTOS:
                return PhotosEntry.CONTENT_TYPE;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Every read branch below uses this one handle; a failure to open the file surfaces here,
        // before any matching.
        final SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor return_cursor;
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                return_cursor = db.query(
                        EventsEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case EVENTS_WITH_TRACKS:
                // Grouping by events.ID_EVENT folds the rows a LEFT JOIN produces when several
                // tracks share one ID_TRACK back into one row per event. SQLite also groups NULLs
                // together, so all events with a null ID_EVENT come back as a single row.
                return_cursor = sEventHasTrackQueryBuilder.query(
                        db,
                        projection,
                        selection,
                        selectionArgs,
                        EventsEntry.TABLE_NAME + "." + EventsEntry.ID_EVENT,
                        null,
                        sortOrder
                );
                break;
            // The number is the Uri's last segment and is compared with ID_EVENT, not _ID, and the
            // caller's selection is dropped. For events/42 the clause is ID_EVENT='42'; the
            // column's INTEGER affinity converts '42', so it matches a stored 42.
            case EVENTS_ID:
                return_cursor = db.query(
                        EventsEntry.TABLE_NAME,
                        projection,
                        EventsEntry.ID_EVENT + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // Ignores the caller's projection and sortOrder and returns one EVENT_STARTDATE
            // column; DISTINCT together with grouping on that column gives one row per start date,
            // in no specified order.
            case EVENTS_DAYS:
                // distinct start dates of the events
                return_cursor = db.query(true,
                        EventsEntry.TABLE_NAME,
                        new String[]{EventsEntry.EVENT_STARTDATE},
                        selection,
                        selectionArgs,
                        EventsEntry.EVENT_STARTDATE,
                        null,
                        null,
                        null
                );
                break;
            // The caller's projection decides which joined columns return; with a null projection,
            // all columns of both tables come back, including both tables' _ID.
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
            // Filtered only by the caller's selection, so without one every linked event of every
            // speaker is returned.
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
                        SpeakersEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // As with events, the parsed number is compared with ID_SPEAKER, and the caller's
            // selection and args are not used.
            case SPEAKERS_ID:
                return_cursor = db.query(
                        SpeakersEntry.TABLE_NAME,
                        projection,
                        SpeakersEntry.ID_SPEAKER + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case SPONSORS:
                return_cursor = db.query(
                        SponsorsEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // Compared with ID_SPONSOR, which the schema allows to be null; such rows cannot be
            // reached by a sponsors/# Uri.
            case SPONSORS_ID:
                return_cursor = db.query(
                        SponsorsEntry.TABLE_NAME,
                        projection,
                        SponsorsEntry.ID_SPONSOR + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case PLACES:
                return_cursor = db.query(
                        LocationsEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // PLACES Uris read and write the locations table, and the number is compared with
            // ID_LOCATION.
            case PLACES_ID:
                return_cursor = db.query(
                        LocationsEntry.TABLE_NAME,
                        projection,
                        LocationsEntry.ID_LOCATION + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case FLOORPLANS:
                return_cursor = db.query(
                        FloorPlansEntry.TABLE_NAME,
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
                        TracksEntry.TABLE_NAME,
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
                        DocumentsEntry.TABLE_NAME,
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
                        UsersEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // Compared with ID_USER; the caller's selection and args are not used.
            case USERS_ID:
                return_cursor = db.query(
                        UsersEntry.TABLE_NAME,
                        projection,
                        UsersEntry.ID_USER + "='" + ContentUris.parseId(uri) + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            case ALBUMS:
                return_cursor = db.query(
                        AlbumsEntry.TABLE_NAME,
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
                        PhotosEntry.TABLE_NAME,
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
        // Registers the cursor for the exact Uri it was read from, so a later notifyChange on that
        // Uri, such as the write methods send, reaches this cursor's observers.
        return_cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return return_cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only collection codes have a branch; item Uris such as events/5, the joins and the days
        // Uri fall to default and throw.
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Uri return_uri;
        long inserted_id;
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                inserted_id = insertRow(uri, db, EventsEntry.TABLE_NAME, contentValues);
                // inserted_id is the new row's rowid, which is its _ID, not the ID_EVENT value
                // stored in contentValues.
                return_uri = TelrivikContract.EventsEntry.buildEventsUri(inserted_id);
                break;
            case EVENTS_HAS_SPEAKERS:
                inserted_id = insertRow(uri, db, EventsHasSpeakersEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.EventsHasSpeakersEntry.buildEventHasSpeakersUri(inserted_id);
                break;
            case SPEAKERS:
                inserted_id = insertRow(uri, db, SpeakersEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.SpeakersEntry.buildSpeakersUri(inserted_id);
                break;
            case SPONSORS:
                inserted_id = insertRow(uri, db, SponsorsEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.SponsorsEntry.buildSponsorsUri(inserted_id);
                break;
            case PLACES:
                inserted_id = insertRow(uri, db, LocationsEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.LocationsEntry.buildPlacesUri(inserted_id);
                break;
            case FLOORPLANS:
                inserted_id = insertRow(uri, db, FloorPlansEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.FloorPlansEntry.buildFloorPlansUri(inserted_id);
                break;
            case TRACKS:
                inserted_id = insertRow(uri, db, TracksEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.TracksEntry.buildTracksUri(inserted_id);
                break;
            case DOCUMENTS:
                inserted_id = insertRow(uri, db, DocumentsEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.DocumentsEntry.buildDocumentsUri(inserted_id);
                break;
            case USERS:
                inserted_id = insertRow(uri, db, UsersEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.UsersEntry.buildUsersUri(inserted_id);
                break;
            case ALBUMS:
                inserted_id = insertRow(uri, db, AlbumsEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.AlbumsEntry.buildAlbumsUri(inserted_id);
                break;
            case PHOTOS:
                inserted_id = insertRow(uri, db, PhotosEntry.TABLE_NAME, contentValues);
                return_uri = TelrivikContract.PhotosEntry.buildPhotosUri(inserted_id);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        // Sent for the collection Uri given, not the returned item Uri, and only after insertRow
        // has succeeded, since a failed insert throws before this line.
        getContext().getContentResolver().notifyChange(uri, null);

        return return_uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted_count;
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                deleted_count = db.delete(EventsEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case EVENTS_HAS_SPEAKERS:
                deleted_count = db.delete(EventsHasSpeakersEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case SPEAKERS:
                deleted_count = db.delete(SpeakersEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case SPONSORS:
                deleted_count = db.delete(SponsorsEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case PLACES:
                deleted_count = db.delete(LocationsEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case FLOORPLANS:
                deleted_count = db.delete(FloorPlansEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case TRACKS:
                deleted_count = db.delete(TracksEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case DOCUMENTS:
                deleted_count = db.delete(DocumentsEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case USERS:
                deleted_count = db.delete(UsersEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case ALBUMS:
                deleted_count = db.delete(AlbumsEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case PHOTOS:
                deleted_count = db.delete(PhotosEntry.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        // Sent even when no row matched, so observers may requery after a delete that changed
        // nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted_count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        int updated_count;
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case EVENTS:
                updated_count = db.update(EventsEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case EVENTS_HAS_SPEAKERS:
                updated_count = db.update(EventsHasSpeakersEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case SPEAKERS:
                updated_count = db.update(SpeakersEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case SPONSORS:
                updated_count = db.update(SponsorsEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case PLACES:
                updated_count = db.update(LocationsEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case FLOORPLANS:
                updated_count = db.update(FloorPlansEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case TRACKS:
                updated_count = db.update(TracksEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case DOCUMENTS:
                updated_count = db.update(DocumentsEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case USERS:
                updated_count = db.update(UsersEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case ALBUMS:
                updated_count = db.update(AlbumsEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            case PHOTOS:
                updated_count = db.update(PhotosEntry.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalStateException("Unknown URI: " + uri);
        }
        // Notification happens even for a count of zero, and always on the collection Uri passed
        // in.
        getContext().getContentResolver().notifyChange(uri, null);
        return updated_count;
    }

    /**
     * SQLiteDatabase.insert returns -1 when the row cannot be stored, for example when a NOT NULL
     * column is missing, and rowids it assigns start at 1. Any value that is not positive
     * therefore becomes a SQLException naming the caller's Uri, so insert never returns a Uri for
     * a row that is not stored.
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
