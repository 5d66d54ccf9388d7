/*
 * Constants shared by the content provider and its callers: one authority, a base content URI, and
 * one nested class per table or query. Each nested class gives the CONTENT_URI that callers pass
 * to ContentResolver, and MIME type strings for the provider to report. Most classes also give the
 * column names for cursors and ContentValues, and a builder that appends a numeric id.
 * SponsorListFragment, for example, inserts into and queries SponsorsEntry.CONTENT_URI using these
 * column names. Nested classes implement BaseColumns, and those that list columns declare _ID with
 * the same value, "_id".
 */
package com.telrivik.android.privider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class TelrivikContract {

    /**
     * Content URIs reach a provider through this authority, so it must equal the authority the
     * provider is registered under.
     */
    public static final String AUTHORITY = "com.telrivik.android.oriflameexecutive2015.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String PATH_EVENTS = "events";
    public static final String PATH_SPEAKERS = "speakers";
    public static final String PATH_EVENTS_HAS_SPEAKERS = "events_has_speakers";
    public static final String PATH_TRACKS = "tracks";
    public static final String PATH_USERS = "users";
    /**
     * Used only in a MIME type string. The matching URI in SpeakerHasEventsEntry is built with two
     * appendPath calls, because appendPath would encode the slash in this value.
     */
    public static final String PATH_SPEAKER_HAS_EVENTS = "events/speakers";
    public static final String PATH_EVENTS_WITH_TRACKS = "events/tracks";
    public static final String PATH_PLACES = "places";
    public static final String PATH_SPONSORS = "sponsors";
    public static final String PATH_DOCUMENTS = "documents";
    public static final String PATH_ALBUMS = "albums";
    public static final String PATH_PHOTOS = "photos";
    public static final String PATH_FLOORPLANS = "floorplans";
    public static final String PATH_EVENTS_DAYS = "events_days";


    /**
     * Floor plan rows, each with an image URL and a link to a place through id_place.
     */
    public static final class FloorPlansEntry implements BaseColumns {

        public static final String TABLE_NAME = PATH_FLOORPLANS;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_FLOORPLANS).
                build();

        /**
         * CURSOR_DIR_BASE_TYPE is "vnd.android.cursor.dir", so this is the type for a set of rows:
         * vnd.android.cursor.dir/<authority>/floorplans.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_FLOORPLANS;

        public static Uri buildFloorPlansUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String IMAGE_URL = "image_url";
        public static final String NAME = "name";
        public static final String ID_PLACE = "id_place";

    }

    /**
     * Album rows. IMAGE_COUNT is a stored column, not a count computed from PhotosEntry.
     */
    public static final class AlbumsEntry implements BaseColumns {

        public static final String TABLE_NAME = PATH_ALBUMS;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_ALBUMS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_ALBUMS;

        public static Uri buildAlbumsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String IMAGE_URL = "image_url";
        public static final String NAME = "name";
        public static final String ID_ALBUM = "id_album";
        public static final String IMAGE_COUNT = "image_count";

    }

    /**
     * Photo rows, each pointing to its album through id_album. That is the same column name
     * AlbumsEntry uses.
     */
    public static final class PhotosEntry implements BaseColumns {

        public static final String TABLE_NAME = PATH_PHOTOS;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_PHOTOS).
                build();

        public static final String CONTENT_TYPE =
                        ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_PHOTOS;

        public static Uri buildPhotosUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String IMAGE_URL = "image_url";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String ID_ALBUM = "id_album";

    }

    /**
     * Document rows with a download URL in document_url and a favorite flag.
     */
    public static final class DocumentsEntry implements BaseColumns {

        public static final String TABLE_NAME = PATH_DOCUMENTS;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_DOCUMENTS).
                build();

        public static final String CONTENT_TYPE =
                        ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_DOCUMENTS;

        public static Uri buildDocumentsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String ID_DOCUMENT = "id_document";
        public static final String DOC_URL = "document_url";
        public static final String IS_FAVORITE = "is_favorite";

    }

    /**
     * Sponsor rows. Except for _ID, each column here is filled from the JSON key of the same name
     * in SponsorListFragment.addSponsor.
     */
    public static final class SponsorsEntry implements BaseColumns {

        public static final String TABLE_NAME = PATH_SPONSORS;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_SPONSORS).
                build();

        public static final String CONTENT_TYPE =
                        ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_SPONSORS;

        /**
         * CURSOR_ITEM_BASE_TYPE is "vnd.android.cursor.item", so this is the type for a single
         * sponsor, such as one addressed by buildSponsorsUri.
         */
        public static final String CONTENT_ITEM_TYPE =
                        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_SPONSORS;

        public static Uri buildSponsorsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String ID_SPONSOR = "id_sponsor";
        public static final String NAME = "name";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String ADDRESS = "address";
        public static final String CITY = "city";
        public static final String ZIP_CODE = "zip_code";
        public static final String PHONE = "phone";
        public static final String FAX = "fax";
        public static final String EMAIL = "email";
        public static final String WEBSITE = "website";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String LINKED_IN = "linked_in";
        public static final String YOUTUBE = "youtube";
        public static final String IMAGE_URL = "image_url";
        /**
         * The logo's original pixel size. It is written only when the JSON has
         * image_original_size. SponsorListCursorAdapter divides IMAGE_HEIGHT by IMAGE_WIDTH to
         * size the logo.
         */
        public static final String IMAGE_WIDTH = "image_width";
        public static final String IMAGE_HEIGHT = "image_height";

    }

    public static final class LocationsEntry implements BaseColumns {

        /**
         * The table name differs from the URI path. Rows live in table "location", but are
         * addressed under PATH_PLACES.
         */
        public static final String TABLE_NAME = "location";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                        appendPath(PATH_PLACES).
                        build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_PLACES;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_PLACES;

        public static Uri buildPlacesUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String ID_LOCATION = "id_location";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String ADDRESS = "address";
        public static final String CITY = "city";
        public static final String ZIP_CODE = "zip_code";
        public static final String PHONE = "phone";
        public static final String FAX = "fax";
        public static final String EMAIL = "email";
        public static final String WEBSITE = "website";
        public static final String IMAGE_URL = "image_url";

    }

    public static final class UsersEntry implements BaseColumns {

        /**
         * Same string as PATH_USERS, so the table name and URI path match.
         */
        public static final String TABLE_NAME = "users";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_USERS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_USERS;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_USERS;

        public static Uri buildUsersUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String ID_USER = "id_user";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTNAME = "lastname";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String DESCRIPTION = "description";
        public static final String IMAGE_URL = "image_url";
        public static final String HEADLINE = "headline";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String LINKED_IN = "linked_in";
        public static final String EXPERIENCE = "experience";
        public static final String EDUCATION = "education";
        public static final String COUNTRY_NAME = "country_name";
        public static final String IS_FAVORITE = "is_favorite";

    }

    /**
     * Speaker rows. ID_USER appears here and in UsersEntry with the same name.
     */
    public static final class SpeakersEntry implements BaseColumns {

        public static final String TABLE_NAME = "speakers";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_SPEAKERS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_SPEAKERS;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_SPEAKERS;

        public static Uri buildSpeakersUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String ID_SPEAKER = "id_speaker";
        public static final String ID_USER = "id_user";
        public static final String FIRSTNAME = "firstname";
        public static final String LASTNAME = "lastname";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String DESCRIPTION = "description";
        public static final String IMAGE_URL = "image_url";
        public static final String COMPANY_NAME = "company_name";
        public static final String COMPANY_POSITION = "company_position";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String LINKED_IN = "linked_in";
        public static final String COUNTRY_NAME = "country_name";
        public static final String IS_FAVORITE = "is_favorite";
    }

    /**
     * Event rows. The constants below keep an EVENT_ prefix, but the column names they hold have
     * none: EVENT_NAME is "name".
     */
    public static final class EventsEntry implements BaseColumns {

        public static final String TABLE_NAME = "events";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_EVENTS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_EVENTS;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_EVENTS;

        public static Uri buildEventsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String EVENT_NAME = "name";
        public static final String EVENT_DESCRIPTION = "description";
        public static final String EVENT_STARTDATE = "start_date";
        public static final String EVENT_STARTDATETIME = "start_datetime";
        public static final String EVENT_ENDDATETIME = "end_datetime";
        public static final String ID_ROOM = "id_room";
        public static final String ROOM_NAME = "room_name";
        public static final String FACILITY_NAME = "facility_name";
        public static final String ID_EVENT = "id_event";
        public static final String ID_TRACK = "id_track";
        public static final String IS_FAVORITE = "is_favorite";

    }

    /**
     * Track rows. buildTracksUri appends an id to the tracks URI.
     */
    public static final class TracksEntry implements BaseColumns {

        /**
         * A plain literal, equal to PATH_TRACKS.
         */
        public static final String TABLE_NAME = "tracks";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_TRACKS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_TRACKS;

        public static Uri buildTracksUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static final String _ID = "_id";
        public static final String TRACK_COLOR = "track_color";
        public static final String TRACK_NAME = "track_name";
        public static final String ID_TRACK = "id_track";

    }

    /**
     * No table name or column names are declared here. It only names a URI and a type.
     */
    public static final class EventWithTrackEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_EVENTS).
                appendPath(PATH_TRACKS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_EVENTS_WITH_TRACKS;

    }


    public static final class SpeakerHasEventsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_EVENTS).
                appendPath(PATH_SPEAKERS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" + PATH_SPEAKER_HAS_EVENTS;

    }

    /**
     * A URI and type under events_days, with no table name, columns or id builder.
     */
    public static final class EventsDaysEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_EVENTS_DAYS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "/" +PATH_EVENTS_DAYS;

    }


    /**
     * Link rows between events and speakers, one row per pair of id_event and id_speaker.
     */
    public static final class EventsHasSpeakersEntry implements BaseColumns {

        public static final String TABLE_NAME = PATH_EVENTS_HAS_SPEAKERS;

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath(PATH_EVENTS_HAS_SPEAKERS).
                build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" +AUTHORITY + "/" + PATH_EVENTS_HAS_SPEAKERS;

        public static Uri buildEventHasSpeakersUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * The same column names as the id columns in EventsEntry and SpeakersEntry.
         */
        public static final String _ID = "_id";
        public static final String ID_EVENT = "id_event";
        public static final String ID_SPEAKER = "id_speaker";

    }

}
