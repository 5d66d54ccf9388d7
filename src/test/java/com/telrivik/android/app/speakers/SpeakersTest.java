/*
 * Robolectric tests drive the speakers list, opened from MainActivity's drawer, and
 * SpeakerDetailsActivity, started directly for one speaker id. The list tests expect three
 * speakers once TestSupport.startMain returns. The details tests call TestSupport.loadContent and
 * then open, which passes the id as a long extra and empties Robolectric's queue of started
 * intents, so each later getNextStartedActivity answers for one click. Some tests change rows
 * through the content resolver before calling open, and each open builds a new activity that reads
 * the changed rows.
 */
package com.telrivik.android.app.speakers;

import static com.telrivik.android.TestSupport.text;
import static com.telrivik.android.TestSupport.loaded;
import static com.telrivik.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.privider.TelrivikContract.EventsHasSpeakersEntry;
import com.telrivik.android.privider.TelrivikContract.SpeakersEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    @Test
    public void listShowsEverySpeakerAndOpensTheTappedOne() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.openDrawerItem(main, R.string.c_speakers);
        ListView list = main.findViewById(R.id.speakersList);
        // One row for each of the speakers 201, 202 and 203; the second row belongs to 202, as the
        // click below checks.
        assertEquals(3, list.getChildCount());
        View maria = list.getChildAt(0), tomas = list.getChildAt(1);
        assertEquals("Maria Lindqvist", text(maria, R.id.speakerName));
        assertEquals("Telrivik", text(maria, R.id.speakerJob));
        assertEquals("Tomas Berg", text(tomas, R.id.speakerName));
        assertEquals("Berg Consulting", text(tomas, R.id.speakerJob));
        assertEquals("T", text(tomas, R.id.speakerLetter));
        // The first avatar arrives asynchronously, so waitFor polls for it instead of asserting at
        // once.
        TestSupport.waitFor(() -> loaded(maria.findViewById(R.id.speakerAvatar)));
        // The second speaker has no picture to load, so its avatar keeps a null drawable.
        assertEquals(null, ((ImageView) tomas.findViewById(R.id.speakerAvatar)).getDrawable());

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above drains intents started while MainActivity came up, so the next
        // getNextStartedActivity returns the one this click starts; the row id comes from the
        // adapter, not from a literal.
        list.performItemClick(tomas, 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SpeakerDetailsActivity.class.getName(), started.getComponent().getClassName());
        // getLongExtra returns the default 0 when the key is missing or was put with another type,
        // so reading 202 checks both the key and the long type.
        assertEquals(202L, started.getLongExtra("KEY_ID_SPEAKER", 0));
    }

    @Test
    public void emptyTableFetchesTheSpeakersFromTheApi() throws Exception {
        MainActivity main = TestSupport.startMain();
        // Deleting every speaker before the list opens leaves the table empty, which is the case
        // where the list must ask the API instead of showing stored rows.
        main.getContentResolver().delete(SpeakersEntry.CONTENT_URI, null, null);
        TestSupport.openDrawerItem(main, R.string.c_speakers);
        ListView list = main.findViewById(R.id.speakersList);
        // The API reply arrives asynchronously, so the test polls until the list holds the three
        // speakers it returned.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        // The reply gives Tomas "is_favorite": false.
        assertEquals(0, TestSupport.stored(SpeakersEntry.CONTENT_URI, "id_speaker", "202", "is_favorite"));
    }

    @Test
    public void detailsShowTheSpeakerAndStartItsContactsAndEvents() throws Exception {
        // loadContent runs before open so the rows exist when SpeakerDetailsActivity first reads
        // them.
        TestSupport.loadContent();
        Activity details = open(201);
        assertEquals("Maria Lindqvist", text(details, R.id.speakerName));
        // Company and job title are joined into one line with a comma and a space.
        assertEquals("Telrivik, Regional director", text(details, R.id.speakerCompanyData));
        assertEquals("Maria leads the company's growth in the north.", text(details, R.id.speakerDescription));
        TestSupport.waitFor(() -> loaded(details.findViewById(R.id.speakerPhoto)));

        // The e-mail button wraps its SENDTO intent in a chooser; the inner intent sits in
        // EXTRA_INTENT.
        Intent email = click(details, R.id.email);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:maria@example.com", mail.getDataString());
        Intent dial = click(details, R.id.phone);
        // ACTION_DIAL only fills in the dialer, so no call permission is involved.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+46 8 123 456", dial.getDataString());
        assertEquals("https://facebook.example.com/maria", click(details, R.id.facebook).getDataString());
        assertEquals("https://linkedin.example.com/in/maria", click(details, R.id.linked_in).getDataString());
        // The stored handle comes out as a twitter.com/#!/ address;
        // twitterAddressFormsOpenTheProfile checks other stored forms.
        assertEquals("https://twitter.com/#!/@marialq", click(details, R.id.twitter).getDataString());

        // The header (position 0) is as high as the photo, so the rows may lie below the screen.
        ListView events = details.findViewById(R.id.speakesEventsLV);
        // Three items: the profile header plus the speaker's two events.
        assertEquals(3, events.getCount());
        // Rows that lie off screen have no child view, so each row is built through the adapter's
        // getView instead of being read with getChildAt.
        View keynote = events.getAdapter().getView(1, null, events);
        assertEquals("Opening keynote", text(keynote, R.id.eventName));
        assertEquals("11 June, Thursday", text(events.getAdapter().getView(2, null, events), R.id.eventDate));
        events.performItemClick(keynote, 1, events.getItemIdAtPosition(1));
        Intent event = shadowOf(details).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        // Unlike the speaker id, the event id is passed as a String extra.
        assertEquals("101", event.getStringExtra("KEY_ID_EVENT"));

        // The test waits for the button to turn selected and only then expects is_favorite to read
        // 1 in the stored row.
        details.findViewById(R.id.addToFav).performClick();
        TestSupport.waitFor(() -> details.findViewById(R.id.addToFav).isSelected());
        assertEquals(1, TestSupport.stored(SpeakersEntry.CONTENT_URI, "id_speaker", "201", "is_favorite"));

    }

    @Test
    public void emptyContactLinesAndDescriptionAreHidden() throws Exception {
        TestSupport.loadContent();
        Activity tomas = open(202);
        // Speaker 202 has a company and a job but, of the contact lines, only an e-mail address,
        // so only that button stays visible.
        assertEquals("Berg Consulting, Trainer", text(tomas, R.id.speakerCompanyData));
        assertEquals(View.VISIBLE, tomas.findViewById(R.id.email).getVisibility());
        for (int id : new int[]{R.id.phone, R.id.facebook, R.id.linked_in, R.id.twitter}) {
            assertEquals(View.GONE, tomas.findViewById(id).getVisibility());
        }
        // Speaker 203 has no description, so its header is hidden along with the empty text.
        Activity lena = open(203);
        assertEquals(View.GONE, lena.findViewById(R.id.descriptionHeader).getVisibility());
        assertEquals(View.GONE, lena.findViewById(R.id.speakerDescription).getVisibility());

        // Without events only the events header goes; the profile above it stays.
        RuntimeEnvironment.getApplication().getContentResolver().delete(EventsHasSpeakersEntry.CONTENT_URI,
                "id_speaker = ?", new String[]{"202"});
        // Removing 202's rows from the link table leaves the speaker with no events; a fresh
        // activity is needed so that the change is read.
        Activity idle = open(202);
        // The events arrive after setup returns, so the header's visibility is polled.
        TestSupport.waitFor(() -> idle.findViewById(R.id.eventsHeader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, idle.findViewById(R.id.speakesEventsLV).getVisibility());
    }

    @Test
    public void twitterAddressFormsOpenTheProfile() throws Exception {
        TestSupport.loadContent();
        // Each pair is a stored value and the address the twitter button must open: a bare host
        // with an @ handle gains https and #!, while a full address is opened unchanged.
        String[][] forms = {{"twitter.com/@marialq", "https://twitter.com/#!/@marialq"},
                {"https://twitter.com/#!/maria", "https://twitter.com/#!/maria"}};
        for (String[] form : forms) {
            ContentValues twitter = new ContentValues();
            twitter.put("twitter", form[0]);
            // Row 201 is rewritten before each open, so every new activity reads this loop's
            // value.
            RuntimeEnvironment.getApplication().getContentResolver().update(SpeakersEntry.CONTENT_URI, twitter,
                    "id_speaker = ?", new String[]{"201"});
            assertEquals(form[1], click(open(201), R.id.twitter).getDataString());
        }
    }

    /**
     * Starts SpeakerDetailsActivity the way the list does, with the id as a long extra under
     * KEY_ID_SPEAKER.
     */
    private static Activity open(long idSpeaker) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakerDetailsActivity.class)
                .putExtra("KEY_ID_SPEAKER", idSpeaker);
        // setup runs create, start, post-create and resume and makes the activity visible, so its
        // views are laid out before any assertion.
        Activity details = Robolectric.buildActivity(SpeakerDetailsActivity.class, intent).setup().get();
        // Drops what earlier steps started, so each click is checked against its own intent.
        while (shadowOf(details).getNextStartedActivity() != null) ;
        return details;
    }
}
