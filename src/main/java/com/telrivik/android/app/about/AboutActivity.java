/*
 * Detail screen for the conference. It sets up the fading action bar from DetailsActivity before
 * adding the fragment, so mActionBarBg already exists when the fragment changes the bar's alpha
 * through setActionBarBgAlpha.
 */
package com.telrivik.android.app.about;

import android.os.Bundle;

import com.telrivik.android.R;
import com.telrivik.android.app.DetailsActivity;

/**
 * Hosts AboutConferenceFragment and lets it set the action bar background alpha.
 */
public class AboutActivity extends DetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The bar starts transparent over the logo; the fragment makes it opaque when there is no
        // logo or once the name bar has stuck under it.
        setUpActionBar(0);

        // On recreation the fragment manager restores the fragment; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.aboutFragmentContainer, new AboutConferenceFragment())
                    .commit();
        }
    }
}
