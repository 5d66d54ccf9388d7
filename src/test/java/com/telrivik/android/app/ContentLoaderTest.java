/*
 * Checks ContentLoaderActivity against the stub server: a first load fills every provider table
 * and opens MainActivity, and a second launch with the loaded flag set skips downloading. A
 * failure shows a retry dialog that either resumes after the last finished module or goes on to
 * MainActivity. A refresh from the drawer reloads everything while keeping favourites. State
 * passes between loader and tests only through the default preferences, the conference preferences
 * file and the content provider, and tests that stop or replace the stub rely on the @After method
 * to bring it back.
 */
package com.telrivik.android.app;

import static com.telrivik.android.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.privider.TelrivikContract;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {
    /**
     * Both fields read the Robolectric application when the test instance is constructed.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    @After
    public void restartStub() throws Exception {
        // A test may leave the stub stopped; stub() starts a new one when needed and clears its
        // records for the next test.
        TestSupport.stub();
    }

    @Test
    public void loadingFillsEveryTableAndOpensMain() throws Exception {
        // The event code must match the stub's open conference for the login to hand over to the
        // loader.
        Intent loaderIntent = TestSupport.enterEventCode("OPEN2015");
        ContentLoaderActivity loader = Robolectric.buildActivity(ContentLoaderActivity.class, loaderIntent).setup().get();
        // The loader shows the conference name and dates from the intent before any download
        // finishes.
        assertEquals("Telrivik Summit 2015", ((TextView) loader.findViewById(R.id.conferenceName)).getText().toString());
        assertEquals("10-11 Jun 2015", ((TextView) loader.findViewById(R.id.conferenceDate)).getText().toString());

        TestSupport.waitFor(() -> mPrefs.getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
        assertEquals(MainActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        // The loader finishes itself after starting MainActivity.
        assertTrue(loader.isFinishing());
        // Each count equals the records the stub serves; EventsHasSpeakers holds one row per
        // event-speaker pairing, so there are five links across four events.
        assertEquals(4, count(TelrivikContract.EventsEntry.CONTENT_URI, null));
        assertEquals(5, count(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null));
        assertEquals(3, count(TelrivikContract.SpeakersEntry.CONTENT_URI, null));
        assertEquals("maria@example.com", query(TelrivikContract.SpeakersEntry.CONTENT_URI, "id_speaker = 201", "email"));
        assertEquals(2, count(TelrivikContract.SponsorsEntry.CONTENT_URI, null));
        assertEquals(2, count(TelrivikContract.LocationsEntry.CONTENT_URI, null));
        assertEquals(2, count(TelrivikContract.FloorPlansEntry.CONTENT_URI, null));
        assertEquals(2, count(TelrivikContract.AlbumsEntry.CONTENT_URI, null));
        assertEquals(3, count(TelrivikContract.PhotosEntry.CONTENT_URI, null));
        assertEquals(2, count(TelrivikContract.DocumentsEntry.CONTENT_URI, null));

        // Tracks 0 (no track), 1 and 2 take the TrackColors in turn, and the JSON carries them.
        int[] colors = mApp.getResources().getIntArray(R.array.TrackColors);
        // The loader also stores the track list as JSON under "tracks" in the default preferences,
        // each entry carrying its id and its assigned colour.
        JSONArray tracks = new JSONArray(mPrefs.getString("tracks", ""));
        assertEquals(3, tracks.length());
        for (int i = 0; i < tracks.length(); i++) {
            int color = tracks.getJSONObject(i).getInt("track_color");
            // With three tracks, only the first three TrackColors entries can be assigned.
            assertTrue(color == colors[0] || color == colors[1] || color == colors[2]);
            // The provider returns the stored int as text, so both sides are compared as strings.
            assertEquals(String.valueOf(color), query(TelrivikContract.TracksEntry.CONTENT_URI,
                    "id_track = " + tracks.getJSONObject(i).getLong("id_track"), "track_color"));
        }
    }

    /**
     * Reads the first row matching where; assertTrue fails the test if no row matches, and the
     * finally block closes the cursor even when the assertion throws.
     */
    private String query(Uri uri, String where, String column) {
        Cursor cursor = mApp.getContentResolver().query(uri, null, where, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndex(column));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void secondLaunchGoesStraightToMainAndDownloadsNothing() throws Exception {
        TestSupport.stub();
        // Committing synchronously ensures the loader reads these values when it is created.
        mPrefs.edit().putBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, true).commit();
        // Mode 0 is MODE_PRIVATE; the conference id goes into the conference preferences file,
        // which the loader reads.
        mApp.getSharedPreferences(mApp.getString(R.string.c_conference_pref_name), 0).edit().putLong("KEY_ID_CONFERENCE", 1).commit();
        // No intent is given: this is a launcher start, not the hand-over from login.
        ContentLoaderActivity loader = Robolectric.buildActivity(ContentLoaderActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        // The sleep gives any download time to start and reply, and the always-true waitFor then
        // runs one looper pass so that its results would be written.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        // Zero events shows nothing was downloaded, even though the stub was running.
        assertEquals(0, count(TelrivikContract.EventsEntry.CONTENT_URI, null));
    }

    /** Starts loading after lastModule with the server down; the loader then shows its dialog. */
    private ContentLoaderActivity failedLoad(int lastModule) throws Exception {
        // Starting the stub first and stopping it after the preferences are written leaves the
        // port closed when the loader starts.
        TestSupport.stub();
        mApp.getSharedPreferences(mApp.getString(R.string.c_conference_pref_name), 0).edit().putLong("KEY_ID_CONFERENCE", 1).commit();
        // KEY_LAST_MODULE_LOADED tells the loader after which module to resume.
        mPrefs.edit().putInt(ContentLoaderActivity.KEY_LAST_MODULE_LOADED, lastModule).commit();
        TestSupport.stopStub();
        final ContentLoaderActivity loader = Robolectric.buildActivity(ContentLoaderActivity.class).setup().get();
        // The loader adds its error dialog as a fragment under the tag looked up here, so the wait
        // ends once the failed request has been reported.
        TestSupport.waitFor(() -> loader.getFragmentManager().findFragmentByTag("") != null);
        return loader;
    }

    private static AlertDialog dialog(ContentLoaderActivity loader) {
        // The DialogFragment wraps an AlertDialog, whose buttons the tests press.
        return (AlertDialog) ((DialogFragment) loader.getFragmentManager().findFragmentByTag("")).getDialog();
    }

    @Test
    public void retryAfterFailureResumesAfterTheLastFinishedModule() throws Exception {
        // With every module up to places marked done, only the later modules are requested.
        ContentLoaderActivity loader = failedLoad(ContentLoaderActivity.LoadedModules.LOADED_PLACES);
        // The server comes back before Retry is pressed, so the resumed requests succeed.
        TestSupport.stub();
        dialog(loader).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> mPrefs.getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
        // Galleries and documents were fetched; the modules before them were not.
        assertEquals(2, count(TelrivikContract.AlbumsEntry.CONTENT_URI, null));
        assertEquals(2, count(TelrivikContract.DocumentsEntry.CONTENT_URI, null));
        // Events and locations stay empty because their modules were not fetched again.
        assertEquals(0, count(TelrivikContract.EventsEntry.CONTENT_URI, null));
        assertEquals(0, count(TelrivikContract.LocationsEntry.CONTENT_URI, null));
    }

    @Test
    public void malformedGalleryRepliesAskToRetry() throws Exception {
        // An album list that is no array, then an album whose photos lack their thumbnails.
        String[][] replies = {{"{}", ""}, {"[{\"id_gallery\": 9, \"image_url\": \"x\", \"images_count\": \"1\"}]", "{\"images\": [\"x\"]}"}};
        // The replacement server listens on the stub's port, so the app's configured API address
        // reaches it.
        int port = Uri.parse(mApp.getString(R.string.c_api_url)).getPort();
        for (final String[] reply : replies) {
            // The stub must be down first, or binding the port fails.
            TestSupport.stopStub();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/api/", exchange -> {
                // Requests whose path ends in getAll receive the album list reply; every other API
                // request receives the second reply.
                byte[] body = (exchange.getRequestURI().getPath().endsWith("getAll") ? reply[0] : reply[1]).getBytes(StandardCharsets.UTF_8);
                // Passing the body length here sends the reply with a fixed Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            try {
                // Starting after places makes the gallery the first module requested.
                mPrefs.edit().putInt(ContentLoaderActivity.KEY_LAST_MODULE_LOADED, ContentLoaderActivity.LoadedModules.LOADED_PLACES).commit();
                final ContentLoaderActivity loader = Robolectric.buildActivity(ContentLoaderActivity.class).setup().get();
                // Passing means the loader showed its retry dialog for this malformed reply.
                TestSupport.waitFor(() -> loader.getFragmentManager().findFragmentByTag("") != null);
            } finally {
                // Stopping with no delay frees the port for the next round and for the stub
                // restarted after the test.
                server.stop(0);
            }
        }
    }

    @Test
    public void goingOnAfterFailureOpensMainWithoutMarkingContentLoaded() throws Exception {
        // With nothing loaded and the server down, the very first module fails.
        ContentLoaderActivity loader = failedLoad(ContentLoaderActivity.LoadedModules.NOTHING_LOADED);
        dialog(loader).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // One looper pass lets the button's handler start MainActivity.
        TestSupport.waitFor(() -> true);
        assertEquals(MainActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        // Going on without the content does not mark it as loaded.
        assertFalse(mPrefs.getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
    }

    @Test
    public void refreshFromTheDrawerReloadsAndKeepsFavourites() throws Exception {
        MainActivity main = TestSupport.startMain();
        ContentValues favorite = new ContentValues();
        favorite.put("is_favorite", 1);
        mApp.getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, favorite, "id_event = ?", new String[]{"104"});
        mApp.getContentResolver().update(TelrivikContract.SpeakersEntry.CONTENT_URI, favorite, "id_speaker = ?", new String[]{"203"});
        // Emptying the documents table shows afterwards that the refresh downloads them again
        // rather than keeping stored rows.
        mApp.getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);

        TestSupport.openDrawerItem(main, R.string.c_refresh);
        Intent refresh = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentLoaderActivity.class.getName(), refresh.getComponent().getClassName());
        // The default of true makes this pass only if the flag is actually stored as false before
        // the loader runs.
        assertFalse(mPrefs.getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, true));
        Robolectric.buildActivity(ContentLoaderActivity.class, refresh).setup();
        TestSupport.waitFor(() -> mPrefs.getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));

        assertEquals(2, count(TelrivikContract.DocumentsEntry.CONTENT_URI, null));
        assertEquals(2, count(TelrivikContract.FloorPlansEntry.CONTENT_URI, null));
        // Favourites set before the refresh survive it, and the reload marks no other event as a
        // favourite.
        assertEquals(1, count(TelrivikContract.EventsEntry.CONTENT_URI, "is_favorite = 1 AND id_event = 104"));
        assertEquals(1, count(TelrivikContract.EventsEntry.CONTENT_URI, "is_favorite = 1"));
        assertEquals(1, count(TelrivikContract.SpeakersEntry.CONTENT_URI, "is_favorite = 1 AND id_speaker = 203"));
    }
}
