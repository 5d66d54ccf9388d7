/*
 * Shows the photos of one album full screen, one pager page per photo row, with the action bar
 * title giving the photo's place and the total. The intent supplies the album id and the starting
 * page, and onCreate starts a loader for that album's photo rows. onLoadFinished wraps the
 * returned cursor in a new pager adapter and moves to the kept position. mPosition is shared by
 * the page listener and onLoadFinished, so a reload reopens on the last selected photo.
 * setCountTitle reads the adapter's count, so it works only once an adapter has been set.
 */
package com.telrivik.android._v2.modules.gallery.fullscreen;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

public class FullScreenActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_ID_ALBUM = "EXTRA_ID_ALBUM";
	public static final String EXTRA_POSITION = "EXTRA_POSITION";

	private ViewPager mPager;
	private PhotoPagerAdapter mAdapter;

	private long mIdAlbum;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen);

		Drawable lColorDrawable = new ColorDrawable(getResources().getColor(R.color.c_first_color));
		getSupportActionBar().setBackgroundDrawable(lColorDrawable);

		mPager = (ViewPager) findViewById(R.id.viewPager);
		// The pager builds the pages beside the shown one too, so the title follows the selected
		// page, not the last page built. The page is kept so that new data reopens on it.
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				setCountTitle(position);
			}
		});

		// Missing extras fall back to album 0 and the first photo.
		mIdAlbum = getIntent().getLongExtra(EXTRA_ID_ALBUM, 0);
		mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The album id is bound as the single argument of a LIKE match on id_album, and no sort
		// order is given, so pages follow the order the provider returns.
		return new CursorLoader(this, TelrivikContract.PhotosEntry.CONTENT_URI, null, "id_album LIKE ? ", new String[] { String.valueOf(mIdAlbum) }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each load builds a fresh adapter over the new cursor, so the pager's page count always
		// equals the cursor's row count.
		mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), data);

		mPager.setAdapter(mAdapter);

		mPager.setCurrentItem(mPosition);
		setCountTitle(mPosition);
	}

	/**
	 * The count is 1-based: position 0 of 12 rows is shown as 1 and 12.
	 */
	private void setCountTitle(int position) {
		getSupportActionBar().setTitle(getString(R.string.fullscreen_count, position + 1, mAdapter.getCount()));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home navigates up to the parent activity; any other item goes to the superclass, whose
		// result is returned.
		boolean lIsConsume = true;
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			default:
				lIsConsume = super.onOptionsItemSelected(item);
				break;
		}
		return lIsConsume;
	}

	public class PhotoPagerAdapter extends FragmentPagerAdapter {
		private Cursor mData;

		public PhotoPagerAdapter(FragmentManager fm, Cursor data) {
			super(fm);

			mData = data;
		}

		@Override
		public Fragment getItem(int position) {
			// The one cursor is shared by all pages, so it is moved to the requested row first;
			// that row's image_url becomes the fragment's only argument.
			mData.moveToPosition(position);

			return FullScreenFragment.create(mData.getString(mData.getColumnIndex("image_url")));
		}

		@Override
		public int getCount() {
			return mData.getCount();
		}
	}

}
