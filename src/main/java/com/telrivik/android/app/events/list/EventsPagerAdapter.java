/*
 * Builds each page from the day string at its position, plus the track id and favourites flag that
 * all pages share. The page count is the length of the day array.
 */
package com.telrivik.android.app.events.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One EventListFragment page per day, titled with that day. The state adapter removes the old
 * pages when the pager gets a new adapter, so a rebuilt day list never reuses a page of a day
 * that is gone.
 */
public class EventsPagerAdapter extends FragmentStatePagerAdapter {
    private String[] mDays;
    private long mTrackId;
    private boolean mShowFavorites;

    public EventsPagerAdapter(FragmentManager fm, String[] days, long trackId, boolean showFavorites) {
        super(fm);
        mDays = days;
        mTrackId = trackId;
        mShowFavorites = showFavorites;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call; the state adapter calls this only when it has no
        // saved page for the position.
        return EventListFragment.create(mDays[position], mTrackId, mShowFavorites);
    }

    @Override
    public int getCount() {
        return mDays.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // EventPagerFragment's placeholder page for no days has no title.
        return mDays[position].equals("tutorial") ? "" : mDays[position];
    }
}
