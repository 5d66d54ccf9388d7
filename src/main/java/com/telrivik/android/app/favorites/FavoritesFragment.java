/*
 * Hosts the favourites screen, which switches between a favourite-events pager and a
 * favourite-speakers list picked from an action bar dropdown. onActivityCreated first sets up the
 * dropdown in configureMenu, then fills the child container through changeFragment. The dropdown
 * listener and onSaveInstanceState share mSelectedNavigationItem, the position currently shown,
 * and configureMenu reads the saved position back to select it in the dropdown. The host must be
 * both an ActionBarActivity and a MainActivity, since configureMenu casts to both.
 */
package com.telrivik.android.app.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {
	private static final String KEY_SELECTED_FAVS = "KEY_SELECTED_FAVS";
	private static final int ID_EVENTS = 0;
	private static final int ID_SPEAKERS = 1;

	/**
	 * Position whose child fragment is shown; it equals a dropdown position because the list below
	 * is filled in ID order.
	 */
	private int mSelectedNavigationItem = ID_EVENTS;

	private FavoritesSpinnerAdapter mMenuAdapter;
	private ArrayList<String> mDropdownItems;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorites_container,
				container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		configureMenu(savedInstanceState);

		// Shows the events pager on every creation, restores included, and so sends one analytics
		// event each time.
		changeFragment(ID_EVENTS);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SELECTED_FAVS, mSelectedNavigationItem);
	}

	private void configureMenu(Bundle savedInstanceState) {
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setTitle("");
		((MainActivity) getActivity())
				.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Items are added at indexes ID_EVENTS then ID_SPEAKERS, so each ID is also its dropdown
		// position; add(index, item) on this list throws unless the indexes come in the order 0,
		// 1.
		mDropdownItems = new ArrayList<String>() {
			{
				add(ID_EVENTS, getString(R.string.c_favorites_events));
				add(ID_SPEAKERS, getString(R.string.c_favorites_speakers));
			}
		};

		mMenuAdapter = new FavoritesSpinnerAdapter(getActivity(),
				mDropdownItems);

		((ActionBarActivity) getActivity())
				.getSupportActionBar()
				.setListNavigationCallbacks(mMenuAdapter,
						new ActionBar.OnNavigationListener() {
							@Override
							public boolean onNavigationItemSelected(
									int itemPosition, long itemId) {
								boolean handled = false;
								// Selecting the position already shown does nothing and returns
								// false; picking 1 while 0 is stored stores 1, shows the speakers
								// list and returns true.
								if (mSelectedNavigationItem != itemPosition) {
									mSelectedNavigationItem = itemPosition;
									changeFragment(itemPosition);
									handled = true;
								}
								return handled;
							}
						});

		if (savedInstanceState == null) {
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setSelectedNavigationItem(ID_EVENTS);
		} else {
			// Falls back to ID_EVENTS when the bundle lacks the key.
			int selected_item_position = savedInstanceState.getInt(
					KEY_SELECTED_FAVS, ID_EVENTS);
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setSelectedNavigationItem(selected_item_position);
		}
	}

	private void changeFragment(int itemPosition) {
		Fragment fragment = null;

		Tracker t = App.getGaTracker();
		// One analytics event is sent on every call, including the first call from
		// onActivityCreated.
		t.send(new HitBuilders.EventBuilder().setCategory("Android").setAction("Toggle Show Events/People Action").setLabel("Favorites").build());

		switch (itemPosition) {
		case ID_SPEAKERS:
			fragment = SpeakerListFragment.newInstance(true);
			break;
		case ID_EVENTS:
		// Any position other than ID_SPEAKERS shows the events pager.
		default:
			fragment = EventPagerFragment.newInstance(0l, true);
			break;
		}

		// replace removes whatever fragment favsContainer held, so the container holds one list at
		// a time.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.favsContainer, fragment).commit();
	}
}
