/*
 * Creates the details fragment once, passing the event id as a string extra; if the extra is
 * missing, the fragment gets null.
 */
package com.telrivik.android.app.events.details;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;

/**
 * Hosts the details of one event (extra KEY_ID_EVENT). The fragment handles the menu, Up
 * included.
 */
public class EventDetailsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        // An empty title keeps the activity label off the action bar.
        getSupportActionBar().setTitle("");

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.eventDetailsContainer,
                            EventDetailsFragment.create(getIntent().getStringExtra(EventDetailsFragment.KEY_ID_EVENT)))
                    .commit();
        }
    }
}
