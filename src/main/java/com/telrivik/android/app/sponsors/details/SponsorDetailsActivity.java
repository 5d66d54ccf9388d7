/*
 * Detail screen for one sponsor. It reads the sponsor id as a string from the launching intent and
 * places a SponsorDetailsFragment for it in the layout's container, after preparing the action bar
 * as transparent.
 */
package com.telrivik.android.app.sponsors.details;

import android.os.Bundle;

import com.telrivik.android.R;
import com.telrivik.android.app.DetailsActivity;

/**
 * Hosts one SponsorDetailsFragment and lets it set the action bar background alpha.
 */
public class SponsorDetailsActivity extends DetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_details);

        // The bar starts transparent over the logo; the fragment makes it opaque when there is no
        // logo or once the name bar has stuck under it.
        setUpActionBar(0);

        // On recreation the fragment manager restores the fragment; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            // Unlike the speaker screen, the id travels as a String; a missing extra gives null.
            SponsorDetailsFragment fragment = SponsorDetailsFragment.create(
                    getIntent().getStringExtra(SponsorDetailsFragment.KEY_ID_SPONSOR));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sponsorDetailsFragmentContainer, fragment)
                    .commit();
        }
    }
}
