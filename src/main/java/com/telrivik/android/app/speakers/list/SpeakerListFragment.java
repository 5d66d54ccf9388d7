/*
 * Lists speakers from the content provider, either all of them or only favorites, and fills the
 * table from the network when it is empty. On activity creation the argument picks the mode and
 * setAdapter queries the provider, builds the adapter and starts a loader. If that returns false,
 * Model fetches JSON, and onDataReceived inserts each speaker through addSpeaker and calls
 * setAdapter again. Loader results then swap the adapter's cursor, and a tap opens the details
 * screen for that row's id_speaker.
 */
package com.telrivik.android.app.speakers.list;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.speakers.Model;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.privider.TelrivikContract.SpeakersEntry;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, OnDataFailureListener,
		OnDataReceivedListener<String> {
	/**
	 * Argument key for the mode flag; onActivityCreated reads it and falls back to the full list
	 * when arguments are absent.
	 */
	public final static String KEY_SHOW_FAVORITES = "KEY_SHOW_FAVORITES";

	/* Class Vars */
	private boolean mShowFavorites = false;

	/* Views */
	private ListView mList;
	/**
	 * Assigned only in setAdapter, just before initLoader, so onLoadFinished and the click
	 * listener find it set once a cursor has been accepted.
	 */
	private SpeakerListCursorAdapter mAdapter;
	private ViewStub mEmptyVS;
	private ViewStub mProgressVS;
	private View mHeader;

	/* Cursor Loader vars */
	private int mLoaderId;

	/**
	 * The flag travels in the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static SpeakerListFragment newInstance(boolean showFavorites) {
		SpeakerListFragment speakerListFragment = new SpeakerListFragment();

		Bundle args = new Bundle();
		args.putBoolean(KEY_SHOW_FAVORITES, showFavorites);

		speakerListFragment.setArguments(args);

		return speakerListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_speakerlist,
				container, false);
		createViews(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null) {
			mShowFavorites = getArguments().getBoolean(KEY_SHOW_FAVORITES,
					false);
		}

		((MainActivity) getActivity())
				.setNavigationMode(mShowFavorites ? ActionBar.NAVIGATION_MODE_LIST
						: ActionBar.NAVIGATION_MODE_STANDARD);

		attachEvents();

		// The network is used only when the local query yields nothing usable.
		if (!setAdapter()) {
			getSpeakersData();
		}
	}

	private void createViews(View rootView) {
		mList = (ListView) rootView.findViewById(R.id.speakersList);
		mEmptyVS = (ViewStub) rootView.findViewById(R.id.empty);
		mProgressVS = (ViewStub) rootView.findViewById(R.id.emptyProgress);
		mHeader = getActivity().getLayoutInflater().inflate(
				R.layout.listview_default_header_placeholder, mList, false);
	}

	private void attachEvents() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is read from the adapter's cursor, and its id_speaker column is
				// passed to the details activity under KEY_ID_SPEAKER.
				Cursor cursor = mAdapter.getItem(position);

				Intent intent = new Intent(getActivity(),
						SpeakerDetailsActivity.class);
				intent.putExtra("KEY_ID_SPEAKER",
						cursor.getLong(cursor
								.getColumnIndex("id_speaker")));

				startActivity(intent);
			}
		});

	}

	/**
	 * Returns true when the content query gives a non-null cursor that has rows, or any non-null
	 * cursor for favorites; false makes the caller fetch from the network. An empty speakers table
	 * therefore starts a fetch, while no favorites only shows the empty view.
	 */
	private boolean setAdapter() {
		Cursor speakersCursor;
		boolean bRet = false;

		if (mShowFavorites) {
			Tracker gaTracker = App.getGaTracker();
			gaTracker.setScreenName("Android: Speakers Favorites");
			gaTracker.send(new HitBuilders.AppViewBuilder().build());

			speakersCursor = getActivity().getContentResolver()
					.query(SpeakersEntry.CONTENT_URI,
							null,
							"is_favorite LIKE ? ",
							new String[] { String.valueOf(1) }, null);

			// onCreateLoader reads this field rather than its id parameter: 0 means favorites, 1
			// means all speakers.
			mLoaderId = 0;
		} else {

			Tracker gaTracker = App.getGaTracker();
			
			gaTracker.setScreenName("Android: Speakers List");
			gaTracker.send(new HitBuilders.AppViewBuilder().build());
			
			speakersCursor = getActivity().getContentResolver().query(
					SpeakersEntry.CONTENT_URI, null, null, null, null);

			mLoaderId = 1;
		}

		if (speakersCursor != null && (mShowFavorites || speakersCursor.getCount() > 0)) {
			mAdapter = new SpeakerListCursorAdapter(getActivity(),
					speakersCursor, false);

			mList.setAdapter(mAdapter);
			bRet = true;

			// From here the loader delivers fresh cursors through onLoadFinished.
			getLoaderManager().initLoader(mLoaderId, null, this);
		} else if (speakersCursor != null) {
			// A rejected cursor is closed here because no adapter will own it.
			speakersCursor.close();
		}

		return bRet;
	}

	private void getSpeakersData() {
		// Hidden again in both onDataReceived and onFailure, so every response clears it.
		mProgressVS.setVisibility(View.VISIBLE);

		Model model = new Model(getActivity());
		// The fragment serves as both the success and the failure listener.
		model.getSpeakers(this, this);
	}

	@Override
	public void onDataReceived(String data) {
		mProgressVS.setVisibility(View.GONE);

		// A JSON error stops the import partway; rows inserted so far stay and are listed below.
		try {
			JSONArray speakers = new JSONArray(data);
			for (int i = 0; i < speakers.length(); i++) {
				addSpeaker(speakers.getJSONObject(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Rows are inserted before this, so the list shows the fresh data, or the empty view when
		// there is none.
		if (!setAdapter()) {
			mEmptyVS.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(com.telrivik.android.utils.api.Error error) {
		// A failure only hides the progress view; the empty view is not shown and no retry
		// follows.
		mProgressVS.setVisibility(View.GONE);
	}

	private void addSpeaker(JSONObject speaker) throws JSONException {
		ContentValues cv = new ContentValues();
		// id_speaker is required: getLong throws JSONException when the key is missing, which ends
		// the whole import loop in onDataReceived.
		cv.put("id_speaker", speaker.getLong("id_speaker"));
		// isNull is true both for a missing key and for JSON null, so either case stores an empty
		// string.
		cv.put("id_user",
				speaker.isNull("id_user") ? "" : speaker.getString("id_user"));
		cv.put("firstname",
				speaker.isNull("firstname") ? "" : speaker
						.getString("firstname"));
		cv.put("lastname", speaker.isNull("lastname") ? ""
				: speaker.getString("lastname"));
		// true or 1 is stored as 1; false, 0 and a missing or null value give 0.
		cv.put(
				"is_favorite",
				speaker.optString("is_favorite").matches("true|1") ? 1 : 0);

		cv.put("description",
				speaker.isNull("description") ? "" : speaker
						.getString("description"));

		cv.put("company_name",
				speaker.isNull("company_name") ? "" : speaker
						.getString("company_name"));

		cv.put("company_position",
				speaker.isNull("company_position") ? "" : speaker
						.getString("company_position"));

		cv.put("country_name",
				speaker.isNull("country_name") ? "" : speaker
						.getString("country_name"));

		// Unlike the fields above, a missing image_url key throws; the literal string false is
		// stored as an empty string.
		cv.put("image_url",
				speaker.getString("image_url").equals("false") ? "" : speaker
						.getString("image_url"));

		// Each speaker is inserted with its own call, so rows added before a parse error remain.
		getActivity().getContentResolver().insert(SpeakersEntry.CONTENT_URI, cv);
	}

	/* LoaderCallbacks<Cursor> methods */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any mLoaderId other than 0 loads every speaker.
		switch (mLoaderId) {
		case 0:
			return new CursorLoader(getActivity(), SpeakersEntry.CONTENT_URI,
					null, "is_favorite LIKE ? ",
					new String[] { String.valueOf(1) }, null);

		default:
			return new CursorLoader(getActivity(), SpeakersEntry.CONTENT_URI,
					null, null, null, null);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty result, such as favorites mode with no favorites, shows the empty stub; any
		// rows hide it.
		mEmptyVS.setVisibility((cursor.getCount() == 0) ? View.VISIBLE
				: View.GONE);

		// changeCursor closes the previous cursor, including the one setAdapter got from its
		// direct query.
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
