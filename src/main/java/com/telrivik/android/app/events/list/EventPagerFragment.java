/*
 * Hosts a ViewPager with one page per event day, limited to days with events of one track, or to
 * days with favorites, when the arguments ask for it. onActivityCreated logs a screen view and
 * loads the track list stored as JSON under the "tracks" preference. Inside MainActivity, with
 * tracks present and favorites off, it also installs an action-bar list of tracks whose first
 * entry stands for all tracks. setAdapter queries the event days and hands them to
 * EventsPagerAdapter, and child EventListFragment pages call refreshPager to run it again. Picking
 * any entry except the first in the track list opens TrackActivity for that track.
 */
package com.telrivik.android.app.events.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment that contains a Track/Favorites pager.
 */
public class EventPagerFragment extends Fragment {
    /**
     * These keys have the same values as the private keys of the same names in EventListFragment.
     */
    public static final String KEY_ID_TRACK = "KEY_ID_TRACK";
    public static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";

    private EventsPagerAdapter mAdapter;
    private ViewPager mPager;
    private TrackSpinnerCursorAdapter mSpinnerAdapter;
    private LocalOnNavigationItemSelected mLocalOnNavigationListener;
    private ArrayList<String> mTracks;
    private JSONArray mTracksArray;
    /**
     * 0 means no track filter; it is also the id given to the all-tracks entry of the menu.
     */
    private long mTrackId = 0;
    private ViewStub mProgressBarVS;
    /**
     * The first navigation callback sets this to false and is otherwise ignored.
     */
    private boolean first_selection = true;
    boolean mShowFavorites;

    public EventPagerFragment() {
    }

    public static EventPagerFragment newInstance(long id_track, boolean showFavorites) {
        Bundle args = new Bundle();
        args.putLong(KEY_ID_TRACK, id_track);
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        EventPagerFragment fragment = new EventPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_events_pager, container, false);
        mPager = (ViewPager) root.findViewById(R.id.eventListPager);
        mProgressBarVS = (ViewStub) root.findViewById(R.id.emptyProgress);
        // The progress stub stays visible until setAdapter installs the pager adapter.
        mProgressBarVS.setVisibility(View.VISIBLE);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Schedule List");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Starting from an empty array keeps mTracksArray usable when parsing fails. With no
        // stored value, the default "" is not valid JSON, so the exception is caught, the length
        // stays 0 and the track menu is not set up.
        mTracksArray = new JSONArray();
        try {
            mTracksArray = new JSONArray(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("tracks", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (getArguments() != null) {
            // Without arguments the defaults apply: all tracks, with favorites off.
            mTrackId = getArguments().getLong(KEY_ID_TRACK, 0L);
            mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES, false);
        }
        // The menu needs MainActivity's list navigation mode and at least one stored track, and
        // the favorites view never gets it.
        if (getActivity() != null && getActivity() instanceof MainActivity && mTracksArray.length() > 0 && !mShowFavorites) {
            configureMenu();
        }
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity && mTracksArray.length() > 0 && !mShowFavorites) {
            // Returning to this screen moves both the action-bar list and the adapter's
            // highlighted row back to the all-tracks entry. Selecting position 0 starts no
            // activity in the listener.
            if (mSpinnerAdapter != null && ((MainActivity) getActivity()).getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
                ((MainActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(0);
                mSpinnerAdapter.setSelectedItemPosition(0);
                mSpinnerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches MainActivity to list navigation with an empty title, so the track list takes the
     * title's place. It then fills the list with one JSON string per track.
     */
    private void configureMenu() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("");
        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        mTracks = new ArrayList<>();
        try {
            // A synthetic first entry with id_track 0 stands for all tracks and is coloured with
            // the app's first colour.
            JSONObject all_tracks = new JSONObject();
            all_tracks.put("id_track", 0);
            all_tracks.put("track_name", getResources().getString(R.string.all_tracks));
            all_tracks.put("track_color", getResources().getColor(R.color.c_first_color));
            mTracks.add(all_tracks.toString());
            for (int i = 0; i < mTracksArray.length(); i++) {
                JSONObject track = mTracksArray.getJSONObject(i);
                // Stored tracks with id 0 are skipped, so only the synthetic entry carries that
                // id.
                if (track.getInt("id_track") != 0) {
                    mTracks.add(track.toString());
                }
            }
        } catch (JSONException e) {
            // If a JSON step fails, the list keeps the entries added before the failure.
            e.printStackTrace();
        }
        mSpinnerAdapter = new TrackSpinnerCursorAdapter(getActivity(), mTracks);
        // One listener is created and reused across repeated configureMenu calls.
        if (mLocalOnNavigationListener == null) {
            mLocalOnNavigationListener = new LocalOnNavigationItemSelected();
        }
        ((ActionBarActivity) getActivity()).getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, mLocalOnNavigationListener);
        // Position 0 highlights the all-tracks entry.
        mSpinnerAdapter.setSelectedItemPosition(0);
        mSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the pager from the event days currently stored in the database.
     */
    private boolean setAdapter() {
        Cursor cursor;
        // The track filter takes precedence. In that case the host must be a TrackActivity,
        // because the track's stored colour string is parsed as an int and passed to its
        // setBackgroundColor.
        if (mTrackId != 0) {
            cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, null,
                    "events.id_track LIKE ? ",
                    new String[]{String.valueOf(mTrackId)}, null);
            Cursor track = getActivity().getContentResolver().query(TelrivikContract.TracksEntry.CONTENT_URI, null,
                    "id_track LIKE ?", new String[]{String.valueOf(mTrackId)}, null);
            // The track lookup relies on a row existing for mTrackId.
            track.moveToFirst();
            ((TrackActivity) getActivity()).setBackgroundColor(Integer.parseInt(track.getString(track.getColumnIndex("track_color"))));
            track.close();
        } else {
            if (!mShowFavorites) {
                cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, null, null, null, null);
            } else {
                // The favorites query fetches only the start_date column of days that have a
                // favorite.
                cursor = getActivity().getContentResolver().query(TelrivikContract.EventsDaysEntry.CONTENT_URI, new String[]{"start_date"},
                        "is_favorite LIKE ? ",
                        new String[]{String.valueOf(1)}, null);
            }
        }
        if (cursor != null) {
            // Days are read in cursor order, so the provider's order becomes the page order.
            int dayCount = cursor.getCount();
            String[] days;
            if (dayCount > 0) {
                days = new String[dayCount];
                int i = 0;
                while (cursor.moveToNext()) {
                    days[i++] = cursor.getString(cursor.getColumnIndex("start_date"));
                }
            } else {
                // With no days the pager still gets one page keyed "tutorial", for example in a
                // favorites view with no favorites yet.
                days = new String[]{"tutorial"};
            }
            mAdapter = new EventsPagerAdapter(getChildFragmentManager(), days, mTrackId, mShowFavorites);
            mPager.setAdapter(mAdapter);
            // The progress stub is hidden only when the query returned a cursor.
            mProgressBarVS.setVisibility(View.GONE);
            cursor.close();
            // true means the pager was rebuilt; false means the days query returned null and the
            // old adapter was kept.
            return true;
        } else {
            return false;
        }
    }

    /**
     * A child EventListFragment calls this when its list loses its last favorite, and the boolean
     * result of setAdapter is dropped.
     */
    public void refreshPager() {
        setAdapter();
    }

    /**
     * Receives selections from the action-bar track list that configureMenu installs.
     */
    class LocalOnNavigationItemSelected implements ActionBar.OnNavigationListener {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // The first callback is swallowed, so the selection that follows installing the list
            // opens nothing.
            if (first_selection) {
                first_selection = false;
            } else if (itemPosition != 0) {
                Tracker t = App.getGaTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Android")
                        .setAction("Change Track Action")
                        .setLabel("Shedule")
                        .build());
                mSpinnerAdapter.setSelectedItemPosition(itemPosition);
                mSpinnerAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), TrackActivity.class);
                intent.putExtra("KEY_ID_TRACK", mSpinnerAdapter.getItemId(itemPosition));
                startActivity(intent);
            }
            // Returning true marks every selection as handled.
            return true;
        }
    }
}
