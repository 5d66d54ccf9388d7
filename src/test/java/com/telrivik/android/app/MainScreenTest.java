/*
 * Exercises MainActivity and the screens it opens on content loaded from the stub: the drawer's
 * items and targets, logout, hiding sections whose tables are empty, the day-paged schedule, track
 * screens, event details and the favourites view. Tests that change table contents do so after
 * loadContent and then build a new MainActivity rather than reusing one. Helpers at the end read
 * drawer titles, find schedule pages by title and read stored favourite flags, so the tests hold
 * whatever order the provider gives the days in.
 */
package com.telrivik.android.app;

import static com.telrivik.android.TestSupport.count;
import static com.telrivik.android.TestSupport.stored;
import static com.telrivik.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android._v2.modules.gallery.album.AlbumFragment;
import com.telrivik.android.app.about.AboutActivity;
import com.telrivik.android.app.community.CommunityLoginFragment;
import com.telrivik.android.app.documents.DocumentListFragment;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.app.events.list.TrackActivity;
import com.telrivik.android.app.favorites.FavoritesFragment;
import com.telrivik.android.app.locations.list.LocationsListFragment;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.telrivik.android.app.sponsors.list.SponsorListFragment;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.privider.TelrivikContract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Page title of the day that holds the keynote and the sales workshop; page() matches it
     * exactly.
     */
    private static final String WEDNESDAY = "10 June, Wednesday";

    @Test
    public void drawerOpensEverySection() throws Exception {
        MainActivity main = TestSupport.startMain();
        assertEquals(Arrays.asList("Schedule", "Speakers", "Attendees", "Sponsors", "Locations", "Favourites",
                "Gallery", "Documents", "About", "Refresh", "Logout"), titles(main));
        ListView drawer = main.findViewById(R.id.drawerList);
        // Element 4 of the 4×5 colour matrix is the red offset: the Favourites row at position 5
        // carries 255 there, and the Schedule row carries 0x15.
        assertEquals(255f, tint(drawer.getAdapter().getView(5, null, drawer))[4], 0);
        assertEquals(0x15, tint(drawer.getAdapter().getView(0, null, drawer))[4], 0);

        // Each pair is a drawer title and the fragment class that must then fill the content
        // container.
        Object[][] sections = {{R.string.c_speakers, SpeakerListFragment.class}, {R.string.c_community, CommunityLoginFragment.class},
                {R.string.c_sponsors, SponsorListFragment.class}, {R.string.c_locations, LocationsListFragment.class},
                {R.string.c_favorites, FavoritesFragment.class}, {R.string.c_gallery, AlbumFragment.class},
                {R.string.c_documents, DocumentListFragment.class}};
        for (Object[] section : sections) {
            TestSupport.openDrawerItem(main, (Integer) section[0]);
            // The fragment is read from the container right after openDrawerItem's 200 ms of
            // looper time.
            assertEquals(section[1], main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        }
        TestSupport.openDrawerItem(main, R.string.c_about);
        // About opens an activity instead of a fragment.
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The powered-by footer starts an intent carrying the vendor's page as its data.
        main.findViewById(R.id.poweredByContainer).performClick();
        assertEquals(Uri.parse("http://vendor.example"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void logoutClearsTheConferenceAndReturnsToLogin() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.openDrawerItem(main, R.string.c_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout empties the default preferences, so neither the loaded flag nor the stored track
        // list remains.
        assertTrue(prefs().getAll().isEmpty());
        // The content tables are cleared along with the preferences.
        assertEquals(0, count(EventsEntry.CONTENT_URI, null));
        assertEquals(0, count(SpeakersEntry.CONTENT_URI, null));
        for (Uri uri : new Uri[]{FloorPlansEntry.CONTENT_URI, AlbumsEntry.CONTENT_URI, PhotosEntry.CONTENT_URI}) {
            assertEquals(0, count(uri, null));
        }
        // MainActivity finishes after starting LoginActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void sectionsWithoutDataAreLeftOut() throws Exception {
        // Content is loaded without building MainActivity, so the deletions below come before any
        // drawer is built.
        TestSupport.loadContent();
        for (Uri uri : new Uri[]{SpeakersEntry.CONTENT_URI, SponsorsEntry.CONTENT_URI, LocationsEntry.CONTENT_URI,
                AlbumsEntry.CONTENT_URI, DocumentsEntry.CONTENT_URI}) {
            resolver().delete(uri, null, null);
        }
        // Attendees, About, Refresh and Logout stay whatever the data. Every other section needs
        // rows in its table, and Favourites leaves together with Schedule once the events are
        // gone.
        assertEquals(Arrays.asList("Schedule", "Attendees", "Favourites", "About", "Refresh", "Logout"), titles(main()));
        resolver().delete(EventsEntry.CONTENT_URI, null, null);
        MainActivity main = main();
        assertEquals(Arrays.asList("Attendees", "About", "Refresh", "Logout"), titles(main));
        // With no events the schedule is a single untitled page showing the empty view.
        ViewPager pager = main.findViewById(R.id.eventListPager);
        // Even with no events the pager keeps one page, so the empty view has somewhere to show.
        assertEquals(1, pager.getAdapter().getCount());
        // The empty-events text must be visible, not merely present in the layout.
        TestSupport.waitFor(() -> shown(page(pager, ""), main.getString(R.string.c_events_empty)));
    }

    @Test
    public void scheduleShowsADayPerPageAndTogglesFavourites() throws Exception {
        MainActivity main = TestSupport.startMain();
        ViewPager pager = main.findViewById(R.id.eventListPager);
        // There are two pages, one for each day that holds events.
        assertEquals(2, pager.getAdapter().getCount());
        ListView list = page(pager, WEDNESDAY).findViewById(R.id.eventsList);
        // Looking up the second day fails the test unless a page with that title exists as well.
        page(pager, "11 June, Thursday");
        // getCount covers every adapter row, while getChildCount counts only the rows laid out so
        // far.
        assertEquals(4, list.getCount());
        // The keynote and the coffee break sit at child positions 1 and 2, so more than two
        // children must be laid out before they are read.
        TestSupport.waitFor(() -> list.getChildCount() > 2);
        View keynote = list.getChildAt(1), coffee = list.getChildAt(2);
        assertEquals("Opening keynote", text(keynote, R.id.eventName));
        assertEquals("9:00", text(keynote, R.id.eventStart));
        assertEquals("10:00", text(keynote, R.id.eventEnd));
        // An event with a room shows room and venue joined by a slash; the coffee break shows the
        // venue alone.
        assertEquals("at Main hall/Congress Centre", text(keynote, R.id.eventPlace));
        assertEquals("Business", text(keynote, R.id.trackName));
        // The speaker names follow a leading line break.
        assertEquals("\nMaria Lindqvist", text(keynote, R.id.speakers));
        assertEquals("at Congress Centre", text(coffee, R.id.eventPlace));
        // An event without a track or speakers hides those views instead of leaving them empty.
        assertEquals(View.GONE, coffee.findViewById(R.id.trackContainer).getVisibility());
        assertEquals(View.GONE, coffee.findViewById(R.id.speakers).getVisibility());

        keynote.findViewById(R.id.addToFavs).performClick();
        // The stored flag is polled because the write may finish after the click returns.
        TestSupport.waitFor(() -> favourite("101") == 1);
        keynote.findViewById(R.id.trackContainer).performClick();
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        // The track id travels as a long extra, and the keynote belongs to track 1.
        assertEquals(1L, track.getLongExtra("KEY_ID_TRACK", 0));
        list.performItemClick(keynote, 1, 0);
        // The event id travels as a String extra, not as a number.
        assertEquals("101", shadowOf(main).getNextStartedActivity().getStringExtra("KEY_ID_EVENT"));
    }

    @Test
    public void trackListOpensTheTrackOnItsColour() throws Exception {
        MainActivity main = TestSupport.startMain();
        ActionBar bar = main.getSupportActionBar();
        // Tracks are offered as action-bar list navigation, with three items for the three stored
        // tracks.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(3, bar.getNavigationItemCount());
        bar.setSelectedNavigationItem(2);
        // The selection's listener runs later, so the test peeks without taking the intent and
        // takes it on the next line.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2L, intent.getLongExtra("KEY_ID_TRACK", 0));

        TrackActivity track = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        // The track screen's background is the colour the loader stored for that track.
        assertEquals(stored(TracksEntry.CONTENT_URI, "id_track", "2", "track_color"), ((ColorDrawable) track.findViewById(R.id.trackFragmentContainer).getBackground()).getColor());
        assertEquals("Workshops", track.getSupportActionBar().getTitle());
        ViewPager pager = track.findViewById(R.id.eventListPager);
        assertEquals(1, pager.getAdapter().getCount());
        ListView list = page(pager, WEDNESDAY).findViewById(R.id.eventsList);
        // Track 2 has one event on that day, so two children suffice and the event sits at child
        // 1.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Sales workshop", text(list.getChildAt(1), R.id.eventName));

        // A track without events opens on the empty page.
        resolver().delete(EventsEntry.CONTENT_URI, "id_track = ?", new String[]{"2"});
        ViewPager none = Robolectric.buildActivity(TrackActivity.class, intent).setup().get().findViewById(R.id.eventListPager);
        // The new screen shows the single untitled page with the empty text.
        TestSupport.waitFor(() -> shown(page(none, ""), main.getString(R.string.c_events_empty)));
    }

    @Test
    public void eventDetailsShowTheEventAndItsParts() throws Exception {
        TestSupport.loadContent();
        // details() builds EventDetailsActivity straight from an intent, with no MainActivity
        // behind it.
        Activity details = details("103");
        assertEquals("Sales workshop", text(details, R.id.eventName));
        assertEquals("at Room B/Congress Centre", text(details, R.id.eventTimeAndPlace));
        ListView speakers = details.findViewById(R.id.eventSpeakersLV);
        // Position 0 of the speakers list is a header view carrying the track and the description,
        // so the count of 3 includes it.
        View header = speakers.getAdapter().getView(0, null, speakers);
        assertEquals("Workshops", text(header, R.id.trackName));
        assertEquals("Hands-on session in small groups.", text(header, R.id.eventDescription));
        assertEquals(3, speakers.getCount());
        // Row 1, the first row after the header, opens speaker 202.
        speakers.performItemClick(null, 1, 0);
        Intent speaker = shadowOf(details).getNextStartedActivity();
        assertEquals(SpeakerDetailsActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals(202L, speaker.getLongExtra("KEY_ID_SPEAKER", 0));

        details.findViewById(R.id.addToFav).performClick();
        TestSupport.waitFor(() -> favourite("103") == 1);
        // The button's selected state reflects the stored favourite.
        assertTrue(details.findViewById(R.id.addToFav).isSelected());

        // The add-to-calendar menu item starts an ACTION_EDIT intent titled with the event name.
        shadowOf(details).clickMenuItem(R.id.addToCalendar);
        Intent calendar = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Sales workshop", calendar.getStringExtra("title"));
        // The screen answers the calendar's result with a toast: one text for RESULT_OK and
        // another for RESULT_CANCELED.
        shadowOf(details).receiveResult(calendar, Activity.RESULT_OK, null);
        assertEquals(details.getString(R.string.c_event_details_add_to_cal_ok), ShadowToast.getTextOfLatestToast());
        shadowOf(details).receiveResult(calendar, Activity.RESULT_CANCELED, null);
        assertEquals(details.getString(R.string.c_event_details_add_to_cal_cancel), ShadowToast.getTextOfLatestToast());

        shadowOf(details).clickMenuItem(android.R.id.home);
        // Up from the details screen starts MainActivity explicitly.
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // The coffee break has no track, description or speakers.
        ListView none = details("102").findViewById(R.id.eventSpeakersLV);
        View empty = none.getAdapter().getView(0, null, none);
        // All four header views are hidden, not merely emptied.
        for (int id : new int[]{R.id.trackContainer, R.id.descriptionHeader, R.id.eventDescription, R.id.speakersHeader}) {
            assertEquals(View.GONE, empty.findViewById(id).getVisibility());
        }

        // An unknown event offers no favourite and adds nothing to the calendar.
        Activity unknown = details("999");
        assertEquals(View.GONE, unknown.findViewById(R.id.addToFav).getVisibility());
        shadowOf(unknown).clickMenuItem(R.id.addToCalendar);
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void favouritesSwitchKindsAndDropADayWithoutFavourites() throws Exception {
        TestSupport.loadContent();
        ContentValues favourite = new ContentValues();
        favourite.put("is_favorite", "1");
        // Setting the flag directly in the provider before building MainActivity gives two
        // favourite events on different days.
        resolver().update(EventsEntry.CONTENT_URI, favourite, "id_event IN (?, ?)", new String[]{"101", "104"});
        MainActivity main = main();
        TestSupport.openDrawerItem(main, R.string.c_favorites);
        FavoritesFragment favourites = (FavoritesFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Navigation item 1 of the favourites screen swaps in a SpeakerListFragment as a child
        // fragment, and item 0 brings the event pager back.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.waitFor(() -> favourites.getChildFragmentManager().findFragmentById(R.id.favsContainer) instanceof SpeakerListFragment);
        main.getSupportActionBar().setSelectedNavigationItem(0);
        TestSupport.waitFor(() -> main.findViewById(R.id.eventListPager) != null);

        ViewPager pager = main.findViewById(R.id.eventListPager);
        // Both days hold a favourite, so both pages are shown.
        assertEquals(2, pager.getAdapter().getCount());
        ListView list = page(pager, "11 June, Thursday").findViewById(R.id.eventsList);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // Clicking the favourite toggle on the only favourite of that day clears it.
        list.getChildAt(1).findViewById(R.id.addToFavs).performClick();
        // With no favourite left on that day, its page is dropped and one page remains.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals(0, favourite("104"));
        ListView wednesday = page(pager, WEDNESDAY).findViewById(R.id.eventsList);
        TestSupport.waitFor(() -> wednesday.getChildCount() == 2);
        // The remaining page still lists the other day's favourite.
        assertEquals("Opening keynote", text(wednesday.getChildAt(1), R.id.eventName));
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Activity details(String idEvent) {
        // The event id is put as a String extra, the same type MainActivity sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("KEY_ID_EVENT", idEvent);
        return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
    }

    private static List<String> titles(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawerList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            // Titles come from the DrawerItem objects in the adapter, in drawer order.
            titles.add(((DrawerItem) drawer.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static float[] tint(View row) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) row.findViewById(R.id.drawerItemIcon)).getDrawable().getColorFilter()).getColorMatrix(matrix);
        // getArray gives the 20 values row by row, starting with the red row.
        return matrix.getArray();
    }

    /** The page titled with that day; the provider gives the days in no set order. */
    private static View page(ViewPager pager, String day) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (day.equals(pager.getAdapter().getPageTitle(i))) {
                // The view returned is the view of the fragment that instantiateItem gives for
                // that position.
                return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            }
        }
        // The message names the title that was not found.
        throw new AssertionError("no page " + day);
    }

    private static boolean shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects the views whose text contains the given text, ignoring case.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is checked; isShown is false when that view or any of its ancestors
        // is not visible.
        return !found.isEmpty() && found.get(0).isShown();
    }

    private static int favourite(String idEvent) {
        // Returns the stored 0 or 1 in the event's is_favorite column.
        return stored(EventsEntry.CONTENT_URI, "id_event", idEvent, "is_favorite");
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
