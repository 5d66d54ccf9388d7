package com.telrivik.android.app.locations.details;

import android.os.Bundle;

import com.telrivik.android.R;
import com.telrivik.android.app.DetailsActivity;

/**
 * Hosts one LocationDetailsFragment and lets it set the action bar title and the background
 * opacity.
 */
public class LocationDetailsActivity extends DetailsActivity implements LocationDetailsFragment.ActionBarUpdater {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);
        
        // The bar starts opaque; the fragment's scroll handler sets its alpha.
        setUpActionBar(255);
        
        
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy.
        if(savedInstanceState == null) {
            LocationDetailsFragment fragment = 
                LocationDetailsFragment.create(
                    getIntent().getIntExtra(LocationDetailsFragment.KEY_ID_LOCATION, 0)
                );
            
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.locationFragmentContainer, fragment)
                .commit();
        }
    }
    
    @Override
    public void onShouldUpdateBg(int bgColor, int bgalpha) {
        setActionBarBgAlpha(bgalpha);
    }

    @Override
    public void onShoudlSetTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
