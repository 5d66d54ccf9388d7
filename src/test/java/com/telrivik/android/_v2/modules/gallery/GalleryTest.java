/*
 * Walks the gallery from the drawer of a loaded MainActivity. The album grid shows two albums, and
 * tapping the first turns the same grid into its photo thumbnails. Tapping a thumbnail starts
 * FullScreenActivity, whose pager and action-bar title follow the chosen photo; each step waits
 * for the images fetched from the stub before going on.
 */
package com.telrivik.android._v2.modules.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android._v2.modules.gallery.fullscreen.FullScreenActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract.PhotosEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void albumsOpenTheirThumbnailsAndATappedPhotoPagesFullScreen() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.openDrawerItem(main, R.string.c_gallery);
        GridView grid = main.findViewById(R.id.albumGrid);
        // Grid children exist only after the album query finishes and the grid lays out.
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        View dayOne = grid.getChildAt(0);
        assertEquals("Day one", ((TextView) dayOne.findViewById(R.id.albumName)).getText().toString());
        assertEquals(main.getString(R.string.gallery_image_count, "2"), ((TextView) dayOne.findViewById(R.id.albumCount)).getText().toString());
        assertEquals("Day two", ((TextView) grid.getChildAt(1).findViewById(R.id.albumName)).getText().toString());
        TestSupport.waitFor(() -> ((ImageView) dayOne.findViewById(R.id.albumImage)).getDrawable() != null);

        grid.performItemClick(dayOne, 0, grid.getItemIdAtPosition(0));
        // The grid holds thumbnails once its first child has no album name view; the count stays
        // at two because the first album has two photos.
        TestSupport.waitFor(() -> grid.getChildCount() == 2 && grid.getChildAt(0).findViewById(R.id.albumName) == null);
        // In thumbnail mode the adapter's items are cursors on the photos table.
        Cursor second = (Cursor) grid.getItemAtPosition(1);
        assertTrue(second.getString(second.getColumnIndex(PhotosEntry.THUMBNAIL_URL)).endsWith("/images/day1-b-thumb.png"));
        // Thumbnail cells are bare ImageViews, so the child itself is cast.
        TestSupport.waitFor(() -> ((ImageView) grid.getChildAt(1)).getDrawable() != null);

        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), started.getComponent().getClassName());
        // The album id and the zero-based position of the tapped photo travel as extras; 501 is
        // the first album's id in the stub data.
        assertEquals(501, started.getLongExtra(FullScreenActivity.EXTRA_ID_ALBUM, 0));
        assertEquals(1, started.getIntExtra(FullScreenActivity.EXTRA_POSITION, 0));

        AppCompatActivity full = Robolectric.buildActivity(FullScreenActivity.class, started).setup().get();
        ViewPager pager = full.findViewById(R.id.viewPager);
        // Both pages must be attached before their fragments can be looked up by tag.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The title is the one-based position over the count: position 1 of 2 photos reads "2 of
        // 2".
        assertEquals("2 of 2", full.getSupportActionBar().getTitle().toString());
        // FragmentPagerAdapter tags each page fragment with "android:switcher:" plus the pager id
        // and the position, so this finds the page at position 1.
        ImageView shown = (ImageView) full.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").getView();
        TestSupport.waitFor(() -> shown.getDrawable() != null);
        // Changing page updates the title at once, with no wait.
        pager.setCurrentItem(0);
        assertEquals("1 of 2", full.getSupportActionBar().getTitle().toString());
    }
}
