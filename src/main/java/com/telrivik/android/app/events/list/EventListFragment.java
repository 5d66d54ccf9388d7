/*
 * Shows one day's events in a list, filtered in one of three ways: by a track when a non-zero
 * track id is given, by favorites when the favorites flag is set, or all events of the day
 * otherwise. create packs the day, track id and flag into the arguments, and onActivityCreated
 * reads them back. setAdapter runs a direct content-resolver query so the list fills at once,
 * records in mLoaderId which filter applied, and then starts a loader. onCreateLoader repeats the
 * same query, and its results replace the adapter's cursor. When the adapter reports that its last
 * favorite was removed, the parent EventPagerFragment is told to rebuild its day pages.
 */
package com.telrivik.android.app.events.list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EventListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, EventsListCursorAdapter.OnLastEventRemovedListener {

    private static final String KEY_STARTDATE = "KEY_STARTDATE";
    private static final String KEY_ID_TRACK = "KEY_ID_TRACK";
    private static final String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";

    private EventsListCursorAdapter mAdapter;
    /**
     * 0 means the track filter, 1 means all events of the day, and 2 means favorites.
     * onCreateLoader chooses its query from this field, not from the loader id it receives.
     */
    private int mLoaderId;
    private String mDay;
    private long mTrackId;
    private ListView mListView;
    private View mHeader;
    private ViewStub mEmptyView;
    private boolean mShowFavorites;

    /**
     * Factory method to generate a new instance of the fragment given an day.
     *
     * @param day Day of events.
     */
    public static EventListFragment create(String day, long track_id, boolean showFavorites) {
        // A track_id of 0 means no track filter, and showFavorites is only consulted in that case.
        Bundle args = new Bundle();
        args.putString(KEY_STARTDATE, day);
        args.putLong(KEY_ID_TRACK, track_id);
        args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);
        EventListFragment fragment = new EventListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_event_list, container, false);
        mListView = (ListView) root.findViewById(R.id.eventsList);
        // The header is a placeholder row added above the events, so list positions run one ahead
        // of adapter positions.
        mHeader = inflater.inflate(R.layout.listview_small_header_placeholder, mListView, false);
        mListView.addHeaderView(mHeader);
        mEmptyView = (ViewStub) root.findViewById(R.id.empty);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                // Subtracting one undoes the header offset: a tap on the first event arrives as
                // position 1 and reads adapter row 0. The extra is taken from column index 1 of
                // that row.
                intent.putExtra("KEY_ID_EVENT", mAdapter.getItem(position - 1).getString(1));
                startActivity(intent);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDay = getArguments().getString(KEY_STARTDATE);
        mTrackId = getArguments().getLong(KEY_ID_TRACK);
        mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES);
        // A day is required because every query below filters on it, so a fragment built without
        // one fails here instead of showing an unfiltered list.
        if (mDay == null) {
            throw new IllegalStateException("Nie podałeś dnia z którego mam pokazać ulubione wydarzenia");
        }
        setAdapter();
    }

    private void setAdapter() {
        Cursor cursor;
        // Track names are shown on rows only in the all-events and favorites lists, because in a
        // track list every row belongs to the same track.
        boolean show_tracks = false;
        // A non-zero track id takes precedence over the favorites flag, and the action-bar title
        // is set from the first row's track name.
        if (mTrackId != 0) {
            cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI, null,
                    "events.start_date LIKE ? AND events.id_track LIKE ? ",
                    new String[]{mDay, String.valueOf(mTrackId)},
                    "events.start_datetime");
            // A day without events of this track leaves the title as it is.
            if (cursor != null && cursor.moveToFirst()) {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(cursor.getString(cursor.getColumnIndex("track_name")));
            }
            mLoaderId = 0;
        } else {
            if (!mShowFavorites) {
                cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI, null,
                        "start_date LIKE ? ",
                        new String[]{mDay}, "start_datetime");
                mLoaderId = 1;
                show_tracks = true;
            } else {
                Tracker t = App.getGaTracker();
                t.setScreenName("Android: Schedule Favorites");
                t.send(new HitBuilders.AppViewBuilder().build());

                cursor = getActivity().getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI, null,
                        "start_date LIKE ? AND is_favorite LIKE ? ",
                        new String[]{mDay, "1"},
                        "start_datetime");
                mLoaderId = 2;
                show_tracks = true;
            }
        }

        // With a null cursor neither the adapter nor the loader is set up, so the list stays
        // empty.
        if (cursor != null) {
            mAdapter = new EventsListCursorAdapter(getActivity(), cursor, show_tracks, this);
            mListView.setAdapter(mAdapter);
            // Passing this as the callbacks makes onCreateLoader build the matching CursorLoader.
            // The directly queried cursor stays on screen until the loader's first result arrives.
            getLoaderManager().initLoader(mLoaderId, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (mLoaderId == 0) {
            return new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI, null,
                    "events.start_date LIKE ? AND events.id_track LIKE ? ",
                    new String[]{mDay, String.valueOf(mTrackId)},
                    "events.start_datetime");
        } else if (mLoaderId == 1) {
            return new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI, null,
                    "start_date LIKE ? ",
                    new String[]{mDay}, "start_datetime");
        } else {
            return new CursorLoader(getActivity(), TelrivikContract.EventWithTrackEntry.CONTENT_URI, null,
                    "start_date LIKE ? AND is_favorite LIKE ? ",
                    new String[]{mDay, "1"},
                    "start_datetime");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A zero count makes the empty ViewStub visible, which inflates it on first use; any rows
        // hide it again.
        mEmptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);

        // changeCursor swaps in the loader's cursor and closes the previous one, including the
        // cursor queried directly in setAdapter.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The adapter calls this after the only row of the list is un-favorited. The fragment must be
     * nested in an EventPagerFragment, whose refreshPager rebuilds the pages from the days
     * currently stored.
     */
    @Override
    public void onLastEventRemoved() {
        ((EventPagerFragment) getParentFragment()).refreshPager();
    }
}
