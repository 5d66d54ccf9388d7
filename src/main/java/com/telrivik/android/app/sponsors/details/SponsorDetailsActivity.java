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

        // The bar starts opaque: without a logo the fragment keeps it so, and with one its scroll
        // listener makes it transparent until the name bar is pinned.
        setUpActionBar(255);

        // On recreation the fragment manager restores the fragment; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            SponsorDetailsFragment fragment = SponsorDetailsFragment.create(
                    getIntent().getStringExtra(SponsorDetailsFragment.KEY_ID_SPONSOR));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sponsorDetailsFragmentContainer, fragment)
                    .commit();
        }
    }
}
