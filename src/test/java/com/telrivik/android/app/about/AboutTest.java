/*
 * Robolectric tests for the about screen. One test reaches the screen through the main activity's
 * drawer and checks the conference texts, the logo and the intent that each contact view fires.
 * The other test overwrites the stored conference preferences before opening the screen and checks
 * that blank values hide their views.
 */
package com.telrivik.android.app.about;

import static com.telrivik.android.TestSupport.click;
import static com.telrivik.android.TestSupport.loaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheStoredConferenceAndOpensItsContacts() throws Exception {
        MainActivity main = TestSupport.startMain();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above drains the activities queued by startup, so the next started activity
        // read below is the one this drawer item launched.
        TestSupport.openDrawerItem(main, R.string.c_about);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed into a real AboutActivity, and setup runs it through
        // create, start and resume so its views are filled.
        Activity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();

        assertEquals("Telrivik Summit 2015", ((TextView) about.findViewById(R.id.conferenceName)).getText().toString());
        assertEquals("Two days of talks and workshops for the Telrivik community.",
                ((TextView) about.findViewById(R.id.conferenceDescription)).getText().toString());
        ImageView logo = about.findViewById(R.id.conferenceLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The logo loads asynchronously, so its visibility alone does not show that it has an
        // image; the test polls until it is loaded.
        TestSupport.waitFor(() -> loaded(logo));

        assertEquals("https://facebook.example.com/telriviksummit", click(about, R.id.conferenceFb).getDataString());
        assertEquals("https://twitter.com/#!/telriviksummit", click(about, R.id.conferenceTwitter).getDataString());
        // The email view's intent does not send mail itself: it carries the SENDTO intent in
        // EXTRA_INTENT, which is unwrapped here.
        Intent mail = click(about, R.id.conferenceEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@summit.example.com", mail.getDataString());
        Intent dial = click(about, R.id.conferencePhone);
        // Phone opens the dialer with ACTION_DIAL rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+44 20 7946 0000", dial.getDataString());
        assertEquals("https://summit.example.com", click(about, R.id.conferenceWWW).getDataString());
        assertEquals("https://foursquare.example.com/v/congress-centre", click(about, R.id.conferenceFoursquare).getDataString());
        assertEquals("https://video.example.com/telrivik", click(about, R.id.conferenceYouTube).getDataString());

    }

    @Test
    public void emptyValuesHideTheirViews() throws Exception {
        // Content is loaded first so the preferences hold a full conference. The edits below then
        // replace only four values, and commit writes them synchronously before the activity reads
        // them.
        TestSupport.loadContent();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.c_conference_pref_name), Context.MODE_PRIVATE).edit()
                .putString("KEY_CONFERENCE_IMAGE_URL", "false").putString("KEY_CONFERENCE_DESCRIPTION", "")
                .putString("KEY_CONFERENCE_PHONE", "").putString("KEY_CONFERENCE_YOUTUBE", "").commit();
        // No intent is passed, so every value shown comes from the preferences written above.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // An image URL of "false" counts as no logo, and an empty description hides its header as
        // well as the text.
        for (int id : new int[]{R.id.conferenceLogo, R.id.descriptionHeader, R.id.conferenceDescription,
                R.id.conferencePhone, R.id.conferenceYouTube}) {
            assertEquals(View.GONE, about.findViewById(id).getVisibility());
        }
        // Email was left untouched and stays visible, which shows that hiding is decided per
        // value.
        assertEquals(View.VISIBLE, about.findViewById(R.id.conferenceEmail).getVisibility());
    }
}
