/*
 * Robolectric tests for the attendee list and profile screens, run against the stub server that
 * TestSupport provides. Each test clears the static sign-in token and signs in through the
 * drawer's attendee screen, then drives the list, the details activity and its connect button. The
 * signIn and details helpers hold the shared steps, and every details test signs in first. Two
 * tests stop the stub server to check the error toasts.
 */
package com.telrivik.android.app.community;

import static com.telrivik.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elralor.ElraLor;
import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Runs before every test so each one starts signed out, which the visibility check in signIn
     * relies on.
     */
    @Before
    public void signOut() throws Exception {
        // The sign-in lives as long as the process, which the tests share.
        Field token = ElraLor.class.getDeclaredField("sAccessToken");
        // setAccessible lets the reflective write pass the field's access modifier. The first null
        // in set is the instance, because the field is static.
        token.setAccessible(true);
        token.set(null, null);
    }

    @Test
    public void signInListsTheAttendeesAndASecondVisitNeedsNoSignIn() throws Exception {
        MainActivity main = TestSupport.startMain();
        ListView list = signIn(main);
        // Signing in stores the member's email in the default preferences under this key.
        assertEquals("member@example.com", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("com.telrivik.android.oriflameexecutive2015.LINKEDIN_EMAIL", null));
        View elin = list.getChildAt(0), jonas = list.getChildAt(1);
        assertEquals("Elin Sandberg", text(elin, R.id.speakerName));
        assertEquals("Product lead at Northwind", text(elin, R.id.speakerJob));
        assertEquals("Jonas Holm", text(jonas, R.id.speakerName));
        // An attendee without a job hides that line, and the letter view shows the initial of the
        // name.
        assertEquals(View.GONE, jonas.findViewById(R.id.speakerJob).getVisibility());
        assertEquals("J", text(jonas, R.id.speakerLetter));
        assertEquals("Morgan Reed", text(list.getChildAt(2), R.id.speakerName));

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above empties the queue of started activities, so the intent read next comes
        // from this item click.
        list.performItemClick(elin, 0, list.getItemIdAtPosition(0));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The user id travels as a string extra, not a number.
        assertEquals("702", started.getStringExtra(CommunityDetailsFragment.KEY_USER_ID));

        // Reopening the screen shows that the sign-in survives: the button stays hidden and the
        // list refills with three rows without a click.
        TestSupport.openDrawerItem(main, R.string.c_community);
        assertEquals(View.GONE, main.findViewById(R.id.inSignIn).getVisibility());
        ListView again = main.findViewById(R.id.communityList);
        TestSupport.waitFor(() -> again.getChildCount() == 3);
    }

    @Test
    public void detailsShowTheProfileAndHideConnectOnTheMembersOwn() throws Exception {
        signIn(TestSupport.startMain());
        // A full profile. Experience entries come newest first, and the current job ends in "Now".
        Activity elin = details("702");
        assertEquals("Elin Sandberg", text(elin, R.id.userName));
        assertEquals("Product lead at Northwind", text(elin, R.id.userCompanyData));
        assertEquals("Elin builds products for field sales teams.", text(elin, R.id.userDescription));
        TestSupport.waitFor(() -> ((ImageView) elin.findViewById(R.id.userPhoto)).getDrawable() != null);
        LinearLayout experience = elin.findViewById(R.id.experienceContainer);
        assertEquals(2, experience.getChildCount());
        assertEquals("Product lead\nNorthwind", text(experience.getChildAt(0), R.id.userExperienceTitle));
        assertEquals("March 2013 - Now", text(experience.getChildAt(0), R.id.userExperienceDetails));
        assertEquals("Analyst\nAcme", text(experience.getChildAt(1), R.id.userExperienceTitle));
        assertEquals("September 2009 - February 2013", text(experience.getChildAt(1), R.id.userExperienceDetails));
        View school = ((LinearLayout) elin.findViewById(R.id.educationContainer)).getChildAt(0);
        assertEquals("Uppsala University\nEconomics\nMaster of Science", text(school, R.id.userExperienceTitle));
        assertEquals("2004 - 2009", text(school, R.id.userExperienceDetails));
        // Another member's profile offers connect.
        assertEquals(View.VISIBLE, elin.findViewById(R.id.inConnect).getVisibility());

        // A sparse profile hides each empty section rather than showing blanks.
        Activity jonas = details("703");
        for (int id : new int[]{R.id.userPhoto, R.id.userCompanyData, R.id.descriptionContainer,
                R.id.experienceContainer, R.id.educationContainer}) {
            assertEquals(View.GONE, jonas.findViewById(id).getVisibility());
        }

        // This id is the signed-in member's own profile, so connect is hidden.
        Activity morgan = details("701");
        assertEquals(View.GONE, morgan.findViewById(R.id.inConnect).getVisibility());

        // An id that only matches as a pattern is no user: nothing is shown.
        Activity nobody = details("70_");
        assertEquals("", text(nobody, R.id.userName));
        assertEquals(View.GONE, nobody.findViewById(R.id.inConnect).getVisibility());
    }

    @Test
    public void connectSendsTheInvitationOnce() throws Exception {
        signIn(TestSupport.startMain());
        // The list is taken before the click, and the stub server appends each invited email to
        // it.
        List<String> invitations = TestSupport.stub().invitations;
        Button connect = details("702").findViewById(R.id.inConnect);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.linkedin_connect), connect.getText().toString());
        connect.performClick();
        // The button turns disabled once the reply is handled, and that is what the wait keys on.
        TestSupport.waitFor(() -> !connect.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.linkedin_connect_sent), connect.getText().toString());
        assertEquals(Collections.singletonList("elin@example.com"), invitations);

        // A fresh screen for the same user starts disabled with the sent label, so the sent state
        // outlives the activity.
        Button later = details("702").findViewById(R.id.inConnect);
        assertFalse(later.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.linkedin_connect_sent), later.getText().toString());

        // Leaving before the reply comes still records the invitation.
        ActivityController<CommunityDetailsActivity> jonas = Robolectric.buildActivity(CommunityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityDetailsActivity.class)
                        .putExtra(CommunityDetailsFragment.KEY_USER_ID, "703")).setup();
        jonas.get().findViewById(R.id.inConnect).performClick();
        // The activity is torn down right after the click. The wait below passes only if the reply
        // still writes a true flag keyed by the invitee's email to the default preferences.
        jonas.pause().stop().destroy();
        TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("jonas@example.com", false));
    }

    @Test
    public void failedCallsShowTheirErrors() throws Exception {
        MainActivity main = TestSupport.startMain();
        signIn(main);
        Button connect = details("702").findViewById(R.id.inConnect);
        // The server stops after the profile has loaded, so only the connect call fails.
        TestSupport.stopStub();
        connect.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.linkedin_connect_error), ShadowToast.getTextOfLatestToast());
        // After a failure, connect stays enabled so the invitation can be retried.
        assertTrue(connect.isEnabled());

        // Clearing the last toast means the wait below can only match a toast raised by reopening
        // the list.
        ShadowToast.reset();
        TestSupport.openDrawerItem(main, R.string.c_community);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Loading the attendee list without a server shows the general network error.
        assertEquals(main.getString(R.string.c_general_network_error), ShadowToast.getTextOfLatestToast());
    }

    /** Opens Attendees from the drawer, signs in and waits for the list. */
    private static ListView signIn(MainActivity main) throws Exception {
        TestSupport.openDrawerItem(main, R.string.c_community);
        ListView list = main.findViewById(R.id.communityList);
        View signIn = main.findViewById(R.id.inSignIn);
        // A visible sign-in button and an empty list are the signed-out state that the @Before
        // method sets up.
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(0, list.getCount());
        signIn.performClick();
        // The wait counts laid-out rows, so it ends only once all three attendees are displayed.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /**
     * Builds a CommunityDetailsActivity for the given user id and runs it through to resumed.
     */
    private static Activity details(String idUser) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailsActivity.class)
                .putExtra(CommunityDetailsFragment.KEY_USER_ID, idUser);
        return Robolectric.buildActivity(CommunityDetailsActivity.class, intent).setup().get();
    }
}
