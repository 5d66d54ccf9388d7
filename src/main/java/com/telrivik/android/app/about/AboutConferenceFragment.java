/*
 * Shows a conference's details, which are read from shared preferences, and a row of contact
 * buttons that open other apps. onCreateView finds the views. onActivityCreated then wires the
 * listeners, loads the stored strings, fills the views, restores the name bar's position and sends
 * an analytics screen view. In portrait with a logo, a scroll listener slides the name bar up over
 * the logo until it sticks under the action bar, and makes the action bar opaque only while it is
 * stuck. Each contact button is shown only when its stored string is non-empty.
 */
package com.telrivik.android.app.about;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.ScrollLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutConferenceFragment extends Fragment {
	private TextView		mConferenceNameTV;		// Nazwa konferencji
	private TextView		mConferenceDescriptionTV;// Opis konferencji
	private ImageView		mConferenceLogoIV;	// Logo konferencji

	/**
	 * Each button is tinted in attachEvents and hidden by setData when its matching string is
	 * empty.
	 */
	private ImageButton		mFacebookIB;
	private ImageButton		mTwitterIB;
	private ImageButton		mEmailIB;
	private ImageButton		mPhoneIB;
	private ImageButton		mWebsiteIB;
	private ImageButton		mFoursquareIB;
	private ImageButton		mYouTubeIB;
	private LinearLayout	mNameContainerLL;
	private LinearLayout	mDescriptionHeaderLL;
	/**
	 * Scroll container whose listener drives the name bar and logo translations.
	 */
	private ScrollLayout	mScrollView;
	/**
	 * Spacer at the top of the scrolling content. setData sizes it at runtime so the content
	 * starts below the overlaid logo and name bar.
	 */
	private View			mPlaceholderV;

	/**
	 * Filled by getData. An empty string means the value is not configured, which hides the
	 * matching view.
	 */
	private String			mName;
	private String			mImageUrl;
	private String			mDescription;
	private String			mFb;
	private String			mTwitter;
	private String			mEmail;
	private String			mPhone;
	private String			mWebsite;
	private String			mFoursquare;
	private String			mYouTube;

	/**
	 * Bundle key under which onSaveInstanceState stores the name bar's Y position.
	 */
	private static final String KEY_NAMEBAR_TRANSITION = "KEY_NAMEBAR_TRANSITION";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is returned with its children already looked up, so attachEvents and
		// setData in onActivityCreated can rely on the fields.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_about_conference, container, false);
		createViews(view);
					
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are attached before getData, but they only read the string fields when they
		// fire, so by then the fields hold the loaded values.
		attachEvents();
		getData();
		setData();

		if(savedInstanceState != null) {
			// The saved position is restored only in portrait, because only the portrait logo
			// layout moves the bar with scrolling.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mNameContainerLL.setY(savedInstanceState.getInt(KEY_NAMEBAR_TRANSITION));
			}
		}
			
		// A screen view hit is sent on every onActivityCreated, so a rotation counts as another
		// view.
		Tracker t = App.getGaTracker();
		t.setScreenName("Android: About");	
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The bar's position, translation included, is stored and later given back to setY.
		super.onSaveInstanceState(outState);

		// Pozycja paska z nazwą
		outState.putInt(KEY_NAMEBAR_TRANSITION, (int) mNameContainerLL.getY());
	}
	
	private void createViews(ViewGroup view) {
		mDescriptionHeaderLL		= (LinearLayout)	view.findViewById(R.id.descriptionHeader);
		mNameContainerLL			= (LinearLayout)	view.findViewById(R.id.conferneceNameContainer);
		mScrollView					= (ScrollLayout)	view.findViewById(R.id.scrollLayout);
		mFacebookIB					= (ImageButton)		view.findViewById(R.id.conferenceFb);
		mTwitterIB					= (ImageButton)		view.findViewById(R.id.conferenceTwitter);
		mEmailIB					= (ImageButton)		view.findViewById(R.id.conferenceEmail);
		mPhoneIB					= (ImageButton)		view.findViewById(R.id.conferencePhone);
		mWebsiteIB					= (ImageButton)		view.findViewById(R.id.conferenceWWW);
		mFoursquareIB				= (ImageButton)		view.findViewById(R.id.conferenceFoursquare);
		mYouTubeIB					= (ImageButton)		view.findViewById(R.id.conferenceYouTube);
		mConferenceLogoIV			= (ImageView)		view.findViewById(R.id.conferenceLogo);
		mConferenceDescriptionTV	= (TextView)		view.findViewById(R.id.conferenceDescription);
		mConferenceNameTV			= (TextView)		view.findViewById(R.id.conferenceName);
		mPlaceholderV				= view.findViewById(R.id.placeholder);
	}

	private void getData() {
		// Missing keys fall back to "", so every later isEmpty check treats an absent value as not
		// configured.
		SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.c_conference_pref_name), Context.MODE_PRIVATE);
		mName		= prefs.getString("KEY_CONFERENCE_NAME", "");
		mImageUrl	= prefs.getString("KEY_CONFERENCE_IMAGE_URL", "");
		mDescription= prefs.getString("KEY_CONFERENCE_DESCRIPTION", "");
		mFb			= prefs.getString("KEY_CONFERENCE_FACEBOOK", "");
		mTwitter	= prefs.getString("KEY_CONFERENCE_TWITTER", "");
		mEmail		= prefs.getString("KEY_CONFERENCE_EMAIL", "");
		mPhone		= prefs.getString("KEY_CONFERENCE_PHONE", "");
		mWebsite	= prefs.getString("KEY_CONFERENCE_WEBSITE", "");
		mFoursquare	= prefs.getString("KEY_CONFERENCE_FOURSQUARE", "");
		mYouTube	= prefs.getString("KEY_CONFERENCE_YOUTUBE", "");		
	}

	private void setData() {
		// Jeśli jest dodane logo
		if(!mImageUrl.isEmpty() && !mImageUrl.equals("false") && this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// The image is shown only when a URL is stored, the stored value is not "false" and
			// the device is not in landscape.
			AssetsLoader.getImageLoader(getActivity()).DisplayImage(mImageUrl, mConferenceLogoIV);
			mConferenceLogoIV.setVisibility(View.VISIBLE);
			mScrollView.setBackgroundColor(getResources().getColor(R.color.transparent));
			// Heights are 0 before layout, so the sizing is posted to run after the logo has been
			// measured. With a logo 300 px high and a bar 100 px high, the placeholder becomes 400
			// px and the bar's top is set to the logo's bottom.
			mConferenceLogoIV.post(new Runnable() {
				@Override
				public void run() {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mConferenceLogoIV.getHeight() + mNameContainerLL.getHeight());
					mPlaceholderV.setLayoutParams(layoutParams);
					mNameContainerLL.setY(mConferenceLogoIV.getBottom());
				}
			});
		} else {
			((AboutActivity)getActivity()).setActionBarBgAlpha(255);
			// Without a logo, the action bar is made opaque and the bar sits just below it. With a
			// bar 100 px high and an action bar 56 px high, the placeholder is 156 px and the bar
			// is translated down by 56.
			mNameContainerLL.post(new Runnable() {
				@Override
				public void run() {
					int height = mNameContainerLL.getHeight();
					int actionBarHeight = ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + actionBarHeight);
					mPlaceholderV.setLayoutParams(layoutParams);
					mNameContainerLL.setTranslationY(((ActionBarActivity)getActivity()).getSupportActionBar().getHeight());
				}
			});
		}

		if(!mDescription.isEmpty()) {
			mConferenceDescriptionTV.setText(mDescription);
			mDescriptionHeaderLL.setVisibility(View.VISIBLE);
		}

		mConferenceNameTV.setText(mName);

		mConferenceDescriptionTV.setVisibility(mDescription.isEmpty()	? View.GONE : View.VISIBLE);

		mFacebookIB.setVisibility(mFb.isEmpty()						? View.GONE : View.VISIBLE);
		mTwitterIB.setVisibility(mTwitter.isEmpty()					? View.GONE : View.VISIBLE);
		mEmailIB.setVisibility(mEmail.isEmpty()						? View.GONE : View.VISIBLE);
		mPhoneIB.setVisibility(mPhone.isEmpty()						? View.GONE : View.VISIBLE);
		mWebsiteIB.setVisibility(mWebsite.isEmpty()					? View.GONE : View.VISIBLE);
		mFoursquareIB.setVisibility(mFoursquare.isEmpty()			? View.GONE : View.VISIBLE);
		mYouTubeIB.setVisibility(mYouTube.isEmpty()					? View.GONE : View.VISIBLE);
	}

	private void attachEvents() {
		mScrollView.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
			@Override
			public void onScroll(ScrollView view, int x, int y, int x1, int y1) {
				// The bar follows the scroll while it is below the action bar. With a logo 300 px
				// high and an action bar 56 px high, y=100 gives 200, and y=260 gives 40, which is
				// clamped to 56.
				if(!mImageUrl.isEmpty() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					int scroll_y = -y + mConferenceLogoIV.getHeight();
					int translation_y = Math.max(scroll_y, ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight());
					mNameContainerLL.setTranslationY(translation_y);
					// The logo moves up at half the scroll speed, so y=100 shifts it by -50.
					// Integer division truncates odd values toward zero.
					mConferenceLogoIV.setTranslationY(-y/2);
					
					// The action bar becomes opaque only while the bar is clamped under it, and
					// turns transparent again once the bar moves down.
					if(translation_y == ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight()) {
						((AboutActivity)getActivity()).setActionBarBgAlpha(255);
					} else {
						((AboutActivity)getActivity()).setActionBarBgAlpha(0);
					}
				}
			}
		});

		int iColor = getActivity().getResources().getColor(R.color.c_first_color);
		int red = (iColor & 0xFF0000) / 0xFFFF;
		int green = (iColor & 0xFF00) / 0xFF;
		// For a color whose low byte is 0x66, blue is 102.
		int blue = iColor & 0xFF;

		// [ 0, 0, 0, 0, red
		// 0, 0, 0, 0, Green
		// 0, 0, 0, 0, Blue
		// 0, 0, 0, 1, 0 ]

		float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, 1, 0 };

		// The first four columns of the matrix are zero, so each pixel's source color is dropped
		// and the offsets in the fifth column become its red, green and blue. The 1 in the last
		// row keeps each pixel's alpha, so the icon's shape survives while it takes one flat tint.
		ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

		Drawable drawable;

		// One filter is shared by all seven button backgrounds. Each drawable is filtered and then
		// set back on its own button.
		drawable = mFacebookIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mFacebookIB.setBackgroundDrawable(drawable);
		mFacebookIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The stored string is parsed as a complete URI, and no scheme is added.
				intent.setData(Uri.parse(mFb));
				startActivity(intent);
			}
		});

		drawable = mTwitterIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mTwitterIB.setBackgroundDrawable(drawable);
		mTwitterIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// A value holding "@" somewhere other than the start keeps only the text after the
				// first "@". For example, "x.com/@conf" becomes "@conf" and "conf@" becomes "@". This
				// rewrites mTwitter, so later clicks use the shortened form. A value holding "#" is
				// opened as a full URI, and anything else is appended to the Twitter path.
				if(!mTwitter.startsWith("@") && mTwitter.contains("@")) {
					// split with limit -1 keeps trailing empty strings, so index 1 exists even
					// when "@" is the last character.
					mTwitter = "@"+mTwitter.split("@", -1)[1];
					intent.setData(Uri.parse("https://twitter.com/#!/" + mTwitter));
				} else if(mTwitter.contains("#")){
					intent.setData(Uri.parse((mTwitter)));
				} else {
					intent.setData(Uri.parse("https://twitter.com/#!/" + mTwitter));
				}
				startActivity(intent);
			}
		});

		drawable = mEmailIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mEmailIB.setBackgroundDrawable(drawable);
		mEmailIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle
				// mailto.
				Intent intent=new Intent(android.content.Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:"+mEmail));
				startActivity(Intent.createChooser(intent, "Wyślij e-mail"));
			}
		});

		drawable = mPhoneIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mPhoneIB.setBackgroundDrawable(drawable);
		mPhoneIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Surrounding whitespace is trimmed before the tel URI is built.
				String uri = "tel:" + mPhone.trim();
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});

		drawable = mWebsiteIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mWebsiteIB.setBackgroundDrawable(drawable);
		mWebsiteIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// As with Facebook, the website string must already be a full URI, scheme
				// included.
				intent.setData(Uri.parse(mWebsite));
				startActivity(intent);
			}
		});

		drawable = mFoursquareIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mFoursquareIB.setBackgroundDrawable(drawable);
		mFoursquareIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The Foursquare string is used as a complete URI without changes.
				intent.setData(Uri.parse(mFoursquare));
				startActivity(intent);
			}
		});

		drawable = mYouTubeIB.getBackground();
		drawable.setColorFilter(colorFilter);
		mYouTubeIB.setBackgroundDrawable(drawable);
		mYouTubeIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The YouTube string is opened as given, so it must be a URI that some installed
				// app or browser can handle.
				intent.setData(Uri.parse(mYouTube));
				startActivity(intent);
			}
		});
	}
}
