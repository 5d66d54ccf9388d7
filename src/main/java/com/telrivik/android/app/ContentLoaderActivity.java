/*
 * Downloads conference content into the app's content provider as a fixed chain of modules, then
 * opens MainActivity. The order is events (with tracks and event-speaker links), speakers,
 * sponsors, places (with floor plans), galleries (albums and photos) and documents. Each success
 * callback writes its rows, saves its LoadedModules id under KEY_LAST_MODULE_LOADED and starts the
 * next module, so only one module's request is in flight at a time. Any failure shows
 * LoaderErrorAlertDialog, and retrying resumes after the saved module through
 * restartLoadingFromModule. Favourite flags survive the reload because favourite ids are saved to
 * preferences before tables are cleared and matched again as rows are rewritten.
 */
package com.telrivik.android.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.events.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoaderActivity extends Activity
{
    /**
     * Filled by saveTracksToPrefs from the tracks table and stored as its JSON string under the
     * "tracks" preference.
     */
    private JSONArray mTrackArray;
    //LOADED MODULES IDS

    public interface LoadedModules
    {
        /**
         * Values saved under KEY_LAST_MODULE_LOADED, naming the last module that finished. Load
         * order is events, speakers, sponsors, places, gallery, documents, so LOADED_GALLERY (6)
         * is saved before LOADED_DOCUMENTS (5). The code only compares them for equality in
         * restartLoadingFromModule's switch.
         */
        public static final int NOTHING_LOADED = 0;
        public static final int LOADED_EVENTS = 1;
        public static final int LOADED_SPEAKERS = 2;
        public static final int LOADED_SPONSORS = 3;
        public static final int LOADED_PLACES = 4;
        public static final int LOADED_DOCUMENTS = 5;
        public static final int LOADED_GALLERY = 6;
    }

    /**
     * Seeds mProgressStep. Events, speakers, sponsors and places each add one step when the
     * request goes out and one when the reply arrives, and galleries and documents add one step
     * each. A full run from the start therefore reaches 10 × 7 = 70 before the documents reply
     * sets 100.
     */
    private final int MODULES_COUNT = 7;

    //PREFERENCES
    public static final String KEY_CONTENT_LOADED = "KEY_CONTENT_LOADED";
    /**
     * Written after each module finishes and read in getConferenceData, so a relaunch resumes
     * after the last finished module. Nothing in this class sets it back to NOTHING_LOADED.
     */
    public static final String KEY_LAST_MODULE_LOADED = "KEY_LAST_MODULE_LOADED";

    //VIEWS
    private ProgressBar mProgressBar;
    private TextView mName;
    private TextView mDate;
    /**
     * Shows which module is being downloaded, and the closing message once documents finish.
     */
    private TextView mProgressInfo;
    // The progress increase after load each module
    private float mProgressStep = MODULES_COUNT;

    /**
     * Overwritten from preferences in getConferenceData and kept up to date by each module, so the
     * retry dialog resumes from memory without reading preferences again.
     */
    private int mLastLoadedModule = LoadedModules.NOTHING_LOADED;
    /**
     * Hold favourite ids as a list where each id is preceded by a space, e.g. " 4 17".
     * saveFavourites writes them before the reload wipes the tables, and manageEvent and
     * manageSpeaker read them back.
     */
    private static final String KEY_FAVOURITE_EVENTS = "KEY_FAVOURITE_EVENTS";
    private static final String KEY_FAVOURITE_SPEAKERS = "KEY_FAVOURITE_SPEAKERS";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_loader);

        // A previous run finished, so this jumps straight to MainActivity. finish() does not leave
        // onCreate, so the steps below still run. getConferenceData then requests nothing because
        // it checks the same flag.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(KEY_CONTENT_LOADED, false))
        {
            Intent intent = new Intent(ContentLoaderActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        createViews();
        setData();

        // Favourites must be captured before getConferenceData starts, because the events and
        // speakers callbacks delete those tables before rewriting them.
        saveFavourites();
        getConferenceData();
    }

    private void saveFavourites()
    {
        // Selects rows whose is_favorite text matches "1". LIKE with no wildcard acts as a text
        // equality match.
        Cursor favourite_events = getContentResolver().query(TelrivikContract.EventsEntry.CONTENT_URI, null,
                "is_favorite LIKE ? ", new String[]{String.valueOf(1)}, null);
        Cursor favourite_speakers = getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI, null,
                "is_favorite LIKE ? ", new String[]{String.valueOf(1)}, null);
        // A null cursor leaves the previously saved list in place. Otherwise ids are appended with
        // a leading space, so ids 4 and 17 give " 4 17", and no favourites give "".
        if (favourite_events != null)
        {
            String favourite_event_ids = "";
            while (favourite_events.moveToNext())
            {
                favourite_event_ids += " " + favourite_events.getString(favourite_events.getColumnIndex("id_event"));
            }
            // commit() writes synchronously, so the list is stored before any network callback
            // reads it back.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_FAVOURITE_EVENTS, favourite_event_ids).commit();
            favourite_events.close();
        }
        if (favourite_speakers != null)
        {
            String favourite_speaker_ids = "";
            while (favourite_speakers.moveToNext())
            {
                favourite_speaker_ids += " " + favourite_speakers.getString(favourite_speakers.getColumnIndex("id_speaker"));
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_FAVOURITE_SPEAKERS, favourite_speaker_ids).commit();
            favourite_speakers.close();
        }
    }

    private void createViews()
    {
        mProgressBar = (ProgressBar) findViewById(R.id.contentProgress);
        mName = (TextView) findViewById(R.id.conferenceName);
        mDate = (TextView) findViewById(R.id.conferenceDate);
        mProgressInfo = (TextView) findViewById(R.id.progressInfo);
    }

    private void setData()
    {
        // The preference file name comes from a string resource. Missing dates default to "", which
        // getFormattedDate turns into "".
        mName.setText(getSharedPreferences(getString(R.string.c_conference_pref_name), Context.MODE_PRIVATE).getString("KEY_CONFERENCE_NAME", ""));
        // Start and end dates are passed in that order, and getFormattedDate returns "" unless
        // both parse.
        mDate.setText(getFormattedDate(getSharedPreferences(getString(R.string.c_conference_pref_name), Context.MODE_PRIVATE).getString("KEY_CONFERENCE_START_DATE", ""),
                getSharedPreferences(getString(R.string.c_conference_pref_name), Context.MODE_PRIVATE).getString("KEY_CONFERENCE_END_DATE", "")));
    }

    /**
     * Reads the saved module id so a partial load resumes at the next unfinished module. For
     * example, a saved LOADED_SPONSORS (3) makes restartLoadingFromModule call getPlacesData.
     */
    private void getConferenceData()
    {
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(KEY_CONTENT_LOADED, false))
        {
            mLastLoadedModule = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(KEY_LAST_MODULE_LOADED, LoadedModules.NOTHING_LOADED);
            restartLoadingFromModule();
        }
    }

    /**
     * First module. On success it replaces events, tracks and event-speaker links, colours the
     * tracks, caches them in preferences, saves LOADED_EVENTS and calls getSpeakersData.
     */
    private void getEventsData()
    {
        // Reset on every attempt because saveTracksToPrefs appends to this array. After a retry,
        // tracks from the failed attempt are not carried over.
        mTrackArray = new JSONArray();
        Model model = new Model(this);

        // One step is added as the request goes out and another when the reply arrives, so each of
        // the first four modules adds 14 in all.
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_events));

        // On success receiving events execute on data received actions
        OnDataReceivedListener<String> onEventsReceived = new OnDataReceivedListener<String>()
        {
            @Override
            public void onDataReceived(String data)
            {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try
                {
                    JSONArray json = new JSONArray(data);

                    // Tables are wiped only when the reply has items, so an empty list keeps the
                    // existing content. The link table is cleared as well, because manageEvent
                    // rebuilds it from each event's speakers array.
                    if (json.length() > 0)
                    {
                        getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, null);
                    }

                    // After a wipe this is true, so manageEvent inserts without first trying an
                    // update. When the reply is empty, nothing is wiped and the loop below writes
                    // nothing.
                    boolean isTableEmpty = Utils.getRowCount(ContentLoaderActivity.this, TelrivikContract.EventsEntry.CONTENT_URI) == 0;
                    String favorite_event_ids = PreferenceManager.getDefaultSharedPreferences(ContentLoaderActivity.this).getString(KEY_FAVOURITE_EVENTS, "");

                    for (int i = 0; i < json.length(); i++)
                    {
                        // The same toAdd flag applies to every event and its speaker links. The
                        // tracks table is upserted per event whatever this flag is.
                        manageEvent(json.getJSONObject(i), isTableEmpty, favorite_event_ids);
                    }
                } catch (JSONException e)
                {
                    // A malformed reply is a failed load: the module stays unfinished, so a retry
                    // fetches the events again.
                    e.printStackTrace();
                    showErrorAlert();
                    return;
                }

                // Colouring runs before saveTracksToPrefs so the cached JSON carries the assigned
                // colours. A failure to cache tracks is only logged and does not stop the chain.
                setTrackColors();
                try
                {
                    saveTracksToPrefs();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The chain then moves on to speakers.
                mLastLoadedModule = LoadedModules.LOADED_EVENTS;
                // The module id is committed before speakers are requested, so a later failure
                // resumes at speakers rather than fetching events again.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(KEY_LAST_MODULE_LOADED, mLastLoadedModule).commit();
                getSpeakersData();
            }
        };
        // A network failure leaves mLastLoadedModule unchanged, so a retry from the dialog
        // requests events again.
        OnDataFailureListener onEventsFailed = new OnDataFailureListener()
        {
            @Override
            public void onFailure(Error error)
            {
                showErrorAlert();
            }
        };

        model.getEvents(onEventsReceived, onEventsFailed);
    }

    /**
     * Assigns colours from the TrackColors resource to tracks in cursor order, wrapping around.
     * With 3 colours, the first four tracks get colours 0, 1, 2 and 0. The id 0 row that
     * manageEvent writes for trackless events is coloured too.
     */
    private void setTrackColors()
    {
        int[] colors = getResources().getIntArray(R.array.TrackColors);
        int color_counter = 0;

        Cursor tracks = getContentResolver().query(TelrivikContract.TracksEntry.CONTENT_URI, null, null, null, null);

        while (tracks.moveToNext())
        {
            int id = tracks.getInt(tracks.getColumnIndex("id_track"));

            ContentValues values = new ContentValues();
            values.put("track_color", colors[color_counter++]);
            // The reset comes after the post-increment read, so the last colour is used before the
            // index wraps back to 0.
            if (color_counter == colors.length)
            {
                color_counter = 0;
            }
            getContentResolver().update(TelrivikContract.TracksEntry.CONTENT_URI, values, "id_track LIKE ? ",
                    new String[]{String.valueOf(id)});

        }
        tracks.close();
    }

    /**
     * Rebuilds the "tracks" preference as a JSON array of objects holding id_track, track_name and
     * the track_color int from the tracks table.
     */
    private void saveTracksToPrefs() throws JSONException
    {
        // The old value is removed first. If the query finds no rows, the final put still stores
        // the current array, which is "[]" after a fresh getEventsData.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("tracks").commit(); // Remove old tracks
        Cursor tracks = getContentResolver().query(TelrivikContract.TracksEntry.CONTENT_URI, null, null, null, null);
        if (tracks != null && tracks.getCount() > 0)
        {
            while (tracks.moveToNext())
            {
                JSONObject object = new JSONObject();
                object.put("id_track", tracks.getLong(tracks.getColumnIndex("id_track")));
                object.put("track_name", tracks.getString(tracks.getColumnIndex("track_name")));
                object.put("track_color", tracks.getInt(tracks.getColumnIndex("track_color")));
                mTrackArray.put(object);
            }
        }
        if (tracks != null)
        {
            tracks.close();
        }

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("tracks", mTrackArray.toString()).commit();
    }

    /**
     * Writes one event row, upserts its track, and links the event to each of its speakers. toAdd
     * decides insert versus update-then-insert for the event and link rows. The track row is
     * always updated first and inserted only when no row has that id, because many events share
     * one track.
     */
    private void manageEvent(JSONObject jsonObject, boolean toAdd, String favorite_event_ids) throws JSONException
    {
        ContentValues event = new ContentValues();

        long id_track = 0;
        String track_name = "";
        // A null id_track leaves id 0 with an empty name, so all trackless events point at one
        // track row with id 0.
        if (!jsonObject.isNull("id_track"))
        {
            id_track = jsonObject.getLong("id_track");
            track_name = jsonObject.isNull("track_name") ? "" : jsonObject.getString("track_name");
        }

        long id_room = 0;
        String room_name = "";
        if (!jsonObject.isNull("id_room"))
        {
            id_room = jsonObject.getLong("id_room");
            room_name = jsonObject.isNull("room_name") ? "" : jsonObject.getString("room_name");
        }

        // Appending a space lets the last id match. With the saved list " 4 17", id 17 finds " 17
        // " in " 4 17 ", while id 1 looks for " 1 " and does not match.
        int is_favourite = 0;
        // Ids are stored space separated, so match whole ids only
        if ((favorite_event_ids + " ").contains(" " + jsonObject.getLong("id_event") + " "))
        {
            is_favourite = 1;
        }

        event.put("id_event", jsonObject.getLong("id_event"));
        event.put("name", jsonObject.isNull("event_name") ? "" : jsonObject.getString("event_name"));
        event.put("description", jsonObject.isNull("event_description") ? "" : jsonObject.getString("event_description"));
        // start_date keeps the server's readable text, and the raw values go to start_datetime and
        // end_datetime.
        event.put("start_date", jsonObject.isNull("readable_start_date") ? "" : jsonObject.getString("readable_start_date"));
        event.put("start_datetime", jsonObject.isNull("start_datetime") ? ""
                : jsonObject.getString("start_datetime"));
        event.put("end_datetime", jsonObject.isNull("end_datetime") ? "" : jsonObject.getString("end_datetime"));
        event.put("is_favorite", is_favourite);
        event.put("id_room", id_room);
        event.put("room_name", room_name);
        event.put("facility_name", jsonObject.isNull("facility_name") ? ""
                : jsonObject.getString("facility_name"));
        event.put("id_track", id_track);
        updateOrInsert(toAdd, TelrivikContract.EventsEntry.CONTENT_URI, event, "id_event LIKE ? ",
                new String[]{String.valueOf(jsonObject.getLong("id_event"))});

        ContentValues track = new ContentValues();

        track.put("id_track", id_track);
        track.put("track_name", track_name);

        // When several events share a track, the first event inserts the row and later ones find
        // it here and only update the name.
        int updated_rows_count = getContentResolver().update(TelrivikContract.TracksEntry.CONTENT_URI, track, "id_track LIKE ? ",
                new String[]{String.valueOf(id_track)});

        if (updated_rows_count == 0) //New track
        {
            getContentResolver().insert(TelrivikContract.TracksEntry.CONTENT_URI, track);
        }

        // Only events carrying a speakers key get link rows. The link's id_speaker comes from each
        // speaker's id_user field.
        if (jsonObject.has("speakers"))
        {
            JSONArray speakers = jsonObject.getJSONArray("speakers");
            for (int i = 0; i < speakers.length(); i++)
            {
                ContentValues events_has_speakers = new ContentValues();
                JSONObject speaker = speakers.getJSONObject(i);

                events_has_speakers.put("id_event", jsonObject.getLong("id_event"));
                events_has_speakers.put("id_speaker", speaker.getLong("id_user"));
                updateOrInsert(toAdd, TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, events_has_speakers,
                        "id_event LIKE ? AND id_speaker LIKE ? ",
                        new String[]{String.valueOf(jsonObject.getLong("id_event")), String.valueOf(speaker.getLong("id_user"))});
            }
        }
    }

    /**
     * Second module, following the same pattern as events. It replaces the speakers table,
     * restores favourites from KEY_FAVOURITE_SPEAKERS, saves LOADED_SPEAKERS and calls
     * getSponsorsData.
     */
    private void getSpeakersData()
    {
        com.telrivik.android.app.speakers.Model model = new com.telrivik.android.app.speakers.Model(this);
        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_speakers));
        // On success receiving speakers execute on data received actions
        OnDataReceivedListener<String> onSpeakersReceived = new OnDataReceivedListener<String>()
        {
            @Override
            public void onDataReceived(String data)
            {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
                try
                {
                    JSONArray json = new JSONArray(data);

                    // Only a non-empty reply clears the table, so the isTableEmpty flag below is
                    // true whenever there are rows to write.
                    if (json.length() > 0)
                    {
                        getContentResolver().delete(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null);
                    }

                    boolean isTableEmpty = Utils.getRowCount(ContentLoaderActivity.this, TelrivikContract.SpeakersEntry.CONTENT_URI) == 0;
                    String favourite_speaker_ids = PreferenceManager.getDefaultSharedPreferences(ContentLoaderActivity.this).getString(KEY_FAVOURITE_SPEAKERS, "");
                    for (int i = 0; i < json.length(); i++)
                    {
                        manageSpeaker(json.getJSONObject(i), isTableEmpty, favourite_speaker_ids);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showErrorAlert();
                    return;
                }
                mLastLoadedModule = LoadedModules.LOADED_SPEAKERS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(KEY_LAST_MODULE_LOADED, mLastLoadedModule).commit();
                getSponsorsData();
            }
        };
        OnDataFailureListener onSpeakersFailed = new OnDataFailureListener()
        {
            @Override
            public void onFailure(Error error)
            {
                showErrorAlert();
            }
        };

        model.getSpeakers(onSpeakersReceived, onSpeakersFailed);
    }

    /**
     * Maps one speaker object to a row. image_url and media are read without isNull checks, so a
     * missing key throws JSONException, which the callback reports as a failed load.
     */
    private void manageSpeaker(JSONObject jsonObject, boolean toAdd, String favourite_speaker_ids) throws JSONException
    {
        ContentValues speaker = new ContentValues();

        int is_favourite = 0;
        // Ids are stored space separated, so match whole ids only
        if ((favourite_speaker_ids + " ").contains(" " + jsonObject.getLong("id_speaker") + " "))
        {
            is_favourite = 1;
        }
        speaker.put("id_speaker", jsonObject.getLong("id_speaker"));
        speaker.put("id_user", jsonObject.isNull("id_user") ? "" : jsonObject.getString("id_user"));
        speaker.put("firstname", jsonObject.isNull("firstname") ? "" : jsonObject.getString("firstname"));
        speaker.put("lastname", jsonObject.isNull("lastname") ? "" : jsonObject.getString("lastname"));
        speaker.put("is_favorite", is_favourite);
        speaker.put("description", jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
        speaker.put("company_name", jsonObject.isNull("company_name") ? "" : jsonObject.getString("company_name"));
        speaker.put("company_position", jsonObject.isNull("company_position") ? "" : jsonObject.getString("company_position"));
        speaker.put("country_name", jsonObject.isNull("country_name") ? "" : jsonObject.getString("country_name"));
        // The server's text "false" means no image and is stored as "".
        speaker.put("image_url", jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url"));

        // Social columns start empty so a speaker without a media entry for a network still clears
        // any old value on update.
        speaker.put("email", "");
        speaker.put("phone", "");
        speaker.put("linked_in", "");
        speaker.put("facebook", "");
        speaker.put("twitter", "");

        JSONArray social_data = jsonObject.getJSONArray("media");
        for (int i = 0; i < social_data.length(); i++)
        {
            JSONObject data = social_data.getJSONObject(i);
            // Each media entry's name is used as the column name. For example, an entry with name
            // "twitter" and social_data "@x" overwrites the twitter column set above.
            speaker.put(data.getString("name"), data.getString("social_data"));
        }
        updateOrInsert(toAdd, TelrivikContract.SpeakersEntry.CONTENT_URI, speaker,
                "id_speaker LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_speaker"))});
    }

    /**
     * Third module. It replaces the sponsors table, saves LOADED_SPONSORS and calls getPlacesData.
     */
    private void getSponsorsData()
    {
        com.telrivik.android.app.sponsors.Model model = new com.telrivik.android.app.sponsors.Model(this);

        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_sponsors));

        // On success receiving sponsors execute on data received actions
        OnDataReceivedListener<String> onSponsorsReceived = new OnDataReceivedListener<String>()
        {
            @Override
            public void onDataReceived(String data)
            {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));

                try
                {
                    JSONArray json = new JSONArray(data);
                    if (json.length() > 0)
                    {
                        getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
                    }

                    boolean isTableEmpty = Utils.getRowCount(ContentLoaderActivity.this, TelrivikContract.SponsorsEntry.CONTENT_URI) == 0;

                    for (int i = 0; i < json.length(); i++)
                    {
                        manageSponsor(json.getJSONObject(i), isTableEmpty);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showErrorAlert();
                    return;
                }
                mLastLoadedModule = LoadedModules.LOADED_SPONSORS;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(KEY_LAST_MODULE_LOADED, mLastLoadedModule).commit();
                getPlacesData();
            }
        };
        OnDataFailureListener onSponsorsFailed = new OnDataFailureListener()
        {
            @Override
            public void onFailure(Error error)
            {
                showErrorAlert();
            }
        };

        model.getSponsors(onSponsorsReceived, onSponsorsFailed);
    }

    /**
     * Copies the sponsor fields, storing "" for nulls. image_width and image_height are put only
     * when image_original_size is present and not null, so otherwise those columns are left out of
     * the values.
     */
    private void manageSponsor(JSONObject jsonObject, boolean toAdd) throws JSONException
    {
        ContentValues sponsor = new ContentValues();

        sponsor.put("id_sponsor", jsonObject.getLong("id_sponsor"));
        sponsor.put("name", jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
        sponsor.put("title", jsonObject.isNull("title") ? "" : jsonObject.getString("title"));
        sponsor.put("description", jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
        sponsor.put("address", jsonObject.isNull("address") ? "" : jsonObject.getString("address"));
        sponsor.put("city", jsonObject.isNull("city") ? "" : jsonObject.getString("city"));
        sponsor.put("zip_code", jsonObject.isNull("zip_code") ? "" : jsonObject.getString("zip_code"));
        sponsor.put("phone", jsonObject.isNull("phone") ? "" : jsonObject.getString("phone"));
        sponsor.put("fax", jsonObject.isNull("fax") ? "" : jsonObject.getString("fax"));
        sponsor.put("email", jsonObject.isNull("email") ? "" : jsonObject.getString("email"));
        sponsor.put("website", jsonObject.isNull("website") ? "" : jsonObject.getString("website"));
        sponsor.put("facebook", jsonObject.isNull("facebook") ? "" : jsonObject.getString("facebook"));
        sponsor.put("twitter", jsonObject.isNull("twitter") ? "" : jsonObject.getString("twitter"));
        sponsor.put("linked_in", jsonObject.isNull("linked_in") ? "" : jsonObject.getString("linked_in"));
        sponsor.put("youtube", jsonObject.isNull("youtube") ? "" : jsonObject.getString("youtube"));
        // A null image_url or the text "false" both store "". isNull is tested first, so the
        // equals check runs only for a real value.
        sponsor.put("image_url", jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url"));
        if (!jsonObject.isNull("image_original_size"))
        {
            JSONObject image_size = jsonObject.getJSONObject("image_original_size");
            if (image_size != null)
            {
                sponsor.put("image_width", image_size.getInt("width"));
                sponsor.put("image_height", image_size.getInt("height"));
            }
        }

        updateOrInsert(toAdd, TelrivikContract.SponsorsEntry.CONTENT_URI, sponsor, "id_sponsor LIKE ? ", new String[]{String.valueOf(jsonObject.getLong("id_sponsor"))});
    }

    /**
     * Fourth module. It replaces locations and floor plans, saves LOADED_PLACES and calls
     * getGalleriesData.
     */
    private void getPlacesData()
    {
        com.telrivik.android.app.places.Model model = new com.telrivik.android.app.places.Model(this);

        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));
        mProgressInfo.setText(getResources().getString(R.string.c_downloading_locations));

        // On success receiving locaions execute on data received actions
        OnDataReceivedListener<String> onPlacesReceived = new OnDataReceivedListener<String>()
        {
            @Override
            public void onDataReceived(String data)
            {
                mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));

                try
                {
                    JSONArray json = new JSONArray(data);

                    if (json.length() > 0)
                    {
                        // Floor plans are cleared together with locations because manageFloorplans
                        // only inserts. Without this wipe, each reload would add the same plans
                        // again.
                        getContentResolver().delete(TelrivikContract.LocationsEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.FloorPlansEntry.CONTENT_URI, null, null);
                    }

                    boolean isTableEmpty = Utils.getRowCount(ContentLoaderActivity.this, TelrivikContract.LocationsEntry.CONTENT_URI) == 0;

                    for (int i = 0; i < json.length(); i++)
                    {
                        managePlace(json.getJSONObject(i), isTableEmpty);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showErrorAlert();
                    return;
                }
                mLastLoadedModule = LoadedModules.LOADED_PLACES;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(KEY_LAST_MODULE_LOADED, mLastLoadedModule).commit();
                getGalleriesData();
            }
        };
        OnDataFailureListener onPlacesFailed = new OnDataFailureListener()
        {
            @Override
            public void onFailure(Error error)
            {
                showErrorAlert();
            }
        };

        model.getPlaces(onPlacesReceived, onPlacesFailed);
    }

    /**
     * The server's id_facility becomes id_location, and zipcode and www_url are renamed to
     * zip_code and website.
     */
    private void managePlace(JSONObject jsonObject, boolean toAdd) throws JSONException
    {
        ContentValues place = new ContentValues();

        place.put("id_location", jsonObject.getLong("id_facility"));
        place.put("name", jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
        place.put("description", jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
        place.put("address", jsonObject.isNull("address") ? "" : jsonObject.getString("address"));
        place.put("city", jsonObject.isNull("city") ? "" : jsonObject.getString("city"));
        place.put("zip_code", jsonObject.isNull("zipcode") ? "" : jsonObject.getString("zipcode"));
        place.put("phone", jsonObject.isNull("phone") ? "" : jsonObject.getString("phone"));
        place.put("fax", jsonObject.isNull("fax") ? "" : jsonObject.getString("fax"));
        place.put("email", jsonObject.isNull("email") ? "" : jsonObject.getString("email"));
        place.put("website", jsonObject.isNull("www_url") ? "" : jsonObject.getString("www_url"));
        place.put("image_url", jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url"));

        updateOrInsert(toAdd, TelrivikContract.LocationsEntry.CONTENT_URI, place, "id_location LIKE ? ",
                new String[]{String.valueOf(jsonObject.getLong("id_facility"))});
        if (!jsonObject.isNull("maps"))
        {
            // maps is optional. The plans are tied to the place by id_facility, read here as an
            // int.
            manageFloorplans(jsonObject.getJSONArray("maps"), jsonObject.getInt("id_facility"));
        }
    }

    /**
     * Passes toAdd true with no where clause, so every map becomes a new row. map_name and
     * image_url are required, and a missing one throws JSONException.
     */
    private void manageFloorplans(JSONArray maps, int idFacility) throws JSONException
    {
        for (int i = 0; i < maps.length(); i++)
        {
            JSONObject floor_plan_json = maps.getJSONObject(i);
            ContentValues floor_plan = new ContentValues();

            floor_plan.put("id_place", idFacility);
            floor_plan.put("name", floor_plan_json.getString("map_name"));
            floor_plan.put("image_url", floor_plan_json.getString("image_url"));

            updateOrInsert(true, TelrivikContract.FloorPlansEntry.CONTENT_URI, floor_plan, null, null);
        }
    }

    /**
     * Fifth module. Its success callback neither adds progress nor saves a module id. It hands the
     * album list to manageGallery, which fetches each album's photos in turn and saves
     * LOADED_GALLERY after the last one.
     */
    private void getGalleriesData()
    {
        com.telrivik.android._v2.modules.gallery.Model model = new com.telrivik.android._v2.modules.gallery.Model(this);

        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));

        mProgressInfo.setText(getResources().getString(R.string.c_downloading_galleries));

        OnDataReceivedListener<String> onGalleryReceived = new OnDataReceivedListener<String>()
        {
            @Override
            public void onDataReceived(String data)
            {
                boolean albums_empty;
                try
                {
                    JSONArray response = new JSONArray(data);

                    if (response.length() > 0)
                    {
                        getContentResolver().delete(TelrivikContract.AlbumsEntry.CONTENT_URI, null, null);
                        getContentResolver().delete(TelrivikContract.PhotosEntry.CONTENT_URI, null, null);
                    }
                    // True after a wipe. It is passed unchanged through every manageGallery step
                    // as toAdd for the album rows.
                    albums_empty = Utils.getRowCount(ContentLoaderActivity.this, TelrivikContract.AlbumsEntry.CONTENT_URI) == 0;
                    // Starts at index 0. An empty reply goes straight to manageGallery's finishing
                    // branch.
                    manageGallery(response, 0, albums_empty);
                } catch (JSONException e)
                {
                    // The chain goes on only from manageGallery, so a malformed reply asks to retry.
                    e.printStackTrace();
                    showErrorAlert();
                }
            }
        };
        OnDataFailureListener onAlbumFailed = new OnDataFailureListener()
        {
            @Override
            public void onFailure(Error error)
            {
                showErrorAlert();
            }
        };

        model.getAlbums(onGalleryReceived, onAlbumFailed);
    }

    /**
     * Walks the album list through callbacks rather than a loop. For a given position it requests
     * that album's photos and writes the album row, and the photo callback calls back with
     * position + 1. With 2 albums the calls run 0, 1, 2, and the last call saves the module and
     * starts documents.
     */
    private void manageGallery(final JSONArray response, int position, boolean toAdd) throws JSONException
    {
        if (position >= response.length())//Загрузили все альбомы
        {
            mLastLoadedModule = LoadedModules.LOADED_GALLERY;
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(KEY_LAST_MODULE_LOADED, mLastLoadedModule).commit();
            getDocumentsData();//Переходим к загрузке документов
        } else
        {
            JSONObject gallery = response.getJSONObject(position);
            long id_gallery = gallery.getLong("id_gallery");
            // Only the request is started here; the next album is handled from its reply, so
            // albums are processed one at a time. A failure part-way leaves mLastLoadedModule at
            // LOADED_PLACES, so a retry fetches the whole album list again.
            getGalleryData(id_gallery, position, response, toAdd);

            ContentValues album = new ContentValues();
            album.put("id_album", id_gallery);
            album.put("name", gallery.isNull("name") ? "" : gallery.getString("name"));
            // image_url and images_count are required, and the count is stored as the server's
            // string.
            album.put("image_url", gallery.getString("image_url"));
            album.put("image_count", gallery.getString("images_count"));

            updateOrInsert(toAdd, TelrivikContract.AlbumsEntry.CONTENT_URI, album, "id_album LIKE ? ",
                    new String[]{String.valueOf(id_gallery)});
        }
    }

    /**
     * Fetches one album by id. The reply holds thumbnails and images arrays that are paired by
     * index.
     */
    private void getGalleryData(long id_gallery, final int position, final JSONArray response, final boolean toAdd)
    {
        OnDataReceivedListener<String> onDataReceived = new OnDataReceivedListener<String>()
        {
            @Override
            public void onDataReceived(String data)
            {
                boolean photos_empty;
                try
                {
                    JSONObject gallery_json = new JSONObject(data);
                    JSONArray thumbnails = gallery_json.getJSONArray("thumbnails");
                    JSONArray images = gallery_json.getJSONArray("images");

                    // Counted separately for each album. The first album after a wipe inserts
                    // directly; once its photos exist this is false, so later albums update by
                    // image_url and insert only when no row matches.
                    photos_empty = Utils.getRowCount(ContentLoaderActivity.this, TelrivikContract.PhotosEntry.CONTENT_URI) == 0;
                    // Each index i also reads thumbnails[i], so thumbnails must be at least as
                    // long as images, or a JSONException shows the error dialog.
                    for (int i = 0; images.length() > i; i++)
                    {
                        managePhotos(id_gallery, images.getString(i), thumbnails.getString(i), photos_empty);
                    }
                    // The next album is requested only after this album's photos are written,
                    // which keeps the requests in sequence.
                    manageGallery(response, position + 1, toAdd);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showErrorAlert();
                }
            }
        };
        OnDataFailureListener onFailed = new OnDataFailureListener()
        {
            @Override
            public void onFailure(Error error)
            {
                showErrorAlert();
            }
        };

        com.telrivik.android._v2.modules.gallery.Model model = new com.telrivik.android._v2.modules.gallery.Model(this);
        model.getOneById(id_gallery, onDataReceived, onFailed);
    }

    private void managePhotos(long id_gallery, String photoUrl, String thumbnail_url, boolean toAdd)
    {
        ContentValues photo = new ContentValues();
        photo.put("id_album", id_gallery);
        photo.put("image_url", photoUrl);
        photo.put("thumbnail_url", thumbnail_url);
        // Photos are matched by image_url with =, so a url already stored under another album
        // updates that row's id_album instead of adding a second row.
        updateOrInsert(toAdd, TelrivikContract.PhotosEntry.CONTENT_URI, photo, "image_url = ? ",
                new String[]{photoUrl});
    }

    /**
     * Last module. On success it marks the whole load complete and opens MainActivity.
     */
    private void getDocumentsData()
    {
        com.telrivik.android.app.documents.Model model = new com.telrivik.android.app.documents.Model(this);

        mProgressBar.setProgress((int) (mProgressBar.getProgress() + mProgressStep));

        mProgressInfo.setText(getResources().getString(R.string.c_downloading_docs));

        // On success receiving docs execute on data received actions
        OnDataReceivedListener<String> onDocsReceived = new OnDataReceivedListener<String>()
        {
            @Override
            public void onDataReceived(String data)
            {
                try
                {
                    JSONArray json = new JSONArray(data);
                    if (json.length() > 0)
                    {
                        getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);
                    }

                    boolean isTableEmpty = Utils.getRowCount(ContentLoaderActivity.this, TelrivikContract.DocumentsEntry.CONTENT_URI) == 0;

                    for (int i = 0; i < json.length(); i++)
                    {
                        manageDoc(json.getJSONObject(i), isTableEmpty);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showErrorAlert();
                    return;
                }

                // Progress jumps to 100 here instead of adding a step.
                mProgressBar.setProgress(100);
                mLastLoadedModule = LoadedModules.LOADED_DOCUMENTS;
                mProgressInfo.setText(getResources().getString(R.string.c_downloading_coffee));
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(KEY_LAST_MODULE_LOADED, mLastLoadedModule).commit();
                // Once this is true, onCreate forwards straight to MainActivity and
                // getConferenceData requests nothing.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(KEY_CONTENT_LOADED, true).commit();
                Intent intent = new Intent(ContentLoaderActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        OnDataFailureListener onDocsFailed = new OnDataFailureListener()
        {
            @Override
            public void onFailure(Error error)
            {
                showErrorAlert();
            }
        };

        model.getDocuments(onDocsReceived, onDocsFailed);
    }

    private void manageDoc(JSONObject jsonObject, boolean toAdd) throws JSONException
    {
        ContentValues document = new ContentValues();

        document.put("id_document", jsonObject.getLong("id_document"));
        document.put("name", jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
        // Unlike events and speakers, the favourite flag here is taken from the server as a
        // required string and is not restored from preferences.
        document.put("is_favorite", jsonObject.getString("is_favorite"));
        document.put("document_url", jsonObject.isNull("document_url") ? "" : jsonObject.getString("document_url"));

        updateOrInsert(toAdd, TelrivikContract.DocumentsEntry.CONTENT_URI, document, "id_document LIKE ? ",
                new String[]{String.valueOf(jsonObject.getLong("id_document"))});
    }

    /**
     * toAdd true means the table was empty when the batch began, so rows are inserted directly.
     * Otherwise rows matching whereClause are updated, and an insert happens only if none matched.
     * An id argument holds no % or _, so LIKE acts as an equality match on its text; photos, keyed by
     * their url, compare with = instead.
     */
    private void updateOrInsert(boolean toAdd, Uri uri, ContentValues values, String whereClause, String[] args)
    {
        if (toAdd)
        {
            getContentResolver().insert(uri, values);
        } else
        {
            // For an event with id 42, this updates where id_event LIKE "42". A count of 0 means
            // the row is new, so it is inserted.
            int updated_rows_count = getContentResolver().update(uri, values, whereClause, args);
            if (updated_rows_count == 0)
            {
                getContentResolver().insert(uri, values);
            }
        }
    }

    /**
     * Retrying resumes from mLastLoadedModule, so finished modules are not fetched again.
     * Declining opens MainActivity without setting KEY_CONTENT_LOADED, so the next launch of this
     * screen resumes loading.
     */
    private void showErrorAlert()
    {
        // Each failure creates and shows a new dialog instance with an empty tag.
        FragmentManager manager = getFragmentManager();
        LoaderErrorAlertDialog alertDialog = new LoaderErrorAlertDialog();
        alertDialog.setRestartLoadingListener(new LoaderErrorAlertDialog.RestartLoadingListener()
        {
            @Override
            public void restartLoading(boolean restart)
            {
                if (restart)
                {
                    restartLoadingFromModule();
                } else
                {
                    Intent intent = new Intent(ContentLoaderActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        alertDialog.show(manager, "");
    }

    /**
     * Maps the last finished module to the one to fetch next. LOADED_DOCUMENTS, or any other
     * value, matches no case, so nothing is requested.
     */
    private void restartLoadingFromModule()
    {
        switch (mLastLoadedModule)
        {
            case LoadedModules.NOTHING_LOADED:
                getEventsData();
                break;
            case LoadedModules.LOADED_EVENTS:
                getSpeakersData();
                break;
            case LoadedModules.LOADED_SPEAKERS:
                getSponsorsData();
                break;
            case LoadedModules.LOADED_SPONSORS:
                getPlacesData();
                break;
            case LoadedModules.LOADED_PLACES:
                getGalleriesData();
                break;
            case LoadedModules.LOADED_GALLERY:
                getDocumentsData();
                break;
        }
    }

    /**
     * Parses two yyyy-MM-dd strings and builds the shortest range label. Day 10 to day 12 of one
     * month gives "10-12 <month> <year>", and a single day gives "10 <month> <year>". Different
     * months in one year give "30 <month> - 2 <month> <year>", and different years give both full
     * dates. Any parse failure, including an empty string, returns "".
     */
    private String getFormattedDate(String startDate, String endDate)
    {
        SimpleDateFormat input_format = new SimpleDateFormat("yyyy-MM-dd");
        // LLL is the short standalone month name in the default locale, so labels follow the
        // device language.
        SimpleDateFormat month_format = new SimpleDateFormat("LLL");
        SimpleDateFormat day_format = new SimpleDateFormat("d");
        SimpleDateFormat year_format = new SimpleDateFormat("yyyy");
        String start_day, start_month_name, start_year, end_day, end_month_name, end_year;

        try
        {
            Date start_date = input_format.parse(startDate);
            start_month_name = month_format.format(start_date);
            start_day = day_format.format(start_date);
            start_year = year_format.format(start_date);

            Date end_date = input_format.parse(endDate);
            end_month_name = month_format.format(end_date);
            end_day = day_format.format(end_date);
            end_year = year_format.format(end_date);

            // Years are compared first, so the cases below only run when both dates fall in the
            // same year.
            if (!start_year.equals(end_year))
            {
                return start_day + " " + start_month_name + " " + start_year + " - " + end_day + " " + end_month_name + " " + end_year;
            } else if (start_date.equals(end_date))
            {
                return start_day + " " + start_month_name + " " + start_year;
            } else if (start_month_name.equals(end_month_name))
            {
                // Same month in the same year but on different days, so the month and year are
                // written once.
                return start_day + "-" + end_day + " " + start_month_name + " " + start_year;
            } else
            {
                // Different months in one year, so the year is written once, at the end.
                return start_day + " " + start_month_name + " - " + end_day + " " + end_month_name + " " + start_year;
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return "";
    }
}
