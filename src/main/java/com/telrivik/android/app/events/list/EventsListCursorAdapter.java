/*
 * Binds event rows from a cursor into list items and lets the user toggle each event's favorite
 * flag. bindView fills a cached Holder with the name, place, start and end times, an optional
 * track chip, and a speaker list that setSpeakers queries for each row. Tapping the favorite icon
 * plays a rotation; when it ends, the icon's selected state flips and addToFav writes the new
 * flag. When that write removes the favorite from the list's only row, the
 * OnLastEventRemovedListener is called, which EventListFragment uses to refresh its pager.
 */
package com.telrivik.android.app.events.list;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

public class EventsListCursorAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private Context mCtx;
    /**
     * Controls whether the track chip may be shown at all; it is false for single-track lists.
     */
    private boolean mShowTracks;
    /**
     * May be null, in which case addToFav skips the notification.
     */
    private OnLastEventRemovedListener mOnLastEventRemovedListener;

    public EventsListCursorAdapter(Context context, Cursor c, boolean showTracks, OnLastEventRemovedListener l) {
        // autoRequery is off, so updated rows reach this adapter when EventListFragment's loader
        // calls changeCursor.
        super(context, c, false);
        mOnLastEventRemovedListener = l;
        mInflater = LayoutInflater.from(context);
        mCtx = context;
        mShowTracks = showTracks;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.listitem_schedule, viewGroup, false);
        Holder holder = new Holder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor getItem(int position) {
        // The base adapter returns its own cursor moved to that position, so callers read the row
        // directly and must not close it.
        return (Cursor) super.getItem(position);
    }

    @Override
    public void bindView(final View view, Context context, final Cursor cursor) {
        final Holder tag = (Holder) view.getTag();
        // Captured for the track chip's click listener, which outlives this bind call.
        final long track_id = cursor.getLong(cursor.getColumnIndex("id_track"));
        tag.eventName.setText(cursor.getString(cursor.getColumnIndex("name")));
        tag.eventPlace.setText(formatEventPlace(cursor.getString(cursor.getColumnIndex("room_name")),
                cursor.getString(cursor.getColumnIndex("facility_name"))));
        tag.eventStart.setText(getTime(cursor.getString(cursor.getColumnIndex("start_datetime"))));
        tag.eventEnd.setText(getTime(cursor.getString(cursor.getColumnIndex("end_datetime"))));
        // is_favorite is read as text and parsed; 1 means favorite, and any other number means
        // not.
        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("is_favorite"))) == 1) {
            tag.addToFav.setImageResource(R.drawable.ic_fav_added);
        } else {
            tag.addToFav.setImageResource(R.drawable.ic_favorite);
        }
        // The chip appears only when the row has a non-empty track name and the list allows
        // tracks. track_color is applied as an int to the chip mark's background, which must be a
        // GradientDrawable.
        if (!cursor.getString(cursor.getColumnIndex("track_name")).isEmpty() && mShowTracks) {
            tag.trackName.setText(cursor.getString(cursor.getColumnIndex("track_name")));
            GradientDrawable bgShape = (GradientDrawable) tag.trackMark.getBackground();
            bgShape.setColor(cursor.getInt(cursor.getColumnIndex("track_color")));
            tag.trackContainer.setVisibility(View.VISIBLE);
        } else {
            tag.trackContainer.setVisibility(View.GONE);
        }
        // The listener is attached even while the chip is hidden; a view set to GONE receives no
        // taps.
        tag.trackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, TrackActivity.class);
                intent.putExtra("KEY_ID_TRACK", track_id);
                mCtx.startActivity(intent);
            }
        });
        // This bind-time flag, not the icon's state at tap time, decides what addToFav writes.
        final boolean is_selected = Integer.parseInt(cursor.getString(cursor.getColumnIndex("is_favorite"))) == 1;
        // A recycled row still carries the selected flag of the event it showed before.
        tag.addToFav.setSelected(is_selected);
        final String id = cursor.getString(cursor.getColumnIndex("id_event"));
        tag.addToFav.setOnClickListener(null);
        tag.addToFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation;
                // The animation direction follows the icon's current selected state: it plays
                // backwards when the icon is selected.
                if (tag.addToFav.isSelected()) {
                    animation = AnimationUtils.loadAnimation(mCtx, R.anim.rotate_animation_backwards);
                } else {
                    animation = AnimationUtils.loadAnimation(mCtx, R.anim.rotate_animation);
                }
                // If no animation loads, the tap changes nothing.
                if (animation != null) {
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The icon flips only when the animation ends, and the database write
                            // follows immediately.
                            tag.addToFav.setSelected(!tag.addToFav.isSelected());
                            addToFav(id, is_selected);
                        }
                    });
                    tag.addToFav.startAnimation(animation);
                }
            }
        });
        // A speaker query runs on every bind, including rebinds of recycled rows.
        setSpeakers(cursor, tag.speakers);
    }

    /**
     * Joins "firstname lastname" for each speaker of the row's event and puts a newline before
     * each name, so two speakers give "\nA B\nC D". Speakers without a last name are excluded by
     * the query, and an event with no speakers hides the view.
     */
    private void setSpeakers(Cursor cursor, TextView speakers) {
        Cursor speakers_cursor = mCtx.getContentResolver().query(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null,
                "id_event LIKE ? AND lastname IS NOT NULL",
                new String[]{cursor.getString(cursor.getColumnIndex("id_event"))}, null);
        if (speakers_cursor.getCount() == 0) {
            speakers.setVisibility(View.GONE);
        } else {
            String st = "";
            while (speakers_cursor.moveToNext()) {
                String name = speakers_cursor.getString(speakers_cursor.getColumnIndex("firstname")) + " ";
                name += speakers_cursor.getString(speakers_cursor.getColumnIndex("lastname"));
                st += "\n" + name;
            }
            speakers.setText(st);
            speakers.setVisibility(View.VISIBLE);
        }
        speakers_cursor.close();
    }

    private void addToFav(String id, boolean is_selected) {
        ContentValues v = new ContentValues();
        // Writes the opposite of the bind-time flag: a favorite becomes "0", and anything else
        // becomes "1".
        v.put("is_favorite", is_selected ? "0" : "1");
        mCtx.getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, v, "id_event LIKE ?", new String[]{id});
        // Only a removal on a list holding exactly one row triggers the listener, for example
        // un-favoriting the single remaining event of a favorites day.
        if (is_selected && getCount() == 1 && mOnLastEventRemovedListener != null) {
            mOnLastEventRemovedListener.onLastEventRemoved();
        }
    }

    /**
     * Expects "date time" separated by a space, with a colon-separated time. For example, "d
     * 09:05:00" gives "9:05" and "d 00:30:00" gives "0:30": a leading zero of a two-digit hour is
     * stripped and the minutes are kept.
     */
    private String getTime(String date_time) {
        // The part after the first space is taken as the time, so a value with no space throws
        // here.
        String time = date_time.split(" ")[1];
        String hours = time.split(":")[0].replaceFirst("^0(?=\\d)", "");
        String minutes = time.split(":")[1];
        return hours + ":" + minutes;
    }

    private String formatEventPlace(String room_name, String facility_name) {
        // The regex "|null" matches a whole string that is either empty or the text "null", so
        // both count as missing. With both names missing, no prefix is added.
        if (room_name.matches("|null") && facility_name.matches("|null")) {
            return "";
        }
        // The place starts with the c_event_at string resource followed by a space.
        String place = mCtx.getString(R.string.c_event_at) + " ";

        // With only a facility or only a room, just that name is used. Otherwise both are joined,
        // e.g. room "A1" and facility "Hall" give "A1/Hall" after the prefix.
        if (room_name.matches("|null") && !facility_name.matches("|null")) {
            place += facility_name;
        } else if (facility_name.matches("|null")) {
            place += room_name;
        } else {
            place += room_name + "/" + facility_name;
        }
        return place;
    }

    /**
     * EventListFragment implements this interface and passes itself to the constructor.
     */
    public interface OnLastEventRemovedListener {
        void onLastEventRemoved();
    }

    /**
     * Holds each row's child views: they are found once in newView and reused in bindView through
     * the view tag.
     */
    class Holder {
        LinearLayout trackContainer;
        ImageView trackMark;
        TextView eventName, eventPlace, eventStart, eventEnd, speakers, trackName;
        ImageView addToFav;

        /**
         * Each lookup relies on listitem_schedule defining the id, and trackMark's background is
         * later cast to GradientDrawable.
         */
        public Holder(View view) {
            trackContainer = (LinearLayout) view.findViewById(R.id.trackContainer);
            eventName = (TextView) view.findViewById(R.id.eventName);
            eventPlace = (TextView) view.findViewById(R.id.eventPlace);
            eventStart = (TextView) view.findViewById(R.id.eventStart);
            eventEnd = (TextView) view.findViewById(R.id.eventEnd);
            speakers = (TextView) view.findViewById(R.id.speakers);
            trackName = (TextView) view.findViewById(R.id.trackName);
            addToFav = (ImageView) view.findViewById(R.id.addToFavs);
            trackMark = (ImageView) view.findViewById(R.id.trackMark);
        }
    }
}
