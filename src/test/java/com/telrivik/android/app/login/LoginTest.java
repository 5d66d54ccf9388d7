/*
 * Robolectric tests for the login flow. A conference code screen comes first: an open code saves
 * the conference and goes to loading, while a closed code shows an email and code form with its
 * own checks, clear icon and password reminder dialog. Requests go to the stub server from
 * TestSupport, and the tests read the reminder emails it records. Server replies arrive
 * asynchronously, so the helpers click and then poll for a toast or a started activity. The main
 * looper is idled wherever layout or a fragment change must finish before a check.
 */
package com.telrivik.android.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Context mContext;
    private StubServer mStub;

    @Before
    public void setUp() throws Exception {
        // Taken once per test so the reminder checks can read the emails it recorded.
        mStub = TestSupport.stub();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startShowsCodeScreenAndRunsIntro() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh start shows the code screen in loginContainer.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.loginContainer) instanceof LoginConferenceFragment);

        // Advancing the main looper's clock by three seconds lets the intro run to its end, after
        // which the texts, field and button are fully shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, login.findViewById(R.id.telrivikText).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.telrivikBorder).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.eventCode).getVisibility());
        assertEquals(1f, login.findViewById(R.id.buttonGo).getAlpha(), 0f);

        // What the libraries' own manifests would merge in: Analytics needs the network state
        // permission, and Ion's Play services check reads the version meta-data.
        PackageManager packages = mContext.getPackageManager();
        // These checks read the manifest as Robolectric sees it: the permission must be granted,
        // and the meta-data must equal the library's version resource.
        assertEquals(PackageManager.PERMISSION_GRANTED,
                packages.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, mContext.getPackageName()));
        assertEquals(mContext.getResources().getInteger(com.google.android.gms.R.integer.google_play_services_version), packages.getApplicationInfo(
                mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.google.android.gms.version"));
    }

    @Test
    public void loggedInUserGoesStraightToLoading() {
        // Committed before the activity is built, so setup already finds the user logged in and
        // starts loading without any input.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("KEY_USER_LOGGED", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertLoading(login, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void openCodeSavesConferenceAndStartsLoading() throws Exception {
        // An open code needs no user login.
        LoginActivity login = enterCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), "OPEN2015");
        assertLoading(login, nextStarted(login));
        SharedPreferences conference = mContext.getSharedPreferences(mContext.getString(R.string.c_conference_pref_name), 0);
        // The conference id is stored as a long in the conference preferences.
        assertEquals(1, conference.getLong("KEY_ID_CONFERENCE", 0));
        assertEquals("Telrivik Summit 2015", conference.getString("KEY_CONFERENCE_NAME", null));
    }

    @Test
    public void closedCodeOpensUserLoginAndBackReturns() throws Exception {
        LoginActivity login = openClosedConference();
        assertEquals("Telrivik Partner Days", ((TextView) login.findViewById(R.id.conferenceName)).getText().toString());
        assertEquals("1 Sep 2015", ((TextView) login.findViewById(R.id.conferenceDate)).getText().toString());
        // A closed code alone does not log the user in.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("KEY_USER_LOGGED", false));

        login.onBackPressed();
        // Idling lets the back stack pop run before the views are checked. The user form is then
        // gone and the code screen is back.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.findViewById(R.id.emailAddress));
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.loginContainer) instanceof LoginConferenceFragment);
    }

    @Test
    public void clearIconEmptiesTheField() throws Exception {
        EditText email = (EditText) openClosedConference().findViewById(R.id.emailAddress);
        email.setText("anna@example.com");
        // obtain takes down time, event time, action, x, y and meta state. A touch near the left
        // edge is an ordinary tap and keeps the text.
        email.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("anna@example.com", email.getText().toString());

        // Only a touch at the right edge, where the clear icon sits, empties the field.
        email.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, email.getWidth() - 1, 1, 0));
        assertEquals("", email.getText().toString());
    }

    @Test
    public void unknownAndEmptyCodesAreRejected() throws Exception {
        LoginActivity login = enterCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), "NOPE2015");
        final EditText code = (EditText) login.findViewById(R.id.eventCode);
        // The error arrives after the server rejects the code, so the test waits for it.
        TestSupport.waitFor(() -> code.getError() != null);
        assertEquals(mContext.getString(R.string.c_lc_eventcode_error), code.getError().toString());
        // The failure text shows below the form, not over the label and field.
        shadowOf(Looper.getMainLooper()).idle();
        View error = login.findViewById(R.id.connectionErrorText);
        assertTrue(error.isShown());
        // The error's top must be at or below the Go button's bottom edge.
        assertTrue(top(error) >= top(login.findViewById(R.id.buttonGo)) + login.findViewById(R.id.buttonGo).getHeight());

        // A code of only spaces counts as empty and is rejected before any request is made.
        code.setText("  ");
        click(login.findViewById(R.id.buttonGo), R.string.c_lc_eventcode_empty);
        // No rejected code starts another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightEmailAndCodeStartLoading() throws Exception {
        LoginActivity login = openClosedConference();
        fillLogin(login, "anna@example.com", "2468").performClick();
        assertLoading(login, nextStarted(login));
    }

    @Test
    public void aCodeWithSpacesIsSentAsTyped() throws Exception {
        LoginActivity login = openClosedConference();
        // The code keeps its inner space and loading still starts, so the server accepted it
        // exactly as typed.
        fillLogin(login, "ben@example.com", "13 57").performClick();
        assertLoading(login, nextStarted(login));
    }

    @Test
    public void loginErrorsShowTheirMessages() throws Exception {
        LoginActivity login = openClosedConference();
        // Checks run in this order: empty email, empty code, malformed email, then a wrong pair
        // rejected by the server.
        click(fillLogin(login, "", "2468"), R.string.c_lu_email_empty);
        click(fillLogin(login, "anna@example.com", ""), R.string.c_lu_password_empty);
        // This email has no dot in its domain and is rejected as invalid.
        click(fillLogin(login, "anna@example", "2468"), R.string.c_lu_remind_email_invalid);
        click(fillLogin(login, "anna@example.com", "1111"), R.string.c_lu_email_password_error);

        // Every connection goes to a port where no server listens.
        final AsyncHttpClient client = Ion.getDefault(login).getHttpClient();
        // The middleware overrides socket creation so each request dials port 1 on the loopback
        // address, where the connection fails.
        SimpleMiddleware unreachable = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                return client.getServer().connectSocket("127.0.0.1", 1, data.connectCallback);
            }
        };
        // It is inserted at the front of the shared default client's middleware, so it runs before
        // the normal socket handling.
        client.insertMiddleware(unreachable);
        try {
            click(fillLogin(login, "anna@example.com", "2468"), R.string.c_lu_unknown_error);
        } finally {
            // It is removed in finally so later requests reach the server again, even if the click
            // check fails.
            client.getMiddleware().remove(unreachable);
        }
        // None of the failed logins started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void remindSendsCodeToKnownEmailOnly() throws Exception {
        LoginActivity login = openClosedConference();
        remind(login, "anna@example.com", R.string.c_lu_remind_password_ok);
        // The stub server records each email that a code was sent to.
        assertEquals("anna@example.com", mStub.sentCodes.get(0));

        remind(login, "bob@example.com", R.string.c_lu_no_user_error);
        // An unknown email adds nothing to that record.
        assertEquals(1, mStub.sentCodes.size());
    }

    private void remind(LoginActivity login, String email, int toast) throws Exception {
        // Idling lets layout run, so the height check below sees the laid-out button.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.buttonRemindPassword).getHeight() > 0);
        login.findViewById(R.id.buttonRemindPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reminder dialog is the latest dialog shown, and its field and positive button are
        // reached through it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.remindEmail)).setText(email);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE), toast);
    }

    private LoginActivity enterCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.eventCode)).setText(code);
        // This helper only clicks; callers wait for the outcome themselves.
        login.findViewById(R.id.buttonGo).performClick();
        return login;
    }

    private LoginActivity openClosedConference() throws Exception {
        final LoginActivity login = enterCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), "CLOSED2015");
        // The user form appears only after the server answers the code.
        TestSupport.waitFor(() -> login.findViewById(R.id.emailAddress) != null);
        return login;
    }

    /** Fills in the user login form and returns its login button. */
    private View fillLogin(LoginActivity login, String email, String code) {
        ((EditText) login.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(code);
        return login.findViewById(R.id.buttonLogin);
    }

    /** Clicks the view and waits for the toast, which may come with a server reply. */
    private void click(View view, int toast) throws Exception {
        // The toast is reset first so that an identical toast left from an earlier step cannot end
        // the wait.
        final String text = mContext.getString(toast);
        ShadowToast.reset();
        view.performClick();
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int top(View view) {
        int[] location = new int[2];
        // The y of the window location is returned, so views with different parents can be
        // compared.
        view.getLocationInWindow(location);
        return location[1];
    }

    private Intent nextStarted(final LoginActivity login) throws Exception {
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes it from the queue while the condition is polled.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private void assertLoading(LoginActivity login, Intent started) {
        assertEquals(ContentLoaderActivity.class.getName(), started.getComponent().getClassName());
        // Login finishes itself and records the user as logged in.
        assertTrue(login.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("KEY_USER_LOGGED", false));
    }
}
