/*
 * Adds the schedule pager for one track only once. The track id comes from the extra named
 * "KEY_ID_TRACK", with 0 used when it is absent, and false is passed as the second argument.
 */
package com.telrivik.android.app.events.list;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;

/**
 * Shows the schedule of one track (extra KEY_ID_TRACK) on the track's colour. Up goes to the
 * parent declared in the manifest.
 */
public class TrackActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        // On recreation the fragment manager restores the pager itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.trackFragmentContainer, EventPagerFragment.newInstance(getIntent().getLongExtra("KEY_ID_TRACK", 0L), false))
                    .commit();
        }
    }

    /**
     * Colours the content behind the pages and the action bar.
     */
    public void setBackgroundColor(int pColor) {
        findViewById(R.id.trackFragmentContainer).setBackgroundColor(pColor);
        // The content area and the action bar get the same colour value; for example, 0xFF3366CC
        // paints both.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(pColor));
    }
}
