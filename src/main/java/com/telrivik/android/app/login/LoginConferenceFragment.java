/*
 * Takes an event code, sends it to a Model and routes on the conference it returns. In the
 * white-label build, set by a boolean resource, there is no code field: login runs at once with a
 * code from resources, and tapping the error text retries. Otherwise a fresh start plays a timed
 * logo animation before revealing the code field and button, while a restored state shows them at
 * once. On success every conference detail goes to a named private preferences file. A closed
 * conference swaps in LoginUserFragment through the host; an open one also marks the user logged
 * in and starts ContentLoaderActivity.
 */
package com.telrivik.android.app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.entities.Conference;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.telrivik.android.utils.views.AnimatedPathView;

public class LoginConferenceFragment extends Fragment implements OnDataFailureListener, OnDataReceivedListener<Conference> {

	/**
	 * Keys in the default shared preferences, written together by saveToPrefs; loginConference
	 * reads KEY_IS_OPEN and treats an absent key as true.
	 */
	public static final String KEY_USER_LOGGED = "KEY_USER_LOGGED";
	public static final String KEY_IS_OPEN = "KEY_IS_OPEN";
	public static final String KEY_ENTRY_CODE = "KEY_ENTRY_CODE";
	// o eventie
	public static final String KEY_ID_CONFERENCE = "KEY_ID_CONFERENCE";
	public static final String KEY_CONFERENCE_NAME = "KEY_CONFERENCE_NAME";
	public static final String KEY_CONFERENCE_IS_OPEN = "KEY_CONFERENCE_IS_OPEN";
	public static final String KEY_CONFERENCE_IMAGE_URL = "KEY_CONFERENCE_IMAGE_URL";
	public static final String KEY_CONFERENCE_DESCRIPTION = "KEY_CONFERENCE_DESCRIPTION";
	public static final String KEY_CONFERENCE_DURATION = "KEY_CONFERENCE_DURATION";
	public static final String KEY_CONFERENCE_STORE_URL = "KEY_CONFERENCE_STORE_URL";
	public static final String KEY_CONFERENCE_START_DATE = "KEY_CONFERENCE_START_DATE";
	public static final String KEY_CONFERENCE_END_DATE = "KEY_CONFERENCE_END_DATE";
	public static final String KEY_CONFERENCE_FACEBOOK = "KEY_CONFERENCE_FACEBOOK";
	public static final String KEY_CONFERENCE_TWITTER = "KEY_CONFERENCE_TWITTER";
	public static final String KEY_CONFERENCE_FOURSQUARE = "KEY_CONFERENCE_FOURSQUARE";
	public static final String KEY_CONFERENCE_YOUTUBE = "KEY_CONFERENCE_YOUTUBE";
	public static final String KEY_CONFERENCE_WEBSITE = "KEY_CONFERENCE_WEBSITE";
	public static final String KEY_CONFERENCE_EMAIL = "KEY_CONFERENCE_EMAIL";
	public static final String KEY_CONFERENCE_PHONE = "KEY_CONFERENCE_PHONE";

	private RelativeLayout mProgress;
	private TextView mEventCodeLabel;
	private EditText mEventCodeET;	
	private Button mLoginBtn;	
	private TextView mErrorTV;
	
	/**
	 * The host activity, cast in onAttach; used only to replace this screen with LoginUserFragment
	 * and add it to the back stack.
	 */
	private FragmentManagerListener mFMListener;
	
	/**
	 * Delays in milliseconds, counted from the runAnimations call: the text path starts at 300,
	 * the border at 500 and the UI reveal at 1100, so the 900 ms fade ends at about 2000.
	 */
	private static final long ANIMATION_START_DELAY = 300;
	private static final long ANIMATION_BORDER_START_DELAY = 500;
	private static final long LOGO_SLIDE_ANIM_DURATION = 800;
	private static final long UI_ALPHA_ANIM_DURATION = 900;
	private static final long ANIMATION_REVEAL_UI_START_DELAY = 1100;
	
	/**
	 * Read before createViews and attachEvents, which branch on it; when true, the label, code
	 * field and button are never looked up and stay null.
	 */
	private boolean mIsWhiteLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_login_conference, container, false);
		
		mIsWhiteLabel = getResources().getBoolean(R.bool.c_is_whitelabel);
		
		createViews(root);
		attachEvents();
		
		return root;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mFMListener = (FragmentManagerListener) activity;
		}catch (ClassCastException e) {
			// Rethrows with the activity's string form so the host that lacks the interface is
			// named in the error.
			throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
		}
	}	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// White-label mode skips the animation and the code entry, logging in straight away with
		// the code from resources.
		if(mIsWhiteLabel) {
			loginConference(getString(R.string.c_event_code));
		}else {
			// A null bundle means a fresh start, so the intro plays; after recreation the controls
			// are made fully opaque and visible at once.
			if(savedInstanceState == null) {
				runAnimations();
			}else {
				mEventCodeLabel.setAlpha(1);
				mEventCodeET.setAlpha(1);
				mLoginBtn.setAlpha(1);
				
				showLoginUI(true);
			}			
		}
	}

	@Override
	public void onDataReceived(Conference data) {
		showLoader(false);
		if(!mIsWhiteLabel) {
			showLoginUI(true);
		}
		
		saveConferenceDetails(data);
		
		// Details are saved in both cases; only an open conference also writes the login flags and
		// leaves this activity.
		if(!data.isOpen()) {
			openLoginUser();
		}else {
			saveToPrefs(data);
			Intent intent = new Intent(getActivity(), ContentLoaderActivity.class);
			startActivity(intent);
			// Finishing removes the login activity, so pressing back from the next screen does not
			// return here.
			getActivity().finish();
		}		
	}

	@Override
	public void onFailure(com.telrivik.android.utils.api.Error error) {
		showLoader(false);
		if(!mIsWhiteLabel) {
			showLoginUI(true);
			
			// In normal mode the message appears on the code field; in both modes the error text
			// below is shown, and in white-label mode it is the retry target.
			mEventCodeET.setError(error.getMessage());
		}
		
		mErrorTV.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}
	
	private void createViews(ViewGroup view) {
		mProgress = (RelativeLayout) view.findViewById(R.id.progress);	
		
		if(!mIsWhiteLabel) {
			mEventCodeLabel = (TextView) view.findViewById(R.id.eventCodeLabel);
			mEventCodeET = (EditText) view.findViewById(R.id.eventCode);
			mLoginBtn = (Button) view.findViewById(R.id.buttonGo);
		}
		
		mErrorTV = (TextView) view.findViewById(R.id.connectionErrorText);
	}	

	private void attachEvents() {
		if(mIsWhiteLabel) {
			mErrorTV.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					mProgress.setVisibility(View.VISIBLE);
					mErrorTV.setVisibility(View.GONE);
					
					// The retry request starts 300 ms after the progress view is shown, if the
					// screen is still there.
					new Handler().postDelayed(new Runnable() {					
						@Override
						public void run() {
							if (isAdded()) {
								loginConference(getString(R.string.c_event_code));
							}
						}
					}, 300);
				}
			});
		}else {
			mEventCodeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {				
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					// Fires for any editor action id and returns true to consume it, so every
					// action submits the code.
					Utils.hideKeyboard(getActivity());
					
					loginConference(mEventCodeET.getText().toString());
					return true;
				}
			});
			
			mLoginBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Utils.hideKeyboard(getActivity(), mLoginBtn);
					loginConference(mEventCodeET.getText().toString());
				}
			});	
		}
	}
	
	private void loginConference(String entryCode) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// In white-label mode a stored KEY_IS_OPEN of false goes straight to user login without a
		// request; an absent key counts as true, so a first run still calls the network.
		if(mIsWhiteLabel && !sp.getBoolean(KEY_IS_OPEN, true)) {
			openLoginUser();
		}else if(entryCode.replaceAll("\\s+","").equals("")) {
			Toast.makeText(getActivity(), getString(R.string.c_lc_eventcode_empty), Toast.LENGTH_SHORT).show();
		}else {
			showLoader(true);
			if(!mIsWhiteLabel) {
				showLoginUI(false);
			}
			
			// This fragment is both the success and the failure listener, so the request always
			// ends in onDataReceived or onFailure.
			Model model = new Model(getActivity());
			model.enterConference(entryCode, this, this);
		}
	}
	
	private void saveToPrefs(Conference conference) {
		// A null conference writes nothing.
		if (conference != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			sp.edit().putBoolean(KEY_USER_LOGGED, true)
					.putBoolean(KEY_IS_OPEN, conference.isOpen())
					.putString(KEY_ENTRY_CODE, conference.getEntryCode())
					.apply();
		}
	}

	private void saveConferenceDetails(Conference data) {
		// This is a separate file from the default preferences used by saveToPrefs.
		SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.c_conference_pref_name), Context.MODE_PRIVATE);
	
		if(data != null) {
			sp.edit()
				.putLong(KEY_ID_CONFERENCE, data.getId())
				.putString(KEY_CONFERENCE_NAME, data.getName())
				.putString(KEY_CONFERENCE_IMAGE_URL, data.getImageUrl())
				.putString(KEY_CONFERENCE_DESCRIPTION, data.getDescription())
				.putString(KEY_CONFERENCE_DURATION, data.getDuration())
				.putString(KEY_CONFERENCE_STORE_URL, data.getPlayStoreUrl())
				.putString(KEY_CONFERENCE_START_DATE, data.getStartDate())
				.putString(KEY_CONFERENCE_END_DATE, data.getEndDate())
				.putString(KEY_CONFERENCE_FACEBOOK, data.getFacebook())
				.putString(KEY_CONFERENCE_TWITTER, data.getTwitter())
				.putString(KEY_CONFERENCE_FOURSQUARE, data.getFoursquare())
				.putString(KEY_CONFERENCE_YOUTUBE, data.getYouTube())
				.putString(KEY_CONFERENCE_WEBSITE, data.getWebsite())
				.putString(KEY_CONFERENCE_EMAIL, data.getEmail())
				.putString(KEY_CONFERENCE_PHONE, data.getPhone())
				.putBoolean(KEY_CONFERENCE_IS_OPEN, data.isOpen())
			.apply();
		}
	}
	
	private void openLoginUser() {
		LoginUserFragment loginUserFragment = new LoginUserFragment();
		mFMListener.replaceWithFragmentAndAddToBS(loginUserFragment);
	}
	
	@SuppressLint("NewApi") 
	private void runAnimations() {
	  // Both path views are looked up on the activity, not on this fragment's root, and are
	  // captured for the delayed runnables.
	  final AnimatedPathView telrivikText = (AnimatedPathView) getActivity().findViewById(R.id.telrivikText);
	  final AnimatedPathView logoBorder = (AnimatedPathView) getActivity().findViewById(R.id.telrivikBorder);
	  
	  Handler handler = new Handler();
	  
	  handler.postDelayed(new Runnable() {		
		@Override
		public void run() {
			// Each runnable does nothing once the fragment has no activity, because the posted
			// delays can outlast the screen.
			if(getActivity() != null) {
				// Both path views must exist before either one is animated.
				if(telrivikText != null && logoBorder != null) {
					animatePathView(telrivikText);
				}				
			}
		}
	}, ANIMATION_START_DELAY);
	  
	handler.postDelayed(new Runnable() {		
		@Override
		public void run() {
			if(getActivity() != null) {
				if(telrivikText != null && logoBorder != null) {
					animatePathView(logoBorder);
				}				
			}
		}
	}, ANIMATION_BORDER_START_DELAY);
	
	handler.postDelayed(new Runnable() {		
		@Override
		public void run() {
			if(getActivity() != null) {
				// The logo container slides up 100 pixels over 800 ms while the controls fade in.
				if(getActivity().findViewById(R.id.logoContainer) != null) {
					getActivity().findViewById(R.id.logoContainer).animate()
					.translationY(-100)
					.setDuration(LOGO_SLIDE_ANIM_DURATION);
				}
				
				showLoginUI(true);
				
				mEventCodeLabel.animate()
				.alpha(1).setDuration(UI_ALPHA_ANIM_DURATION);
				
				mEventCodeET.animate()
				.alpha(1).setDuration(UI_ALPHA_ANIM_DURATION);
				
				mLoginBtn.animate()
				.alpha(1).setDuration(UI_ALPHA_ANIM_DURATION);
			}
		}
	}, ANIMATION_REVEAL_UI_START_DELAY);
	  
	}
	
	@SuppressLint("NewApi") 
	private void animatePathView(final AnimatedPathView view) {
		// Toggles the view: an invisible view is made opaque, shown and revealed; any other state
		// fades to alpha 0 and becomes invisible when the fade ends.
		if(view.getVisibility() == View.INVISIBLE) {
			view.setAlpha(1);
			view.setVisibility(View.VISIBLE);
			view.reveal();
		}else {
			view.animate().alpha(0).withEndAction(new Runnable() {					
				@Override
				public void run() {
					view.setVisibility(View.INVISIBLE);						
				}
			});
		}
	}
	
	/**
	 * Callers guard with !mIsWhiteLabel, since these three views are null in white-label mode;
	 * GONE also removes them from the layout.
	 */
	private void showLoginUI(boolean isShown){
		if(isShown){
			mEventCodeLabel.setVisibility(View.VISIBLE);
			mEventCodeET.setVisibility(View.VISIBLE);
			mLoginBtn.setVisibility(View.VISIBLE);
		}else{
			mEventCodeLabel.setVisibility(View.GONE);
			mEventCodeET.setVisibility(View.GONE);
			mLoginBtn.setVisibility(View.GONE);
		}
	}

	private void showLoader(boolean isShown){
		if(isShown){
			mProgress.setVisibility(View.VISIBLE);
		}else{
			mProgress.setVisibility(View.GONE);			
		}
	}
	
}
