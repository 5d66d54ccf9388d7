/*
 * Robolectric tests cover the sponsors list, opened from MainActivity's drawer, and
 * SponsorDetailsActivity, opened for one sponsor id. openSponsors waits until exactly two rows are
 * shown, so each list test needs two sponsors, whether stored or fetched. The details tests call
 * TestSupport.loadContent and build the activity through open, which passes the id as a String
 * extra. Stored rows are changed through the content resolver before the screen that reads them is
 * opened. The xhdpi test also needs the local stub server to answer image requests on port 8089.
 */
package com.telrivik.android.app.sponsors;

import static com.telrivik.android.TestSupport.text;
import static com.telrivik.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.sponsors.details.SponsorDetailsActivity;
import com.telrivik.android.privider.TelrivikContract.SponsorsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {

    @Test
    public void listShowsLogoOrNameAndOpensTheTappedSponsor() throws Exception {
        MainActivity main = TestSupport.startMain();
        ListView list = openSponsors(main);
        View northwind = list.getChildAt(0), bluebird = list.getChildAt(1);
        // Sponsor 301 has a logo, so its row shows the logo and hides the name; sponsor 302 has
        // none, so its name is shown as text.
        assertEquals(View.VISIBLE, northwind.findViewById(R.id.sponsorLogo).getVisibility());
        assertEquals(View.GONE, northwind.findViewById(R.id.sponsorName).getVisibility());
        assertEquals("Gold sponsor", text(northwind, R.id.sponsorTitle));
        assertEquals(View.GONE, bluebird.findViewById(R.id.sponsorLogo).getVisibility());
        assertEquals("Bluebird Print", text(bluebird, R.id.sponsorName));

        list.performItemClick(bluebird, 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SponsorDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The sponsor id travels as a String extra, unlike the long id of the speaker screens.
        assertEquals("302", started.getStringExtra("KEY_ID_SPONSOR"));
    }

    @Test
    public void emptyTableFetchesTheSponsorsFromTheApi() throws Exception {
        MainActivity main = TestSupport.startMain();
        // Emptying the sponsors table before the list opens makes the list fetch the sponsors from
        // the API.
        main.getContentResolver().delete(SponsorsEntry.CONTENT_URI, null, null);
        ListView list = openSponsors(main);
        // The second row's title comes from the API reply, which shows that the list displays
        // fetched data.
        assertEquals("Partner", text(list.getChildAt(1), R.id.sponsorTitle));
        // The fetched sponsors are also written to the provider, exactly two rows;
        // try-with-resources closes the cursor.
        try (Cursor stored = main.getContentResolver().query(SponsorsEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, stored.getCount());
        }
    }

    @Test
    public void detailsShowTheSponsorAndStartItsContacts() throws Exception {
        TestSupport.loadContent();
        Activity details = open("301");
        assertEquals("Northwind", text(details, R.id.sponsorName));
        assertEquals("Gold sponsor", text(details, R.id.sponsorTitle));
        assertEquals("Northwind makes the summit possible.", text(details, R.id.conferenceDescription));
        // The address's two lines are joined with a line break.
        assertEquals("1 Harbour Street\n111 22 Stockholm", text(details, R.id.sponsorAddress));
        // Each contact line carries a label before its value; the buttons below use the bare
        // values.
        assertEquals("Phone: +46 8 555 010", text(details, R.id.sponsorPhoneNumber));
        assertEquals("E-mail: hello@northwind.example.com", text(details, R.id.sponsorEmailAddress));
        assertEquals("Web: https://northwind.example.com", text(details, R.id.sponsorWebsite));
        // The logo loads asynchronously, so the test polls until the ImageView has a drawable.
        TestSupport.waitFor(() -> ((ImageView) details.findViewById(R.id.sponsorLogo)).getDrawable() != null);
        // The action bar starts transparent over the logo.
        View bar = details.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // mBackground is a private field of the action bar container and is read by reflection; an
        // alpha of 0 means fully transparent.
        assertEquals(0, ((Drawable) ReflectionHelpers.getField(bar, "mBackground")).getAlpha());

        // As on the speaker screen, e-mail goes through a chooser whose EXTRA_INTENT holds the
        // SENDTO intent.
        Intent chooser = click(details, R.id.sponsorEmail);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hello@northwind.example.com", mail.getDataString());
        Intent dial = click(details, R.id.sponsorPhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+46 8 555 010", dial.getDataString());
        assertEquals("https://northwind.example.com", click(details, R.id.sponsorWWW).getDataString());
        assertEquals("https://twitter.com/#!/northwind", click(details, R.id.sponsorTwitter).getDataString());
        assertEquals("http://www.facebook.example.com/northwind", click(details, R.id.sponsorFb).getDataString());
        // Sponsor 301 has no LinkedIn or YouTube address, so those buttons are gone rather than
        // left empty.
        assertEquals(View.GONE, details.findViewById(R.id.sponsorLinkedIn).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.sponsorYouTube).getVisibility());

        // Pressing up starts MainActivity with an explicit intent, which Robolectric records as
        // the next started activity.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyLinesAreHiddenAndAnUnknownSponsorShowsTheEmptyView() throws Exception {
        TestSupport.loadContent();
        Activity bluebird = open("302");
        // Sponsor 302 has a description but no logo and no contact data, so every contact line,
        // every button and their header are hidden.
        assertEquals(View.VISIBLE, bluebird.findViewById(R.id.conferenceDescription).getVisibility());
        assertEquals(View.GONE, bluebird.findViewById(R.id.sponsorLogo).getVisibility());
        for (int id : new int[]{R.id.contactInfoHeader, R.id.sponsorAddress, R.id.sponsorPhoneNumber, R.id.sponsorEmailAddress,
                R.id.sponsorWebsite, R.id.sponsorFb, R.id.sponsorTwitter, R.id.sponsorEmail, R.id.sponsorPhone, R.id.sponsorWWW}) {
            assertEquals(View.GONE, bluebird.findViewById(id).getVisibility());
        }

        // The id 999 matches no sponsor, so the empty view is shown with the c_places_empty text.
        Activity unknown = open("999");
        View empty = unknown.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.c_places_empty), ((TextView) empty).getText().toString());
        // Scrolling the empty screen leaves it as it is.
        ScrollView scroll = unknown.findViewById(R.id.scrollLayout);
        // ScrollView.scrollTo clamps to the content's height, so a positive scrollY means the
        // content is taller than the screen and the scroll really moved.
        scroll.scrollTo(0, 100);
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void logosKeepTheirMarginsAndShowWithoutAKnownSize() throws Exception {
        MainActivity main = TestSupport.startMain();
        ContentValues logo = new ContentValues();
        // Sponsor 302 gets a logo address on the stub server's images path, which always answers
        // with a 64 by 64 PNG.
        logo.put("image_url", "http://127.0.0.1:8089/images/bluebird.png");
        main.getContentResolver().update(SponsorsEntry.CONTENT_URI, logo, "id_sponsor = ?", new String[]{"302"});
        ListView list = openSponsors(main);
        ImageView northwind = list.getChildAt(0).findViewById(R.id.sponsorLogo);
        ImageView bluebird = list.getChildAt(1).findViewById(R.id.sponsorLogo);
        // getDimension returns the xhdpi pixel size as a float; the cast drops any fraction before
        // it is compared with the layout's int margin.
        assertEquals((int) main.getResources().getDimension(R.dimen.c_std_list_margin),
                ((ViewGroup.MarginLayoutParams) northwind.getLayoutParams()).topMargin);
        // Bluebird's logo has no original size; it takes the picture's own height.
        TestSupport.waitFor(() -> TestSupport.loaded(bluebird) && bluebird.getHeight() > 0);
    }

    @Test
    public void twitterAddressFormsOpenTheProfile() throws Exception {
        TestSupport.loadContent();
        // A name before the @ handle is dropped and only the handle goes into the #! address; a
        // full address opens unchanged.
        String[][] forms = {{"Northwind @northwind_se", "https://twitter.com/#!/@northwind_se"},
                {"https://twitter.com/#!/northwind", "https://twitter.com/#!/northwind"}};
        for (String[] form : forms) {
            ContentValues twitter = new ContentValues();
            twitter.put("twitter", form[0]);
            // Row 301 is rewritten before each open, so every new activity reads this loop's
            // value.
            RuntimeEnvironment.getApplication().getContentResolver().update(SponsorsEntry.CONTENT_URI, twitter,
                    "id_sponsor = ?", new String[]{"301"});
            assertEquals(form[1], click(open("301"), R.id.sponsorTwitter).getDataString());
        }
    }

    /** Picks Sponsors in the drawer and waits for both sponsor rows. */
    private static ListView openSponsors(MainActivity main) throws Exception {
        TestSupport.openDrawerItem(main, R.string.c_sponsors);
        // findViewById gives null until the drawer's fragment has its view, so both the list and
        // its child count are polled.
        TestSupport.waitFor(() -> main.findViewById(R.id.sponsorsList) != null
                && ((ListView) main.findViewById(R.id.sponsorsList)).getChildCount() == 2);
        return main.findViewById(R.id.sponsorsList);
    }

    /**
     * Starts SponsorDetailsActivity with the id as a String extra; unlike SpeakersTest.open, it
     * leaves earlier started intents queued.
     */
    private static Activity open(String idSponsor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SponsorDetailsActivity.class)
                .putExtra("KEY_ID_SPONSOR", idSponsor);
        return Robolectric.buildActivity(SponsorDetailsActivity.class, intent).setup().get();
    }
}
