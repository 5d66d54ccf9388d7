/*
 * Shows one sponsor's record as a detail screen: logo, name bar, description, address, contact
 * lines and tinted social buttons that open other apps. The record is read from the sponsors
 * content provider using the id passed to create. onCreateView binds the views and installs a
 * scroll listener. onActivityCreated queries the record and, if a row exists, fills the screen
 * through setLogo, setBasicInfo, setContactInfo and setSocialInfo, in that order. The open cursor
 * mSponsor is shared by every method and click listener, and the host is cast to
 * SponsorDetailsActivity to switch its action bar background between transparent and opaque.
 */
package com.telrivik.android.app.sponsors.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.views.ScrollLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * 'Sponsor details' screen
 */
public class SponsorDetailsFragment extends Fragment {

	/**
	 * Key variable for storing sent parameters in the bundle. Used for
	 * position of the sponsor name bar.
	 */
	private static final String KEY_NAMEBAR_TRANSITION = "com.telrivik.android.oriflameexecutive2015.KEY_NAMEBAR_TRANSITION";

	/**
	 * Key of the argument holding the id of the sponsor to show.
	 */
	public static final String KEY_ID_SPONSOR = "KEY_ID_SPONSOR";

	/**
	 * Creates new instance of SponsorDetailsFragment.
	 * 
	 * @param id_sponsor
	 *            UID of sponsor stored in database.
	 * @return new instance of SponsorDetailsFragment.
	 */
	public static SponsorDetailsFragment create(String id_sponsor) {
		// The id travels as a fragment argument, so it is still available when the system
		// recreates the fragment, and onActivityCreated reads it back under KEY_ID_SPONSOR.
		Bundle args = new Bundle();
		args.putString(KEY_ID_SPONSOR, id_sponsor);
		SponsorDetailsFragment frag = new SponsorDetailsFragment();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Gap above and below the logo in pixels, set from 24dp in onCreateView; at a density of 2.0
	 * it is 48.
	 */
	private int mLogoMargin;
	private ImageButton mSponsorFbIB;
	private ImageButton mSponsorLinkedInIB;
	private ImageButton mSponsorTwitterIB;
	private ImageButton mSponsorEmailIB;
	private ImageButton mSponsorPhoneIB;
	private ImageButton mSponsorWebIB;
	private ImageButton mSponsorYouTubeIB;
	/**
	 * Cursor over the query result, positioned on its first row once a row exists; it stays open
	 * while the view lives and is closed in onDestroyView.
	 */
	private Cursor mSponsor;
	private LinearLayout mDescriptionHeaderLL;
	private TextView mSponsorEmailTV;
	private TextView mSponsorDescriptionTV;
	private LinearLayout mContactInfoHeaderLL;
	private TextView mSponsorWebTV;
	private TextView mSponsorAddressTV;
	private LinearLayout mNameContainer;
	private ImageView mSponsorLogoIV;
	private ViewStub mEmptyVS;
	private TextView mSponsorPhoneTV;
	private TextView mSponsorTitleTV;
	private TextView mSponsorNameTV;
	/**
	 * Spacer whose height setLogo sets to logo plus name bar plus both margins, so that scrolling
	 * content starts below them.
	 */
	private View mPlaceholder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_sponsor_details,
				container, false);

		mDescriptionHeaderLL = (LinearLayout) root
				.findViewById(R.id.descriptionHeader);
		mContactInfoHeaderLL = (LinearLayout) root
				.findViewById(R.id.contactInfoHeader);

		mSponsorLogoIV = (ImageView) root.findViewById(R.id.sponsorLogo);
		mSponsorNameTV = (TextView) root.findViewById(R.id.sponsorName);
		mSponsorTitleTV = (TextView) root.findViewById(R.id.sponsorTitle);
		mSponsorDescriptionTV = (TextView) root
				.findViewById(R.id.conferenceDescription);

		mSponsorAddressTV = (TextView) root.findViewById(R.id.sponsorAddress);
		mSponsorPhoneTV = (TextView) root.findViewById(R.id.sponsorPhoneNumber);
		mSponsorEmailTV = (TextView) root
				.findViewById(R.id.sponsorEmailAddress);
		mSponsorWebTV = (TextView) root.findViewById(R.id.sponsorWebsite);

		mSponsorFbIB = (ImageButton) root.findViewById(R.id.sponsorFb);
		mSponsorLinkedInIB = (ImageButton) root
				.findViewById(R.id.sponsorLinkedIn);
		mSponsorTwitterIB = (ImageButton) root.findViewById(R.id.sponsorTwitter);
		mSponsorEmailIB = (ImageButton) root.findViewById(R.id.sponsorEmail);
		mSponsorPhoneIB = (ImageButton) root.findViewById(R.id.sponsorPhone);
		mSponsorWebIB = (ImageButton) root.findViewById(R.id.sponsorWWW);
		mSponsorYouTubeIB = (ImageButton) root.findViewById(R.id.sponsorYouTube);
		
		mPlaceholder = root.findViewById(R.id.placeholder);
		mNameContainer = (LinearLayout) root.findViewById(R.id.sponsorNameContainer);
		mEmptyVS = (ViewStub) root.findViewById(R.id.empty);

		// Converting from dp keeps the gap the same physical size on every screen density.
		mLogoMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics());

		ScrollLayout scrollLayout = (ScrollLayout) root
				.findViewById(R.id.scrollLayout);
		// Moves the name bar and logo as the user scrolls.
		scrollLayout
				.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {

					@Override
					public void onScroll(ScrollView scrollView, int x, int y,
							int oldx, int oldy) {

						// The scroll effect applies only in portrait with a logo. Otherwise
						// setLogo has already pinned the name bar under an opaque action bar, and
						// this listener must leave it there. An unknown sponsor shows only the
						// empty view.
						if (mSponsor == null || mSponsor.getCount() == 0
								|| mSponsor.getString(
								mSponsor.getColumnIndex("image_url"))
								.isEmpty()
								|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							return;
						}

						// The bar sits one margin below the logo bottom and moves up with the
						// scroll. Example: logo 300px and margin 48px give 396 at y 0 and 296 at y
						// 100.
						int translationY = -y + mSponsorLogoIV.getHeight()
								+ mLogoMargin * 2;
						// Clamping at the action bar height makes the bar stop right under the
						// action bar instead of scrolling beneath it.
						translationY = Math
								.max(translationY, ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight());

						mNameContainer.setTranslationY(translationY);
						// Moving the logo by half the scroll distance makes it slide slower than
						// the content, and the integer division drops any odd pixel.
						mSponsorLogoIV.setTranslationY(-y / 2);

						// The action bar is opaque only while the bar is pinned at the clamp
						// value, and transparent again once the user scrolls back.
						if (translationY == ((ActionBarActivity) getActivity()).getSupportActionBar()
								.getHeight()) {
							((SponsorDetailsActivity) getActivity())
									.setActionBarBgAlpha(255);
						} else {
							((SponsorDetailsActivity) getActivity())
									.setActionBarBgAlpha(0);
						}

					}
				});

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Analytics
		Tracker t = App.getGaTracker();
		t.setScreenName("Android: Sponsors Details");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Load data from DB
		String id_sponsor = getArguments().getString(KEY_ID_SPONSOR);
		// The id is bound as a LIKE pattern, so any % or _ it holds acts as a wildcard.
		mSponsor = getActivity().getContentResolver().query(
				TelrivikContract.SponsorsEntry.CONTENT_URI, null,
				"id_sponsor LIKE ?", new String[] { id_sponsor }, null);

		// Sanity check
		if (mSponsor == null || mSponsor.getCount() == 0) {
			// With no matching row the empty stub is shown and no fill method runs, which is also
			// why the scroll listener checks for a missing cursor or an empty result.
			mEmptyVS.setVisibility(View.VISIBLE);
			return;
		} else {
			mSponsor.moveToFirst();
		}

		// setContactInfo must run after setBasicInfo, because its header check reads the address
		// visibility that setBasicInfo sets.
		setLogo();
		setBasicInfo();
		setContactInfo();
		setSocialInfo();

		// The saved name bar position is applied only in portrait, the one orientation where the
		// scroll listener moves the bar.
		if (savedInstanceState != null
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mNameContainer.setY(savedInstanceState
					.getInt(KEY_NAMEBAR_TRANSITION));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bar's position, translation included, is given back to setY.
		outState.putInt(KEY_NAMEBAR_TRANSITION, (int) mNameContainer.getY());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cursor stays null when the stub view was created but onActivityCreated never ran,
		// hence the check.
		if (mSponsor != null) {
			mSponsor.close();
		}
	}

	private void setLogo() {

		String image_url = mSponsor.getString(mSponsor
				.getColumnIndex("image_url"));

		// Height over width of the logo as stored. For 400 by 200 the ratio is 0.5. With both
		// values zero the result is NaN.
		float hw_ratio = mSponsor.getInt(mSponsor
				.getColumnIndex("image_height"))
				/ (float) mSponsor.getInt(mSponsor
						.getColumnIndex("image_width"));

		// Without a logo, or in landscape, the action bar is made opaque at once and the bar is
		// placed under it for good.
		if (image_url.isEmpty()
				|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((SponsorDetailsActivity) getActivity()).setActionBarBgAlpha(255);
			// Posting defers the move until the view is laid out and the action bar height is
			// known.
			mNameContainer.post(new Runnable() {

				@Override
				public void run() {
					mNameContainer.setTranslationY(((ActionBarActivity) getActivity()).getSupportActionBar().getHeight());
				}
			});

		} else {
			mSponsorLogoIV.setVisibility(View.VISIBLE);
			AssetsLoader.getImageLoader(getActivity()).DisplayImage(image_url,
					mSponsorLogoIV);

			// Without a known original size the ratio is not a number, and the logo keeps its own
			// height.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					Float.isNaN(hw_ratio) ? FrameLayout.LayoutParams.WRAP_CONTENT
							: (int) (Utils.getDisplayWidth(getActivity()) * 0.75 * hw_ratio));
			// The logo is drawn with equal gaps above and below, and both the placeholder and the
			// scroll listener count these as two margins.
			params.setMargins(0, mLogoMargin, 0, mLogoMargin);
			mSponsorLogoIV.setLayoutParams(params);

			// Posted so that the logo and name bar heights are measured before the placeholder is
			// sized and the bar is placed.
			mSponsorLogoIV.post(new Runnable() {

				@Override
				public void run() {
					// The spacer is as tall as the logo, the bar and both gaps together, so the
					// first scrollable content appears just below the bar.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, mSponsorLogoIV
									.getHeight()
									+ mNameContainer.getHeight()
									+ mLogoMargin * 2);
					mPlaceholder.setLayoutParams(params);
					
					// The bar starts one margin below the logo, matching the position the scroll
					// listener computes at scroll offset 0.
					mNameContainer.setY(mSponsorLogoIV.getBottom() + mLogoMargin);
				}
			});

		}
	}

	private void setSocialInfo() {

		// Prepare color filter
		int iColor = getActivity().getResources().getColor(
				R.color.c_first_color);
		// The brand colour is split into red, green and blue offsets for the colour matrix below.
		int red = (iColor & 0xFF0000) / 0xFFFF;
		int green = (iColor & 0xFF00) / 0xFF;
		int blue = iColor & 0xFF;

		// The first three rows ignore the source colour and emit the fixed offsets, and the last
		// row keeps the source alpha. Every icon therefore becomes a flat brand-coloured shape
		// with its original transparency.
		float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0,
				blue, 0, 0, 0, 1, 0 };

		// One filter instance is shared by all seven button backgrounds.
		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

		// Facebook button
		mSponsorFbIB
				.setVisibility((mSponsor.getString(mSponsor
						.getColumnIndex("facebook")).isEmpty() ? View.GONE
						: View.VISIBLE));

		// Each button follows the same pattern: it is hidden when its column is empty, has its
		// background tinted, and opens an intent built from that column when clicked.
		Drawable drawable = mSponsorFbIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mSponsorFbIB.setBackgroundDrawable(drawable);
		mSponsorFbIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www."
						+ mSponsor.getString(mSponsor
								.getColumnIndex("facebook"))));
				startActivity(i);

			}
		});

		// LinkedIn button
		mSponsorLinkedInIB
				.setVisibility((mSponsor.getString(mSponsor
						.getColumnIndex("linked_in"))
						.isEmpty() ? View.GONE : View.VISIBLE));

		drawable = mSponsorLinkedInIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mSponsorLinkedInIB.setBackgroundDrawable(drawable);
		mSponsorLinkedInIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String uri = mSponsor
						.getString(mSponsor
								.getColumnIndex("linked_in"));
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(uri));
				startActivity(i);

			}
		});

		// Twitter button
		mSponsorTwitterIB
				.setVisibility((mSponsor.getString(
						mSponsor.getColumnIndex("twitter"))
						.isEmpty() ? View.GONE : View.VISIBLE));

		drawable = mSponsorTwitterIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mSponsorTwitterIB.setBackgroundDrawable(drawable);
		mSponsorTwitterIB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);

				String twitter = mSponsor.getString(mSponsor
						.getColumnIndex("twitter"));

				// A value that holds "@" but does not start with it keeps only the part between
				// the first and second "@", prefixed with "@". For example, "twitter.com/@acme"
				// becomes "@acme".
				if (!twitter.startsWith("@") && twitter.contains("@")) {
					twitter = "@" + twitter.split("@", -1)[1];
					i.setData(Uri.parse("https://twitter.com/#!/" + twitter));
				} else if (twitter.contains("#")) {
					// A value containing "#" is taken as a complete address and opened unchanged.
					i.setData(Uri.parse(twitter));
				} else {
					// Any other value, such as "@acme", is appended to the fixed profile prefix.
					i.setData(Uri.parse("https://twitter.com/#!/" + twitter));
				}

				startActivity(i);
			}
		});

		// e-mail button
		mSponsorEmailIB
				.setVisibility((mSponsor.getString(
						mSponsor.getColumnIndex("email"))
						.isEmpty() ? View.GONE : View.VISIBLE));

		drawable = mSponsorEmailIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mSponsorEmailIB.setBackgroundDrawable(drawable);
		mSponsorEmailIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:"
						+ mSponsor.getString(mSponsor
								.getColumnIndex("email"))));
				// ACTION_SENDTO with a mailto address limits the chooser to apps that handle
				// e-mail.
				startActivity(Intent.createChooser(i, "Wyślij e-mail"));

			}
		});

		// Phone button
		mSponsorPhoneIB
				.setVisibility((mSponsor.getString(
						mSponsor.getColumnIndex("phone"))
						.isEmpty() ? View.GONE : View.VISIBLE));

		drawable = mSponsorPhoneIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mSponsorPhoneIB.setBackgroundDrawable(drawable);
		mSponsorPhoneIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimming removes stray spaces around the stored number before the dialler
				// receives it. ACTION_DIAL only prefills the number and does not place the call.
				String uri = "tel:"
						+ mSponsor.getString(
								mSponsor.getColumnIndex("phone"))
								.trim();
				
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse(uri));
				startActivity(i);

			}
		});

		// WWW button
		mSponsorWebIB
				.setVisibility((mSponsor.getString(
						mSponsor.getColumnIndex("website"))
						.isEmpty() ? View.GONE : View.VISIBLE));

		drawable = mSponsorWebIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mSponsorWebIB.setBackgroundDrawable(drawable);
		mSponsorWebIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String uri = mSponsor.getString(mSponsor
						.getColumnIndex("website"));
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(uri));
				startActivity(i);

			}
		});

		// YouTube button
		mSponsorYouTubeIB
				.setVisibility((mSponsor.getString(
						mSponsor.getColumnIndex("youtube"))
						.isEmpty() ? View.GONE : View.VISIBLE));

		drawable = mSponsorYouTubeIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mSponsorYouTubeIB.setBackgroundDrawable(drawable);
		mSponsorYouTubeIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String uri = mSponsor
						.getString(mSponsor
								.getColumnIndex("youtube"));
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(uri));
				startActivity(i);

			}
		});

	}

	private void setBasicInfo() {

		mSponsorNameTV.setText(mSponsor.getString(mSponsor
				.getColumnIndex("name")));

		// Set title
		String title = mSponsor.getString(mSponsor
				.getColumnIndex("title"));

		// An empty title collapses its view so no blank line is left under the name.
		if (title.isEmpty()) {
			mSponsorTitleTV.setVisibility(View.GONE);
		} else {
			mSponsorTitleTV.setVisibility(View.VISIBLE);
			mSponsorTitleTV.setText(title);
		}

		// Set descritpion
		mSponsorDescriptionTV.setText(mSponsor.getString(mSponsor
				.getColumnIndex("description")));

		// Hide empty text views and their headers
		mSponsorDescriptionTV.setVisibility(mSponsor.getString(
				mSponsor.getColumnIndex("description")).isEmpty() ? View.GONE
				: View.VISIBLE);

		// The description header mirrors the text view, so both disappear together when there is
		// no description.
		mDescriptionHeaderLL.setVisibility(mSponsorDescriptionTV
				.getVisibility());

		// Set address
		mSponsorAddressTV.setText(formatAddress());

		// Hide empty text views and their headers
		mSponsorAddressTV.setVisibility(mSponsor.getString(
				mSponsor.getColumnIndex("address"))
				.isEmpty()
				&& mSponsor.getString(
						mSponsor.getColumnIndex("zip_code"))
						.isEmpty()
				&& mSponsor.getString(
						mSponsor.getColumnIndex("city"))
						.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void setContactInfo() {

		// Set email
		mSponsorEmailTV.setText(Html.fromHtml(getString(
				R.string.c_details_email_prefix,
				mSponsor.getString(mSponsor
						.getColumnIndex("email")))));
		mSponsorEmailTV.setVisibility(mSponsor.getString(
				mSponsor.getColumnIndex("email")).isEmpty() ? View.GONE
				: View.VISIBLE);

		// Set phone
		mSponsorPhoneTV.setText(Html.fromHtml(getString(
				R.string.c_details_phone_prefix,
				mSponsor.getString(mSponsor
						.getColumnIndex("phone")))));
		mSponsorPhoneTV.setVisibility(mSponsor.getString(
				mSponsor.getColumnIndex("phone")).isEmpty() ? View.GONE
				: View.VISIBLE);

		// Set www
		mSponsorWebTV.setText(Html.fromHtml(getString(
				R.string.c_details_web_prefix,
				mSponsor.getString(mSponsor
						.getColumnIndex("website")))));
		mSponsorWebTV.setVisibility(mSponsor.getString(
				mSponsor.getColumnIndex("website")).isEmpty() ? View.GONE
				: View.VISIBLE);

		// Hide headers if all contact info is not visible
		if (mSponsorAddressTV.getVisibility() == View.GONE
				&& mSponsorEmailTV.getVisibility() == View.GONE
				&& mSponsorPhoneTV.getVisibility() == View.GONE
				&& mSponsorWebTV.getVisibility() == View.GONE) {
			// The contact header is hidden only when all four lines are gone; this method never
			// sets it visible again, so it otherwise keeps its layout state.
			mContactInfoHeaderLL.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the address as stored text plus a new line with the zip, when one exists, and the
	 * city. Example: "Main 1", "00-100", "Warsaw" gives "Main 1\n00-100 Warsaw", and without the
	 * zip "Main 1\nWarsaw".
	 */
	private String formatAddress() {

		// The text is read directly from the cursor's current row.
		StringBuilder builder = new StringBuilder();
		builder.append(mSponsor.getString(mSponsor
				.getColumnIndex("address")));

		// The line break is added even when the street is empty. When all three parts are empty
		// the result is just a line break, and setBasicInfo hides that view anyway.
		builder.append("\n");
		// The zip and the space after it are added together, so an empty zip leaves no stray space
		// before the city.
		if (!mSponsor.getString(
				mSponsor.getColumnIndex("zip_code")).isEmpty()) {
			builder.append(mSponsor.getString(mSponsor
					.getColumnIndex("zip_code")));
			builder.append(" ");
		}

		builder.append(mSponsor.getString(mSponsor
				.getColumnIndex("city")));

		return builder.toString();
	}

}
