/*
 * Shows one event's details and its speakers, keyed by an event id stored in the fragment
 * arguments. Once the activity exists, the id is read, the event and speaker rows are queried
 * synchronously from the content provider, and the speaker adapter is bound. A loader is then
 * started to refresh the speakers, the header views are filled and the click handlers are
 * attached. The favourite button flips state after a rotate animation and writes the new state
 * back to the provider. The options menu can hand the event to a calendar editor, whose result is
 * reported with a toast, and both cursors are held until the view is destroyed.
 */
package com.telrivik.android.app.events.details;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.events.list.TrackActivity;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.app.speakers.list.SpeakerListCursorAdapter;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Argument key under which create stores the event id; onActivityCreated reads it back.
	 */
	public static final String KEY_ID_EVENT = "KEY_ID_EVENT";

	/**
	 * Request code for the calendar editor started by addToCal; onActivityResult reacts only to
	 * this code.
	 */
	private static final int REQUEST_CALENDAR = 11;

	private ListView mListView;
	/**
	 * Event row from the joined event-and-track view, read by setEventDetails and the click
	 * handlers; it is null or empty when nothing matches the id.
	 */
	private Cursor mEvent;
	/**
	 * Speaker cursor first handed to the adapter; a non-empty loader result replaces it through
	 * changeCursor.
	 */
	private Cursor mSpeakers;
	private String mEventId;
	private SpeakerListCursorAdapter mAdapter;
	private ImageButton mAddToFav;
	private RelativeLayout mEventDetails;
	private LinearLayout mHeader;
	private ImageView mImage;
	private ImageView mTrackMark;
	private TextView mEventName;
	private TextView mEventTimeAndPlace;
	private TextView mEventDesc;
	private TextView mTrackName;
	private Button mAddToCal;
	private LinearLayout mTrackContainer;
	private View mPlaceholder;
	private LinearLayout mSummaryHeader;
	private LinearLayout mSpeakersHeader;
	private ViewStub mEmptyVS;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_details,
				container, false);
		mListView = (ListView) rootView.findViewById(R.id.eventSpeakersLV);
		mEventDetails = (RelativeLayout) rootView
				.findViewById(R.id.eventDetails);
		// Inflated with the list as parent so it gets list layout params, but not attached; adding
		// it as a non-selectable header shifts every adapter position by one.
		mHeader = (LinearLayout) inflater.inflate(
				R.layout.listheader_event_details, mListView, false);
		mListView.addHeaderView(mHeader, null, false);
		mTrackContainer = (LinearLayout) mHeader
				.findViewById(R.id.trackContainer);
		mSummaryHeader = (LinearLayout) mHeader
				.findViewById(R.id.descriptionHeader);
		mSpeakersHeader = (LinearLayout) mHeader
				.findViewById(R.id.speakersHeader);
		mImage = (ImageView) rootView.findViewById(R.id.speakerPhoto);
		mTrackMark = (ImageView) mHeader.findViewById(R.id.trackMark);
		mEventName = (TextView) rootView.findViewById(R.id.eventName);
		mEventTimeAndPlace = (TextView) rootView
				.findViewById(R.id.eventTimeAndPlace);
		mTrackName = (TextView) mHeader.findViewById(R.id.trackName);
		mEventDesc = (TextView) mHeader.findViewById(R.id.eventDescription);
		// Sized later in setEventDetails to the height of the details block plus the track row.
		mPlaceholder = rootView.findViewById(R.id.eventNamePlaceholder);
		mAddToFav = (ImageButton) rootView.findViewById(R.id.addToFav);
		mEmptyVS = (ViewStub) rootView.findViewById(R.id.empty);
		return rootView;
	}

	/**
	 * The id goes into the arguments Bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static EventDetailsFragment create(String idEvent) {
		Bundle args = new Bundle();
		args.putString(KEY_ID_EVENT, idEvent);
		EventDetailsFragment ef = new EventDetailsFragment();
		ef.setArguments(args);
		return ef;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A screen view hit is sent each time the hosting activity is created.
		Tracker tracker = App.getGaTracker();
		tracker.setScreenName("Android: Schedule Details");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		setHasOptionsMenu(true);
		mEventId = getArguments().getString(KEY_ID_EVENT);
		// Order matters: getData fills both cursors, setAdapter needs mSpeakers, setEventDetails
		// needs mEvent, and the listeners read mEvent and mAdapter.
		getData();
		setAdapter();
		setEventDetails();
		attachEvents();
	}

	private void attachEvents() {
		mTrackContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent trackIntent = new Intent(getActivity(),
						TrackActivity.class);
				// Reads the row setEventDetails moved to; the track container is shown only when
				// id_track is not 0.
				trackIntent.putExtra("KEY_ID_TRACK", mEvent
						.getLong(mEvent.getColumnIndex("id_track")));
				startActivity(trackIntent);
			}
		});
		mAddToFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The current state picks the direction: a selected (favourite) button plays the
				// backwards rotation.
				Animation an = AnimationUtils.loadAnimation(getActivity(),
						mAddToFav.isSelected() ? R.anim.rotate_animation_backwards
								: R.anim.rotate_animation);
				if (an != null) {
					an.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// isSelected still holds the old state here, so each branch sets the
							// look of the opposite state before setSelected flips it; e.g. a
							// selected button turns grey, becomes unselected, and addToFav gets
							// false.
							if (mAddToFav.isSelected()) {
								mAddToFav
										.setImageResource(R.drawable.ic_fav_full_grey);
								mAddToFav
										.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
							} else {
								mAddToFav
										.setImageResource(R.drawable.ic_fav_added);
								mAddToFav
										.setBackgroundResource(R.drawable.add_to_fav_round_shape);
							}
							mAddToFav.setSelected(!mAddToFav.isSelected());
							// Column 1 of the event row is passed as the id that addToFav's update
							// matches.
							addToFav(mEvent.getString(1), mAddToFav.isSelected());
						}

					});
					mAddToFav.startAnimation(an);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				Cursor speaker = mAdapter.getItem(position - 1);
				Intent speakerIntent = new Intent(getActivity(),
						SpeakerDetailsActivity.class);
				speakerIntent.putExtra(
						"KEY_ID_SPEAKER",
						speaker.getLong(speaker
								.getColumnIndex("id_speaker")));
				startActivity(speakerIntent);
			}
		});
	}

	private void setEventDetails() {
		// With no matching event, only the empty stub and the default bar colour are shown. The
		// header fields keep their layout values, and the favourite button, which has no event to
		// mark, is hidden.
		if(mEvent == null || mEvent.getCount() == 0){
			((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));
			mEmptyVS.setVisibility(View.VISIBLE);
			mAddToFav.setVisibility(View.GONE);
		} else {
		// Only the first row is used, even if the selection matches several.
		mEvent.moveToFirst();

		// An id_track of 0 means no track, so the default colour is used and the track container
		// keeps its layout visibility.
		if (mEvent.getLong(mEvent.getColumnIndex("id_track")) != 0) {
			mEventDetails.setBackgroundColor(mEvent.getInt(mEvent
					.getColumnIndex("track_color")));
			((GradientDrawable) mTrackMark.getBackground()).setColor(mEvent
					.getInt(mEvent.getColumnIndex("track_color")));
			mTrackName.setText(mEvent.getString(mEvent
					.getColumnIndex("track_name")));
			mTrackContainer.setVisibility(LinearLayout.VISIBLE);
		} else {
			mEventDetails.setBackgroundColor(getResources().getColor(
					R.color.c_event_default));
		}
		mEventName.setText(mEvent.getString(mEvent
				.getColumnIndex("name")));
		mEventTimeAndPlace.setText(formatEventPlace(
				mEvent.getString(mEvent
						.getColumnIndex("room_name")),
				mEvent.getString(mEvent
						.getColumnIndex("facility_name"))));
		// The regex "|null" matches the whole string only when it is empty or the text "null";
		// either case hides both the description and its header.
		if (!mEvent.getString(
				mEvent.getColumnIndex("description"))
				.matches("|null")) {
			mEventDesc.setText(mEvent.getString(mEvent
					.getColumnIndex("description")));
		} else {
			mEventDesc.setVisibility(TextView.GONE);
			mSummaryHeader.setVisibility(TextView.GONE);
		}
		// Favourite is stored as text: only "1" counts as favourite.
		boolean is_favorite = mEvent
				.getString(
						mEvent.getColumnIndex("is_favorite"))
				.equals("1");
		if (is_favorite) {
			mAddToFav.setImageResource(R.drawable.ic_fav_added);
			mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);
		} else {
			mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
			mAddToFav
					.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
		}
		mAddToFav.setSelected(is_favorite);
		// Posting defers the read until after layout, when getHeight gives measured sizes; e.g. a
		// 200 px details block and a 48 px track row give a 248 px placeholder.
		mEventDetails.post(new Runnable() {

			@Override
			public void run() {
				mPlaceholder
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								mEventDetails.getHeight()
										+ mTrackContainer.getHeight()));
			}
		});
		}
	}

	private String formatEventPlace(String room, String facility) {
		// Same rule as the description: "" and "null" count as missing. Both missing gives an
		// empty line. Only the facility or only the room present gives the prefix plus that name.
		// Otherwise the result is room + "/" + facility, e.g. prefix + " A1/Hall".
		if (room.matches("|null") && facility.matches("|null")) {
			return "";
		} else {
			// The prefix comes from resources and is always followed by one space before the
			// names.
			String result = getActivity().getString(R.string.c_event_at) + " ";
			if (room.matches("|null") && !facility.matches("|null")) {
				result += facility;
			} else if (facility.matches("|null")) {
				result += room;
			} else {
				result += room + "/" + facility;
			}
			return result;
		}
	}

	private void getData() {
		// Both queries run on the calling thread. The speaker selection drops rows without a
		// lastname, the same filter onCreateLoader uses.
		mEvent = getActivity()
				.getContentResolver()
				.query(TelrivikContract.EventWithTrackEntry.CONTENT_URI,
						null,
						"id_event LIKE ?",
						new String[] { mEventId }, null);
		mSpeakers = getActivity()
				.getContentResolver()
				.query(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI,
						null,
						"id_event LIKE ? AND lastname IS NOT NULL",
						new String[] { mEventId },
						null);
	}

	private void setAdapter() {
		mAdapter = new SpeakerListCursorAdapter(getActivity(), mSpeakers, true);
		mListView.setAdapter(mAdapter);

		// Loader id 0; initLoader reuses an existing loader with that id, and onLoadFinished
		// either swaps in its cursor or hides the speaker header.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Writes "1" or "0", matching the "1" test in setEventDetails, and updates the events table
	 * rather than the joined view it was read from.
	 */
	private void addToFav(String idEvent, boolean add) {
		ContentValues values = new ContentValues();
		values.put("is_favorite",
				String.valueOf((add ? 1 : 0)));
		getActivity().getContentResolver().update(
				TelrivikContract.EventsEntry.CONTENT_URI,
				values,
				"id_event LIKE ?",
				new String[] { idEvent });
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.event_details, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes up to the parent activity declared for this activity, within the same task.
			NavUtils.navigateUpFromSameTask(getActivity());
			return true;
		case R.id.addToCalendar:
			// With no matching event there is nothing to add.
			if (mEvent.moveToFirst()) {
				// Start and end strings are turned into epoch milliseconds by getMillisFromDate.
				addToCal(
						mEvent.getString(mEvent.getColumnIndex("name")),
						getMillisFromDate(mEvent.getString(mEvent.getColumnIndex("start_datetime"))),
						getMillisFromDate(mEvent.getString(mEvent.getColumnIndex("end_datetime"))));
			}
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Any result other than RESULT_OK shows the cancel toast.
		if (request == REQUEST_CALENDAR) {
			if (result == Activity.RESULT_OK) {
				Toast.makeText(getActivity(),
						getString(R.string.c_event_details_add_to_cal_ok),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.c_event_details_add_to_cal_cancel),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both cursors are closed with the view, so nothing may read them after this.
		if(mEvent != null){
			mEvent.close();
			mSpeakers.close();
		}
	}

	private long getMillisFromDate(String string) {
		// Parses 24-hour "yyyy-MM-dd HH:mm:ss" text in the device's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 
        Date date = null;
        try {
            date = formatter.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
		return date.getTime();
	}

	private void addToCal(String name, long begin, long end) {
		// ACTION_EDIT with the calendar event item type opens a calendar editor prefilled with the
		// title, begin and end milliseconds, and a timed (not all-day) event.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.putExtra("title", name);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", begin);
		intent.putExtra("endTime", end);
		intent.putExtra("allDay", false);
		startActivityForResult(intent, REQUEST_CALENDAR);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Same selection as the speaker query in getData, so both cursors hold the same rows.
		return new CursorLoader(
				getActivity(),
				TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI,
				null,
				"id_event LIKE ? AND lastname IS NOT NULL",
				new String[] { mEventId }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		// An empty result hides the speaker header and leaves the adapter on its current cursor.
		if (arg1.getCount() == 0) {
			mSpeakersHeader.setVisibility(LinearLayout.GONE);
		} else {
			mAdapter.changeCursor(arg1);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}
}
