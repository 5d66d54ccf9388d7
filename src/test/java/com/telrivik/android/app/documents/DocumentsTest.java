/*
 * Robolectric test of the documents screen. Opened from the main activity's drawer, it lists two
 * documents by name, and tapping one starts an ACTION_VIEW intent for its file under the API host.
 */
package com.telrivik.android.app.documents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.TestSupport;
import com.telrivik.android.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void documentsAreListedByNameAndATapViewsItsUrl() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.openDrawerItem(main, R.string.c_documents);
        ListView list = main.findViewById(R.id.documentsList);
        // Rows appear only once the list has loaded, so the test waits for both.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Programme (PDF)", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Venue guide", ((TextView) list.getChildAt(1)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The expected URL is built from the authority (host and any port) of the configured API
        // URL, so the check keeps holding if that URL changes. The expected scheme is http
        // whatever the API URL uses, and the path sits under /docs/.
        String host = Uri.parse(main.getString(R.string.c_api_url)).getAuthority();
        assertEquals("http://" + host + "/docs/venue-guide.pdf", started.getDataString());
    }
}
