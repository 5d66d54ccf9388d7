/*
 * Robolectric tests for the locations list and the location details screen. Geocoder is shadowed
 * by KnownAddresses, which records the name asked for and the calling thread and resolves only the
 * venue's street. The map test can therefore check both the looked-up coordinates and that the
 * lookup ran off the main thread. Details screens are opened through the open helper with a
 * location id, after TestSupport has loaded the content.
 */
package com.telrivik.android.app.locations;

import static com.telrivik.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.locations.details.LocationDetailsActivity;
import com.telrivik.android.app.locations.details.LocationDetailsFragment;
import com.telrivik.android.privider.TelrivikContract.LocationsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationsTest.KnownAddresses.class)
public class LocationsTest {

    /** A geocoder that knows the venue's street only. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        /**
         * The last name looked up and the thread that asked for it. Both fields are static, so
         * they keep the value of the latest lookup across tests.
         */
        static String sAsked;
        static Thread sThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            sAsked = name;
            sThread = Thread.currentThread();
            List<Address> found = new ArrayList<>();
            // The check is a prefix test, so the full two-line address sent by the details screen
            // still matches. Any other name yields an empty list, which means no coordinates.
            if (name.startsWith("Kungsgatan 10")) {
                Address venue = new Address(Locale.US);
                venue.setLatitude(59.335);
                venue.setLongitude(18.063);
                found.add(venue);
            }
            return found;
        }
    }

    @Test
    public void listShowsEveryLocationAndOpensTheTappedOne() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.openDrawerItem(main, R.string.c_locations);
        ListView list = main.findViewById(R.id.list);
        // Rows appear only after the data has loaded, so the test waits for both.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Congress Centre", text(list.getChildAt(0), R.id.locationName));
        assertEquals("Harbour Hotel", text(list.getChildAt(1), R.id.locationName));

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The details intent carries the location id as an int extra, and 0 here would mean the
        // extra was missing.
        assertEquals(402, started.getIntExtra(LocationDetailsFragment.KEY_ID_LOCATION, 0));
    }

    @Test
    public void detailsShowTheVenueItsFloorPlansAndTheMap() throws Exception {
        TestSupport.loadContent();
        Activity venue = open(401);
        assertEquals("Congress Centre", text(venue, R.id.locationName));
        assertEquals("The summit's main venue.", text(venue, R.id.description));
        assertEquals("Kungsgatan 10\n111 43 Stockholm", text(venue, R.id.locationAddress));
        assertEquals("Phone: +46 8 555 020", text(venue, R.id.locationPhoneNumber));
        assertEquals("E-mail: venue@example.com", text(venue, R.id.locationEmailAddress));
        assertEquals("Web: https://venue.example.com", text(venue, R.id.locationWebsite));
        TestSupport.waitFor(() -> ((ImageView) venue.findViewById(R.id.locationMainPhoto)).getDrawable() != null);

        ListView plans = venue.findViewById(R.id.floorplans);
        // The venue's list holds three entries, with its floor plans named at positions 1 and 2.
        // getView builds each row directly, without needing layout.
        assertEquals(3, plans.getCount());
        assertEquals("Ground floor", text(plans.getAdapter().getView(1, null, plans), R.id.floorplanName));
        assertEquals("First floor", text(plans.getAdapter().getView(2, null, plans), R.id.floorplanName));

        // The address is looked up away from the main thread, which it must not hold up.
        View mapBox = venue.findViewById(R.id.mapBox);
        // The map box's first child is a text view that describes the map. It fills in only after
        // the background lookup, so the test waits for text.
        TestSupport.waitFor(() -> ((TextView) ((ViewGroup) mapBox).getChildAt(0)).length() > 0);
        assertEquals("Kungsgatan 10\n111 43 Stockholm", KnownAddresses.sAsked);
        // The lookup ran on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), KnownAddresses.sThread);
        // Toggling swaps the photo for the map.
        venue.findViewById(R.id.toggleMap).performClick();
        assertEquals(View.GONE, venue.findViewById(R.id.locationMainPhoto).getVisibility());
        assertEquals(View.VISIBLE, mapBox.getVisibility());
        // Both camera and marker sit at the coordinates the shadow returned, with the camera at
        // zoom 13.
        assertEquals("Camera: lat/lng: (59.335,18.063), zoom 13.0\nMarker: lat/lng: (59.335,18.063)",
                ((TextView) ((ViewGroup) mapBox).getChildAt(0)).getText().toString());
    }

    @Test
    public void emptyLinesAndTheMapToggleHideWithoutData() throws Exception {
        TestSupport.loadContent();
        // The views checked below stay hidden for the hotel, which lacks the data behind them. Its
        // street also resolves to no coordinates in the shadow geocoder.
        Activity hotel = open(402);
        assertEquals("Skeppsbron 4\n111 30 Stockholm", text(hotel, R.id.locationAddress));
        for (int id : new int[]{R.id.locationPhoneNumber, R.id.locationEmailAddress, R.id.locationWebsite,
                R.id.locationMainPhoto, R.id.toggleMap, R.id.toggleMapShadow}) {
            assertEquals(View.GONE, hotel.findViewById(id).getVisibility());
        }
        // The hotel's list has one entry, against three for the venue.
        assertEquals(1, ((ListView) hotel.findViewById(R.id.floorplans)).getCount());
        // Without a photo the name bar still starts below the action bar.
        shadowOf(Looper.getMainLooper()).idle();
        int bar = ((AppCompatActivity) hotel).getSupportActionBar().getHeight();
        assertTrue(bar > 0);
        // The container's top is compared with the bar's height, so the name container must not
        // sit under the action bar.
        assertTrue(hotel.findViewById(R.id.locationNameContainer).getTop() >= bar);

        // Without a zip code the city still starts its own line.
        ContentValues noZip = new ContentValues();
        // An empty zip code is written straight through the content resolver for location 402.
        noZip.put("zip_code", "");
        RuntimeEnvironment.getApplication().getContentResolver().update(LocationsEntry.CONTENT_URI, noZip, "id_location = ?", new String[]{"402"});
        // A new screen reads the updated row, and the city follows the newline with no leftover
        // space.
        assertEquals("Skeppsbron 4\nStockholm", text(open(402), R.id.locationAddress));
    }

    private static Activity open(int idLocation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailsActivity.class)
                .putExtra(LocationDetailsFragment.KEY_ID_LOCATION, idLocation);
        return Robolectric.buildActivity(LocationDetailsActivity.class, intent).setup().get();
    }
}
