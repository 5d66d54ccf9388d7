/*
 * Detail screen for one speaker. It reads the speaker id from the launching intent and places a
 * SpeakerDetailsFragment for that id in the layout's container, after preparing the action bar as
 * fully opaque.
 */
package com.telrivik.android.app.speakers.details;

import android.os.Bundle;

import com.telrivik.android.R;
import com.telrivik.android.app.DetailsActivity;

/**
 * Hosts one SpeakerDetailsFragment and lets it set the action bar background alpha.
 */
public class SpeakerDetailsActivity extends DetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_details);

        // The bar starts opaque: without a photo the fragment leaves it so, and with one its scroll
        // listener makes it transparent until the header has collapsed.
        setUpActionBar(255);

        // On recreation the fragment manager restores the fragment; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            // An intent without KEY_ID_SPEAKER yields id 0 here, and that is what the fragment
            // receives.
            SpeakerDetailsFragment fragment = SpeakerDetailsFragment.newInstance(
                    getIntent().getLongExtra(SpeakerDetailsFragment.KEY_ID_SPEAKER, 0));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.speakerDetailsFragmentContainer, fragment)
                    .commit();
        }
    }
}
