/*
 * Parses each track string into a JSONObject once, in the constructor, and serves the spinner from
 * that list. getItemId reads id_track, so a spinner selection yields a track id. The bolded row
 * comes from setSelectedItemPosition, which the owner must call when the selection changes.
 */
package com.telrivik.android.app.events.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import com.telrivik.android.R;

/**
 * Action bar list of tracks. Each entry is a track as JSON: {id_track, track_name, track_color}.
 * The closed spinner shows the track name; the drop-down adds the track's colour mark and shows
 * the selected track in bold.
 */
public class TrackSpinnerCursorAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> mTracks = new ArrayList<>();
    private int mSelectedItemPosition = 0;

    public TrackSpinnerCursorAdapter(Context context, ArrayList<String> trackJson) {
        mInflater = LayoutInflater.from(context);
        for (String track : trackJson) {
            try {
                mTracks.add(new JSONObject(track));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }

    @Override
    public int getCount() {
        return mTracks.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mTracks.get(position);
    }

    /**
     * The id is the track's id_track, 0 for the "all tracks" entry.
     */
    @Override
    public long getItemId(int position) {
        // optLong returns 0 when id_track is missing or not a number.
        return getItem(position).optLong("id_track");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and all its fields are set again below.
        if (view == null) {
            view = mInflater.inflate(R.layout.spinner_track, parent, false);
        }
        ((TextView) view.findViewById(R.id.trackName)).setText(getItem(position).optString("track_name"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_track, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.trackName);
        name.setText(getItem(position).optString("track_name"));
        // Both bold and normal are set explicitly, because a recycled row may still carry the
        // previous style.
        name.setTypeface(null, position == mSelectedItemPosition ? Typeface.BOLD : Typeface.NORMAL);
        // The mark's background must be a GradientDrawable in the layout; optInt gives 0, which is
        // transparent, when track_color is missing.
        ImageView mark = (ImageView) view.findViewById(R.id.trackMark);
        ((GradientDrawable) mark.getBackground()).setColor(getItem(position).optInt("track_color"));
        return view;
    }
}
