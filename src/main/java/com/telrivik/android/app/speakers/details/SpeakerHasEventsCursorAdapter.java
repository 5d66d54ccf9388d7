/*
 * Cursor adapter for the event list of one speaker. Each row is inflated from
 * listitem_speaker_event and shows the "name" and "start_date" columns of the current cursor row.
 */
package com.telrivik.android.app.speakers.details;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

/**
 * Binds the events of one speaker: the event name and its day.
 */
public class SpeakerHasEventsCursorAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;

    public SpeakerHasEventsCursorAdapter(Context context, Cursor c) {
        // No auto-requery: the fragment's loader hands over fresh cursors through changeCursor.
        super(context, c, false);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; parent is still passed
        // so the row's layout params are resolved.
        return mLayoutInflater.inflate(R.layout.listitem_speaker_event, parent, false);
    }

    /**
     * Views are looked up on every bind because no holder is kept. The date is shown as the stored
     * text, with no formatting.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.eventName)).setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) view.findViewById(R.id.eventDate)).setText(cursor.getString(cursor.getColumnIndex("start_date")));
    }

    @Override
    public Cursor getItem(int position) {
        // The adapter's own cursor, moved to the row.
        return (Cursor) super.getItem(position);
    }
}
