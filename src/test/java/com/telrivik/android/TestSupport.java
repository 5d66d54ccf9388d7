/*
 * Starts one shared stub server on the port of the app's API address and drives the real screens
 * through Robolectric. enterEventCode types a code into LoginActivity, loadContent hands the
 * resulting intent to ContentLoaderActivity, and startMain then opens MainActivity on the stored
 * content. Every wait goes through waitFor, which idles the main looper between checks because
 * network replies arrive on other threads. stub() must run before any call that reaches the
 * server, and stopStub() leaves the server down until the next stub().
 */
package com.telrivik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stub server for the tests and drives the app to its loaded state. */
public final class TestSupport {
    /**
     * Held statically so later stub() calls reuse the running server instead of binding its port
     * again; null means no server is running.
     */
    private static StubServer sStub;

    private TestSupport() {
    }

    /** The stub server on the port of the app's API address, started once for the test run. */
    public static StubServer stub() throws Exception {
        if (sStub == null) {
            Uri api = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.c_api_url));
            // Serves from the working directory, which Paths.get("") resolves to.
            sStub = StubServer.start(api.getPort(), Paths.get(""));
        }
        // Clearing the recorded codes and invitations on every call means each test sees only what
        // its own actions sent.
        sStub.sentCodes.clear();
        sStub.invitations.clear();
        return sStub;
    }

    /** Runs the main looper until condition holds, while replies arrive on Ion's own thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs whatever the background replies have posted, so the condition sees
            // their effects. The condition is also tested once on the pass that finds the deadline
            // passed, before failing.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // The short sleep gives Ion's threads real time to deliver, since idling the looper
            // does not advance them.
            Thread.sleep(20);
        }
    }

    /** Enters the event code on the start screen, as a user does, and returns the next started intent. */
    public static Intent enterEventCode(String code) throws Exception {
        // Makes sure the stub is up and its records are cleared before the login screen contacts
        // it.
        stub();
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.eventCode)).setText(code);
        login.findViewById(R.id.buttonGo).performClick();
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes the intent from the queue as it returns it.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Enters the open conference and lets ContentLoaderActivity download it all from the stub. */
    public static void loadContent() throws Exception {
        Intent loader = enterEventCode(RuntimeEnvironment.getApplication().getString(R.string.c_event_code));
        Robolectric.buildActivity(ContentLoaderActivity.class, loader).setup();
        // Loading is done only when the loader sets this flag in the default preferences; the
        // false default keeps the wait going while the key is absent.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false));
    }

    /** Stops the stub server, so the app's calls fail until stub() starts it again. */
    public static void stopStub() {
        if (sStub != null) {
            sStub.stop();
            // Nulling the field makes the next stub() start a fresh server on the same port.
            sStub = null;
        }
    }

    /** Clicks the drawer item with that title, as a user does, and lets its screen open. */
    public static void openDrawerItem(MainActivity main, int titleRes) {
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        String title = main.getString(titleRes);
        // Items are matched by displayed title against the string resource, so the search works
        // whichever items the drawer currently shows.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((DrawerItem) drawer.getItemAtPosition(i)).getTitle().equals(title)) {
                // A null view is passed to the click; the position and the id are both the index.
                drawer.performItemClick(null, i, i);
                // Advancing the looper clock by 200 ms also runs callbacks posted with a delay up
                // to that time, not only those already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the intent it started. */
    public static Intent click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here. The returned intent is null if the click started nothing.
        assertTrue(activity.findViewById(id).performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Ion sets its drawable at once, fetches the picture when that is first drawn (as a screen
     * does), and gives it a size once the picture has arrived.
     */
    public static boolean loaded(ImageView image) {
        // A 1×1 bitmap is the smallest canvas that still makes the image view draw its drawable.
        image.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0;
    }

    /** The number of stored rows of uri that match where; null matches all. */
    public static int count(Uri uri, String where) {
        // The where clause is passed as written, with no selection arguments; try-with-resources
        // closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    /** The int in column of the stored row whose key is value. */
    public static int stored(Uri uri, String key, String value, String column) {
        // The value is bound as a selection argument, and only the first matching row is read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, key + " = ?", new String[]{value}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex(column));
        }
    }

    /** Loads the open conference and starts MainActivity as the loader does. */
    public static MainActivity startMain() throws Exception {
        loadContent();
        // Built without an intent, as a fresh launch once loading is done.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
