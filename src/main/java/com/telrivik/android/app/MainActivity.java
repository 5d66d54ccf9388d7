/*
 * Hosts a navigation drawer beside a content container, showing the schedule fragment on first
 * start. The drawer list is built once per instance from provider row counts, so sections whose
 * tables are empty are left out. A drawer tap closes the drawer and, 100 ms later, does one of
 * four things: it logs out (clearing preferences and the stored tables), restarts content loading,
 * opens About, or creates the item's fragment by reflection and swaps it into the container. The
 * toggle keeps the open state in mDrawerOpened, which is saved on recreation and restored in
 * onPostCreate, and it fades the action bar and an overlay layer while the drawer slides.
 */
package com.telrivik.android.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.album.AlbumFragment;
import com.telrivik.android.app.about.AboutActivity;
import com.telrivik.android.app.community.CommunityLoginFragment;
import com.telrivik.android.app.documents.DocumentListFragment;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.favorites.FavoritesFragment;
import com.telrivik.android.app.locations.list.LocationsListFragment;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.telrivik.android.app.sponsors.list.SponsorListFragment;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * The MainActivity hosts the ActionBar, the navigation drawer and the content
 * area. Selecting a drawer item replaces the fragment shown in the content
 * area or starts the corresponding activity. It also implements the
 * FragmentManagerListener interface, through which fragments ask for a
 * fragment replacement.
 * 
 * The drawer ListView is populated with the DrawerItem entries.
 */
public class MainActivity extends ActionBarActivity implements FragmentManagerListener {

	/**
	 * Bundle key under which the drawer's open state survives recreation.
	 */
	private final static String KEY_DRAWER_OPENED = "KEY_DRAWER_OPENED";

	private DrawerLayout mDrawerLayout;
	private LinearLayout mPoweredByContainer;
	private ListView mDrawerList;
	private DrawerListAdapter mDrawerAdapter;
	private ArrayList<DrawerItem> mDrawerItems;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Mode last set through setNavigationMode; the drawer forces standard mode while open and puts
	 * this value back when it closes.
	 */
	private int mNavigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
	/**
	 * Set by the toggle's open and close callbacks, and written out in onSaveInstanceState.
	 */
	private boolean mDrawerOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createViews();
		attachEvent();

		// Only on a fresh start; after recreation the fragment manager restores the content
		// fragment itself, and replacing it here would discard that fragment.
		if (savedInstanceState == null) {
			mDrawerLayout.closeDrawers();
			// Show the schedule by default
			getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new EventPagerFragment()).commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after the restore so the toggle's indicator matches the drawer's restored state.
		mDrawerToggle.syncState();
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_DRAWER_OPENED, false)) {
			mDrawerOpened = savedInstanceState.getBoolean(KEY_DRAWER_OPENED, false);

			// These are the values onDrawerSlide sets at a full slide (offset 1, so factors 1 and
			// -1), restoring the opened-drawer look without any slide event.
			findViewById(R.id.layer).setBackgroundColor(adjustAlpha(getResources().getColor(R.color.white_50), 1));
			Drawable lColorDrawable = new ColorDrawable(adjustAlpha(getResources().getColor(R.color.c_first_color), -1));
			getSupportActionBar().setBackgroundDrawable(lColorDrawable);

			// Matches onDrawerOpened, which forces standard navigation while the drawer is open.
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} else {
			// With the drawer closed the action bar is opaque; an open drawer keeps the faded
			// background set in the branch above.
			Drawable lColorDrawable = new ColorDrawable(getResources().getColor(R.color.c_first_color));
			getSupportActionBar().setBackgroundDrawable(lColorDrawable);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_DRAWER_OPENED, mDrawerOpened);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home tap to open or close the drawer; only when it doesn't does
		// the superclass handle the item.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean onPrepareOptionsPanel(View view, Menu menu) {
		return super.onPrepareOptionsPanel(view, menu);
	}

	private void createViews() {
		setContentView(R.layout.activity_drawer);
		ActionBar action_bar = getSupportActionBar();
		Drawable lColorDrawable = new ColorDrawable(getResources().getColor(R.color.c_first_color));

		action_bar.setBackgroundDrawable(lColorDrawable);
		// A transparent color drawable replaces the icon, so the home area shows only the toggle's
		// indicator next to the title.
		action_bar.setIcon(new ColorDrawable(getResources().getColor(R.color.transparent)));
		action_bar.setDisplayHomeAsUpEnabled(true);
		action_bar.setHomeButtonEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		mDrawerList = (ListView) findViewById(R.id.drawerList);
		// getDrawerItems queries the provider for row counts here, during onCreate.
		mDrawerAdapter = new DrawerListAdapter(this, getDrawerItems());
		mDrawerList.setAdapter(mDrawerAdapter);

		mPoweredByContainer = (LinearLayout) findViewById(R.id.poweredByContainer);
	}

	/**
	 * These are the items shown in the drawer. Each item holds the name of the
	 * item, the icon to display and the class of the Fragment or Activity that
	 * is opened when the item is selected (null for logout). Content sections
	 * are only added when their table holds data.
	 */
	private ArrayList<DrawerItem> getDrawerItems() {
		// The list is cached for the life of this instance; the anonymous subclass fills itself in
		// its instance initializer, and the order of the add calls is the drawer order. Community,
		// About and Refresh are always added.
		if (mDrawerItems == null) {
			mDrawerItems = new ArrayList<DrawerItem>() {
				{

					if (Utils.getRowCount(MainActivity.this, TelrivikContract.EventsEntry.CONTENT_URI) > 0) {
						add(new DrawerItem(getString(R.string.c_schedule), R.drawable.ic_drawer_schedule, EventPagerFragment.class)); // Schedule
					}

					if (Utils.getRowCount(MainActivity.this, TelrivikContract.SpeakersEntry.CONTENT_URI) > 0) {
						add(new DrawerItem(getString(R.string.c_speakers), R.drawable.ic_drawer_speakers, SpeakerListFragment.class)); // Speakers
					}

				   add(new DrawerItem(getString(R.string.c_community), R.drawable.ic_drawer_attendees, CommunityLoginFragment.class)); // Attendees


					if (Utils.getRowCount(MainActivity.this, TelrivikContract.SponsorsEntry.CONTENT_URI) > 0) {
						add(new DrawerItem(getString(R.string.c_sponsors), R.drawable.ic_drawer_sponsors, SponsorListFragment.class)); // Sponsors
					}

					if (Utils.getRowCount(MainActivity.this, TelrivikContract.LocationsEntry.CONTENT_URI) > 0) {
						add(new DrawerItem(getString(R.string.c_locations), R.drawable.ic_drawer_location, LocationsListFragment.class)); // Locations
					}

					// Favorites appears when either events or speakers exist; both counts are
					// queried again rather than reused.
					if (Utils.getRowCount(MainActivity.this, TelrivikContract.EventsEntry.CONTENT_URI) > 0 || Utils.getRowCount(MainActivity.this, TelrivikContract.SpeakersEntry.CONTENT_URI) > 0) {
						add(new DrawerItem(getString(R.string.c_favorites), R.drawable.ic_drawer_favorites, FavoritesFragment.class)); // Favorites
					}

					if (Utils.getRowCount(MainActivity.this, TelrivikContract.AlbumsEntry.CONTENT_URI) > 0) {
						add(new DrawerItem(getString(R.string.c_gallery), R.drawable.ic_drawer_photos, AlbumFragment.class)); // Gallery
					}

					if (Utils.getRowCount(MainActivity.this, TelrivikContract.DocumentsEntry.CONTENT_URI) > 0) {
						add(new DrawerItem(getString(R.string.c_documents), R.drawable.ic_drawer_documents, DocumentListFragment.class)); // Documents
					}

					add(new DrawerItem(getString(R.string.c_about), R.drawable.ic_drawer_about, AboutActivity.class)); // About
					add(new DrawerItem(getString(R.string.c_refresh), R.drawable.ic_drawer_refresh, ContentLoaderActivity.class)); // Refresh
					// Logout is hidden only when the app is whitelabel and KEY_CONFERENCE_IS_OPEN
					// is true. For example, whitelabel with the flag false still shows it. Its
					// null class is what the click handler reads as logout.
					if (!getResources().getBoolean(R.bool.c_is_whitelabel) || !PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("KEY_CONFERENCE_IS_OPEN", false)) {
						add(new DrawerItem(getString(R.string.c_logout), R.drawable.ic_drawer_logout, null)); // Logout
					}

				}
			};
		}
		return mDrawerItems;
	}

	private void attachEvent() {

		// Besides switching the drawer indicator, these callbacks keep mDrawerOpened and the
		// navigation mode in step with the drawer.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				mDrawerOpened = true;
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				mDrawerOpened = false;
				getSupportActionBar().setNavigationMode(mNavigationMode);
			}

			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				ActionBar action_bar = getSupportActionBar();
				// Below 1% offset the bar keeps its current background; above it the bar's color
				// takes the alpha adjustAlpha gives for factor -slideOffset.
				if (slideOffset > 0.01f) {
					action_bar.setBackgroundDrawable(new ColorDrawable(adjustAlpha(getResources().getColor(R.color.c_first_color), -slideOffset)));
				}
				// The overlay's alpha scales with the slide: white_50's alpha at offset 1, half of
				// it at 0.5, zero when closed.
				findViewById(R.id.layer).setBackgroundColor(adjustAlpha(getResources().getColor(R.color.white_50), slideOffset));
			}
		};

		mPoweredByContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://vendor.example"));
				startActivity(intent);
			}
		});
		// Registering the toggle is what makes its open, close and slide callbacks run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int i, long id) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);

				// The screen switch runs 100 ms after the close starts; the position i is captured
				// and resolved to its DrawerItem only when the runnable runs.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {

						// Open the screen that the user has clicked from
						// the DrawerItem ArrayList.

						Class<?> itemClass = mDrawerAdapter.getItem(i).getCorrespondingFragment();

						// A null class marks Logout. Login is started first, then every preference
						// and each listed table is cleared, and finish takes this activity off the
						// back stack.
						if (itemClass == null) {
							startActivity(new Intent(MainActivity.this, LoginActivity.class));

							// Clear the Shared Preferences
							PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();

							// Clear the stored conference data
							getContentResolver().delete(TelrivikContract.EventsEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.TracksEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.SponsorsEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.LocationsEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.FloorPlansEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.AlbumsEntry.CONTENT_URI, null, null);
							getContentResolver().delete(TelrivikContract.PhotosEntry.CONTENT_URI, null, null);

							finish();
						} else {
							// Refresh sends an analytics event, resets the two loader preferences
							// and finishes. A new MainActivity instance builds its drawer list
							// again, so row counts are read afresh.
							if (itemClass == ContentLoaderActivity.class) {
								// For tracking
								Tracker t = App.getGaTracker();
								t.send(new HitBuilders.EventBuilder().setCategory("Android").setAction("Refresh Action").setLabel("Refresh").build());

								// Sets the content flag to false and the last module to NOTHING_LOADED
								// before ContentLoaderActivity starts.
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(ContentLoaderActivity.KEY_CONTENT_LOADED, false).commit();
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(ContentLoaderActivity.KEY_LAST_MODULE_LOADED, ContentLoaderActivity.LoadedModules.NOTHING_LOADED).commit();
								startActivity(new Intent(MainActivity.this, ContentLoaderActivity.class));
								finish();
							} else if (itemClass == AboutActivity.class) {
								startActivity(new Intent(MainActivity.this, AboutActivity.class));
							} else {
								Fragment fragment = null;
								try {
									// Any other class is treated as a Fragment with a public
									// no-argument constructor and created by reflection.
									fragment = (Fragment) itemClass.getConstructor().newInstance();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								} catch (InstantiationException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}

								// Default the navigation mode to standard and
								// set it back when the user gets back to that
								// section
								getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
								// And the title
								getSupportActionBar().setTitle(mDrawerAdapter.getItem(i).getTitle());

								// No back stack entry is added, so Back leaves the activity
								// instead of returning to the previous section.
								getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
							}
						}
					}
				}, 100);
			}
		});
	}

	/**
	 * Only the alpha channel is scaled and rounded; e.g. alpha 200 with factor 0.5 gives 100,
	 * while red, green and blue pass through unchanged.
	 */
	public int adjustAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	// ----------------------------------------------------------------//
	// ------------------------ Public methods ------------------------//
	// ----------------------------------------------------------------//

	/**
	 * This method will set the background color of the container of the
	 * fragments and of the ActionBar
	 */
	public void setBackgroundColor(int pColor) {
		// Both the content container and the action bar get the same flat color.
		findViewById(R.id.contentContainer).setBackgroundColor(pColor);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(pColor));
	}

	public void setNavigationMode(int pNavigationMode) {
		getSupportActionBar().setNavigationMode(pNavigationMode);
		// Stored so onDrawerClosed can restore it after the drawer forced standard mode.
		mNavigationMode = pNavigationMode;
	}

	public int getNavigationMode() {
		// Read from the action bar, so while the drawer is open this returns standard mode, not
		// mNavigationMode.
		return getSupportActionBar().getNavigationMode();
	}

	@Override
	public void replaceWithFragment(Fragment fragment) {
		// Fragments reach the content area through this listener method, which delegates to
		// replaceFragment.
		replaceFragment(fragment);
		
	}

	@Override
	public void replaceWithFragmentAndAddToBS(Fragment fragment) {
		
	}
	
	/**
	 * Replaces the whole fragment of the ContentArea
	 */
	public void replaceFragment(Fragment pFragment) {
		// Like a drawer selection, this replaces the content without a back stack entry.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, pFragment).commit();
	}
}
