/*
 * Binds the NAME column of each location row to a list item. newView stores the name TextView in
 * the row's tag, so bindView skips the view lookup on recycled rows.
 */
package com.telrivik.android.app.locations.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

/**
 * One row per stored location, showing its name.
 */
public class LocationCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;

    public LocationCursorAdapter(Context context, Cursor c) {
        // The list is filled once from the cursor, so auto-requery stays off.
        super(context, c, false);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_location, parent, false);
        // The tag holds the TextView itself and bindView casts it back, so the tag must not be
        // used for anything else.
        view.setTag(view.findViewById(R.id.locationName));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.getTag()).setText(cursor.getString(cursor.getColumnIndex(TelrivikContract.LocationsEntry.NAME)));
    }
}
